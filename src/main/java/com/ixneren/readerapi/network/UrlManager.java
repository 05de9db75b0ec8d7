/*
 * Builds the request URLs the reader client sends to its book, report, user and resource hosts. A
 * static map from short key strings to endpoint base URLs is filled by handleBaseUrlJsonString,
 * either through init or lazily on the first getUrl call. Each public builder looks up its key and
 * appends a query string made from the current CNID, the current account uid from AccountUtils and
 * its own arguments. Calling init before building URLs lets CNID and the package name take effect,
 * because the update URL captures CNID when the map is filled. All state is static, so one
 * configuration serves the whole process.
 */
package com.ixneren.readerapi.network;

import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Order;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlManager implements Serializable {
	public static final String JPID = "1";
	public static final String PHID = "2";
	public static final String NANPIN_ID = "1";
	public static final String NVPIN_ID = "2";
	public static final String CHUBAN_ID = "3";
	public static final String PAIHANG_ID = "4";
	public static final String XIANMIAN_ID = "5";
	public static final String SOUSUO_BOOKS_ID = "6";
	public static final String TUIJIAN_BOOKS_ID = "7";

	/**
	 * Base for the endpoints on the main REST host; entries on the user and resource hosts are
	 * written out in full instead.
	 */
	private static final String mHostUrl = "http://client.books.example/zwscapiv2/rest";
	/**
	 * Public and mutable: builders read it on every call, but the UPDATE entry copies it only when
	 * the map is filled, so assigning it directly after init changes every URL except the update
	 * one.
	 */
	public static String CNID = "1006";
	/**
	 * Set once the map is filled so that getUrl skips rebuilding it; both init and the lazy path
	 * in getUrl set it.
	 */
	private static boolean isInit = false;
	/**
	 * Sent as pckName by the login, register, modify-user, SMS and charge builders; it keeps this
	 * default until init runs.
	 */
	private static String mPackageName = "noPackageName";
	private static Map<String,String> mUrlMap = new HashMap<String, String>();

	/**
	 * Assigns CNID before building the map because the UPDATE entry concatenates CNID into its
	 * path. Calling it after a lazy build still works: put replaces each existing entry, so for
	 * example init("2001", ...) leaves the update URL ending in /apk/2001.apk.
	 */
	public static void init(String cnId, String packageName) {
		mPackageName = packageName;
		CNID = cnId;
		handleBaseUrlJsonString();
		isInit = true;
	}

	/**
	 * Registers every key constant with its endpoint. The keys are compile-time constants declared
	 * further down, so using them here before their declaration is allowed. Running this again
	 * only overwrites the same entries and never adds duplicates.
	 */
	private static void handleBaseUrlJsonString () {
		addUrl(CATEGORY, mHostUrl + "/books/getcategory");
		addUrl(CATEGORY_BOOKS, mHostUrl + "/books/getbooksbyctid");
		addUrl(BOOK_INFO, mHostUrl + "/books/getbookinfo");
		addUrl(FEEDBACK, mHostUrl + "/books/addfeedback");
		addUrl(KEYWORD, mHostUrl + "/books/getkeyword");
		addUrl(SEARCH, mHostUrl + "/books/getsearch");
		addUrl(REPORT_PAY, mHostUrl + "/report/reportresult");
		addUrl(IS_PAY, mHostUrl + "/report/ispay");
		addUrl(PAYED_BOOKS, mHostUrl + "/report/payedbookslist");
		addUrl(IMG, "http://res.books.example/211/images");
		addUrl(PAY_MODE, mHostUrl + "/books/getpaymode");
		addUrl(UPDATE, "http://res.books.example/211/apk/" + CNID + ".apk");
		addUrl(LOGIN, "http://user.books.example/rest/user/login");
		addUrl(FAST_REGISTER, "http://user.books.example/rest/user/register");
		addUrl(MODIFY_USER, "http://user.books.example/rest/user/save");
		addUrl(GET_CHANNEL, "http://user.books.example/rest/channel/getChannel");
		addUrl(REPORT_CHANNEL, "http://user.books.example/rest/channel/channelBuy");
		addUrl(GET_RDO_URL, mHostUrl + "/report/getrdourl");
		addUrl(PAIHANG, mHostUrl + "/books/getpaihangbooks");
		addUrl(MAIN_CATEGORY, mHostUrl + "/books/getmaincategory");
		addUrl(BANNER, mHostUrl + "/books/getbanner");
		addUrl(ZHUANTI, mHostUrl + "/books/getzhuanti");
		addUrl(ZHUANTI_BOOKS, mHostUrl + "/books/getbooksbyztid");
		addUrl(BOOK_COMMENT, mHostUrl + "/books/getbookcomment");
		addUrl(VOLUME, mHostUrl+"/books/getvolume");
		addUrl(VOLUME_CHARGE, mHostUrl +"/books/getvolumecharge");
		addUrl(BOOK_PAYTYPE, mHostUrl+"/books/getbookpaytype");
		addUrl(CHAPTER, mHostUrl+"/books/getchapter");
		addUrl(AMOUNT_PAY, "http://user.books.example/rest/user/charge");
		addUrl(SMS_ORDER, "http://user.books.example/rest/cc/item");
		addUrl(ISFREE, mHostUrl+"/books/isfree");
		addUrl(PAYED_CHAPTER, mHostUrl + "/report/getpayedbookchaptersv2");
		addUrl(SHIDU, mHostUrl + "/books/getshidu");
		addUrl(VERSIONINFO, mHostUrl + "/books/getversioninfo");
		addUrl(REPORT_PAYED_CHAPTER, mHostUrl + "/report/reportpayedchapters");
		addUrl(STATISTICS, mHostUrl + "/books/addstscountinfo");
		addUrl(CHARGE_RECORDS, "http://user.books.example/rest/user/amountList");
		addUrl(YOUHUI, "http://user.books.example/rest/user/activityList");
		addUrl(SETHEADBG, "http://user.books.example/rest/user/updateHeadBg");
		addUrl(DELETE_YOUHUI, "http://user.books.example/rest/user/delActivity");
		addUrl(GET_JINGPIN_PAIHANG, mHostUrl + "/books/getbdbooks");
		addUrl(GET_BOOK_ORDER_SUMMARY, mHostUrl + "/user/userBooks");
		addUrl(GET_BOOK_ORDER_DETAIL, mHostUrl + "/user/userBookOrder");
		addUrl(GET_BOOK_ORDER_GET_CHAPTERS, mHostUrl + "/user/userBookOrderItem");
		addUrl(VOICE_BOOKS, mHostUrl + "/books/getvoicebooks");
		addUrl(VOICE_BOOK_INFO, mHostUrl + "/books/getvoicebookinfo");
		addUrl(NOTICE, mHostUrl + "/books/getnotice");
	}

	private static void addUrl(String key, String url) {
		mUrlMap.put(key, url);
	}

	/**
	 * 用户输入的参数值按 UTF-8 编码，其中的 &、#、+ 等字符不再拆开或截断请求
	 */
	private static String encode(String value) {
		try {
			// Example: the value a&b c becomes a%26b+c, so the server reads it as one parameter.
			// If the charset is unavailable, the raw value is returned unchanged instead of
			// throwing.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 获取可用的url值，要对初始化情况进行处理和判断
     */
	public static String getUrl(String key) {
		// Lazy path for callers that never ran init: the map is filled with whatever CNID holds at
		// that moment, 1006 unless it was changed.
		if(!isInit) {
			handleBaseUrlJsonString();
			if(mUrlMap.size() > 0) isInit = true;
		}
		// A key that was never registered yields null, and string concatenation in the builders
		// would turn that into the literal text null at the start of the URL.
		return mUrlMap.get(key);
	}

	public static final String VERSIONINFO = "versioninfo";
	public static final String UPDATE = "update";
	/**
	 * Returns the entry as stored, with no query string; its path already holds the CNID from the
	 * moment the map was filled.
	 */
	public static String getUpdateUrl(){
		return getUrl(UPDATE);
	}
	
	public static final String CATEGORY = "category";
	/**
	 * Endpoints on the main host take the channel as cnid, while those on the user host send it as
	 * channelId; a new builder must use the name its host's builders use.
	 */
	public static String getCategoryUrl(){
		return getUrl(CATEGORY) + "?cnid="+CNID;
	}
	
	public static final String CATEGORY_BOOKS = "categoryBooks";
	public static String getCategoryBooksUrl(String ctid, int offset,
			int count) {
		// offset and count go straight into the query. For example, ctid 12, offset 20 and count
		// 10 give ...?cnid=1006&ctid=12&offset=20&count=10 with the default CNID.
		return getUrl(CATEGORY_BOOKS)+"?cnid="+CNID+"&ctid=" + ctid + "&offset=" + offset
				+ "&count=" + count;
	}
	
	public static final String BOOK_INFO = "bookInfo";
	public static String getBookInfo(String bookId) {
		return getUrl(BOOK_INFO)+"?cnid="+CNID+"&bookid=" + bookId;
	}

	public static final String FEEDBACK = "feedBack";
	public static String getFeedBack(String content) {
		return getUrl(FEEDBACK)+"?cnid="+CNID+"&content=" + content;
	}

	public static final String KEYWORD = "keyWord";
	public static String getKeyWord() {
		return getUrl(KEYWORD)+"?cnid="+CNID;
	}

	public static final String SEARCH = "search";
	public static String getSearch(String keyword, int offset, int count) {
		return getUrl(SEARCH)+"?cnid="+CNID+"&keyword=" + keyword + "&offset="
				+ offset + "&count=" + count;
	}

	public static final String STATISTICS = "tongji";
	/**
	 * The three statistics builders share the STATISTICS endpoint and differ only in the fixed
	 * type value dj, fx or sc. The uid is read from AccountUtils on each call, so it reflects the
	 * account that is active at that time.
	 */
	public static String getStatictisClickUrl(String bookId) {
		return getUrl(STATISTICS) + "?cnid="+CNID+"&uid="
				+ AccountUtils.getUid() + "&bookid=" + bookId
				+ "&type=dj";
	}

	public static String getStatictisShareUrl(String bookId) {
		return getUrl(STATISTICS) + "?cnid="+CNID+"&uid="
				+ AccountUtils.getUid() + "&bookid=" + bookId
				+ "&type=fx";
	}

	public static String getStatictisFavoriteUrl(String bookId) {
		return getUrl(STATISTICS) + "?cnid="+CNID+"&uid="
				+ AccountUtils.getUid() + "&bookid=" + bookId
				+ "&type=sc";
	}

	public static final String REPORT_PAY = "reportPay";
	public static String reportPay(Order order) {
		// subcnid is always the fixed value sc, whatever the order holds.
		String subCnId = "sc";
		// order.amount is multiplied by 100 and turned into text by concatenation. For results 270
		// and 271 this is replaced by needPayPrice, which is sent as is without the
		// multiplication.
		String money = order.amount*100+"";
		if(order.result == 270 || order.result == 271){//结果为270或271时上报needPayPrice，而不是整本书的金额
			money = order.needPayPrice + "";
		}
		// The Order fields are concatenated in this fixed order, with phone and then the live uid
		// at the end.
		return getUrl(REPORT_PAY) + "?cnid=" + CNID + "&subcnid="
				+ subCnId + "&deviceId=" + order.deviceId
				+ "&version=" + order.version + "&type=" + order.type
				+ "&bookid=" + order.bookId + "&amount="
				+ money + "&package=" + order.packageName
				+ "&beginchapterid=" + order.beginChapterId
				+ "&endchapterid=" + order.endChapterId + "&paymode="
				+ order.payMode + "&result=" + order.result+"&phone="+order.phoneNumber+"&uid="+AccountUtils.getUid();
	}

	public static final String IS_PAY = "isPay"; 
	public static String isPay(String productId) {
		return getUrl(IS_PAY) + "?cnid=" + CNID + "&productId="
				+ productId + "&uid="
				+ AccountUtils.getUid();
	}

	public static final String PAY_MODE = "payMode";
	public static String getPayMode() {
		return getUrl(PAY_MODE) + "?cnid=" + CNID;
	}
	
	public static final String PAYED_BOOKS = "payedBooks"; 
	public static String getPayedBooks() {
		return getUrl(PAYED_BOOKS)+"?cnid="+CNID+"&uid=" + AccountUtils.getUid();
	}

	public static final String IMG = "img";
	public static String getImg(String coverImgId) {
		// IMG has no query part, so the id is appended after a slash as a path segment.
		return getUrl(IMG)+"/" + coverImgId;
	}

	public static final String GET_CHANNEL="getChannel";
	public static String getCmWapPay(int amount)
	{
		// Here CNID goes out as channelId after the uid and amount, unlike the cnid-first
		// main-host builders.
		return getUrl(GET_CHANNEL)+"?uid="+AccountUtils.getUid()+"&amount="+amount+"&channelId="+CNID;
	}

	public static final String REPORT_CHANNEL = "reportChannel";
	public static String getCmWapReport(String urlId, int amount, String bookIds, String imsi, String imei)
	{
		// The values go into the plural parameters channelIds, amounts and bookIds exactly as
		// given, so any list format must already be present in the strings passed in.
		return getUrl(REPORT_CHANNEL)+"?channelId="+CNID+"&uid="+AccountUtils.getUid()+"&channelIds="+urlId+"&amounts="+amount+"&bookIds="+bookIds+"&imsi="+imsi+"&imei="+imei;
	}
	
	/**
	 * 获取书籍的封面图片Url
	 */
	public static String getBookCoverImg(String coverUrl, String bookId) {
		// A null or empty coverUrl falls back to a file named after the book. For example, bookId
		// 123 gives the IMG base plus /123.jpg; otherwise coverUrl itself becomes the path
		// segment.
		return ((coverUrl!=null && coverUrl.length() !=0 )?getImg(coverUrl):getImg(bookId+".jpg"));
	}
	
	public static final String LOGIN = "login";
	public static String getLogin(String userName, String userPwd){
		// The user name and password pass through encode; the package name is appended raw.
		return getUrl(LOGIN) + "?channelId=" +CNID+"&userName="+encode(userName)+"&userPwd="+encode(userPwd) +"&pckName="+mPackageName;
	}
	
	public static final String FAST_REGISTER = "fastRegister";
	public static String getFastRegister(String imsi, String imei){
		return getUrl(FAST_REGISTER) + "?channelId=" +CNID+"&imsi="+imsi+"&imei="+imei +"&pckName="+mPackageName;
	}
	
	public static final String MODIFY_USER = "modfiyUser";
	public static String getModifyUserUrl(String userName, String userPwd, String email, String mobileno, String imsi, String imei){
		// Only the fields a user types pass through encode; uid, imsi, imei and the package name
		// are appended as given.
		return getUrl(MODIFY_USER) + "?channelId="+CNID+"&userName="+encode(userName)+"&userPwd="+encode(userPwd) +"&email="+encode(email)
				+"&tel="+encode(mobileno) +"&uid="+ AccountUtils.getUid()+"&imsi="+imsi+"&imei="+imei+"&pckName="+mPackageName;
	}

	public static final String GET_RDO_URL = "getRdoUrl";
	public static String getRdoUrl(int amount){
		return getUrl(GET_RDO_URL) + "?cnid=" +CNID+"&amount="+amount ;
	}
	
	// 排行榜，根据渠道id和parentId获取
	public static final String PAIHANG = "paiHang";
	public static String getPaiHangsUrl(String parentId) {
		return getUrl(PAIHANG) + "?cnid=" + CNID + "&parentid=" + parentId;
	}

	public static final String SMS_ORDER = "smsOrder";
	public static String getSmsOrderUrl(String key, String mobile) {
		return getUrl(SMS_ORDER) + "?channelId=" + CNID + "&uid=" + AccountUtils.getUid() + "&key=" + key
				+ "&mobile=" + mobile +"&pckName="+mPackageName;
	}

	//获取banner
	public static final String BANNER = "banner";
	public static String getBannerUrl(){
		return getUrl(BANNER) + "?cnid=" +CNID;
	}
	
	//获取主分类
	public static final String MAIN_CATEGORY = "mainCategory";
	public static String getMainCategoryUrl(){
		return getUrl(MAIN_CATEGORY)+"?cnid="+CNID;
	}
	
	//获取专题列表
	public static final String ZHUANTI = "zhuanTi";
	public static String getZhuanTiUrl(){
		return getUrl(ZHUANTI)+"?cnid="+CNID;
	}
	
	//获取专题小说列表
	public static final String ZHUANTI_BOOKS = "zhuanTiBooks";
	public static String getZhuanTiBooksUrl( String zhantiId, int offset,
			int count) {
		return getUrl(ZHUANTI_BOOKS)+"?cnid="+CNID+"&ztid=" + zhantiId+ "&offset=" + offset
				+ "&count=" + count;
	}
	
	//获取某本书的评价
	public static final String BOOK_COMMENT = "bookComment";
	public static String getBookCommentUrl(String bookid) {
		return getUrl(BOOK_COMMENT)+"?cnid="+CNID+"&bookid=" + bookid;
	}
	
	//获取卷列表url
	public static final String VOLUME = "volume";
	public static final String VOLUME_CHARGE ="volumeCharge";
	public static String getVolumeUrl(String bookid){
		return getUrl(VOLUME)+"?cnid="+CNID+"&bookid="+bookid;
	}
	public static String getVolumeWithChargeUrl(String bookid){
		return getUrl(VOLUME_CHARGE)+"?cnid="+CNID+"&bookid="+bookid;
	}

	public static final String BOOK_PAYTYPE="bookPayType";
	/**
	 * chaterId is an int here, while getChapterUrl takes the chapter id as a String.
	 */
	public static String getBookPayTypeUrl(String bookId, int chaterId) {
		return getUrl(BOOK_PAYTYPE)+"?cnid="+CNID+"&bookid=" +bookId+"&uid="+AccountUtils.getUid()+ "&chapterid=" + chaterId;
	}

	public static final String CHAPTER="chapter";
	public static String getChapterUrl(String chapterId) {
		return getUrl(CHAPTER)+"?cnid="+CNID+"&chapterid=" + chapterId;
	}
	
	public static final String AMOUNT_PAY = "amountPay";
	public static String getAmountPayUrl(String bookId, int type, int price) {
		return getUrl(AMOUNT_PAY) + "?channelId=" + CNID + "&bookid=" + bookId + "&uid=" + AccountUtils.getUid() + "&type=" + type+"&amount="+price
				+"&pckName="+mPackageName;
	}

	public static final  String ISFREE = "isFree";
	public static String getChapterIsFreeUrl(String bookId, int chapterId){
		return getUrl(ISFREE) + "?cnid="+CNID+"&bookid="+bookId+"&uid="+AccountUtils.getUid()+"&chapterid="+chapterId;
	}

	public static final String SHIDU = "shidu";
	public static String getShiDuUrl(String bookId){
		return getUrl(SHIDU) + "?cnid="+CNID + "&bookid=" + bookId;
	}
	public static String getVersionInfoUrl(){
		return getUrl(VERSIONINFO) + "?cnid="+CNID;
	}
	
	public static final String PAYED_CHAPTER="payedChapter";
	public static String getBookPayedChapterUrl(String bookid){
		return getUrl(PAYED_CHAPTER)+"?cnid="+CNID+"&bookid="+bookid+"&uid="+AccountUtils.getUid();
	}
	
	public static final String REPORT_PAYED_CHAPTER = "reportPayedChapter";
	/**
	 * chapterIds is one string sent unchanged as chapterids, so any list format must already be
	 * present in it.
	 */
	public static String getReportPayedChaptersUrl(String deviceId, String bookId, String chapterIds){
		return  getUrl(REPORT_PAYED_CHAPTER) + "?cnid="+CNID+"&deviceId="+deviceId+"&bookid="+bookId + "&uid="+AccountUtils.getUid()+"&chapterids="+chapterIds;
	}
	                                                                                     
	public static String getShowHuodongViewUrl(){
		// Written out in full instead of going through the map, so init and getUrl have no effect
		// on its host. CNID and uid are still read at call time.
		return "http://user.books.example/rest/user/userHd?channelId="+CNID+"&uid="+AccountUtils.getUid();
	}
	
	public static String getSubmitHuoDongDataUrl(String json){
		// Same endpoint and query as getShowHuodongViewUrl, with the json argument appended as
		// given under json.
		return "http://user.books.example/rest/user/userHd?channelId="+CNID+"&uid="+AccountUtils.getUid() + "&json=" + json;
	}
	
	public static final String CHARGE_RECORDS = "charge_records";
	public static String getUserChargeRecordsUrl(){
		return getUrl(CHARGE_RECORDS) + "?channelId=" + CNID + "&uid=" + AccountUtils.getUid();
	}

	public static final String YOUHUI = "youhui_list";
	public static String getYouHuiRecordsUrl(String createDate) {
		// createDate is added only when it is non-null and non-empty. It then goes through the
		// one-argument URLEncoder.encode, which uses the platform default charset rather than the
		// UTF-8 that encode applies.
		return getUrl(YOUHUI) + "?channelId=" + CNID + "&uid=" + AccountUtils.getUid() + (((createDate!=null && createDate.length()>0)?("&createDate="+URLEncoder.encode(createDate)):""));
	}
	
	public static final String SETHEADBG = "set_head_bg";
	public static String getSetHeadBgUrl(String path) {
		// The only user-host builder here that sends no channelId.
		return getUrl(SETHEADBG) + "?uid=" + AccountUtils.getUid() + "&headBg=" + path;
	}

	public static final String DELETE_YOUHUI = "delete_youhui_action_list";
	public static String getDeleteYouHuiUrl(String id) {
		return getUrl(DELETE_YOUHUI) + "?channelId=" + CNID + "&uid=" + AccountUtils.getUid() + "&activityId=" + id;
	}

	// 精品榜
	public static final String GET_JINGPIN_PAIHANG = "get_jingpin_paihang_list";
	public static String getJingPinPaiHangsUrl() {
		return getUrl(GET_JINGPIN_PAIHANG) + "?cnid=" + CNID;
	}

	//获取书籍订单概述
	public static final String GET_BOOK_ORDER_SUMMARY = "get_book_charge_summary_list";
	public static String getBookOrderRecordSummarysUrl(int offset,int pageSize) {
		// Uses pagesize for the page length, where the main book lists use count.
		return getUrl(GET_BOOK_ORDER_SUMMARY) + "?cnid=" + CNID + "&uid=" + AccountUtils.getUid() +"&offset="+offset+"&pagesize="+pageSize;
	}
	//获取书籍订单明细
	public static final String GET_BOOK_ORDER_DETAIL = "get_book_charge_detail";
	public static String getBookOrderDetailUrl(String bookid,int offset,int pageSize) {
		return getUrl(GET_BOOK_ORDER_DETAIL) + "?cnid=" + CNID + "&uid=" + AccountUtils.getUid() +"&offset="+offset+"&pagesize="+pageSize + "&bookid="+bookid;
	}

	//获取某个订单的章节列表
	public static final String GET_BOOK_ORDER_GET_CHAPTERS = "get_book_charge_get_chapters";
	public static String getBookOrderChatpersUrl(int offset,String orderid,int pageSize) {
		// Takes offset before orderid, so callers must pass the arguments in that order. Unlike
		// the other order queries, it sends no uid.
		return getUrl(GET_BOOK_ORDER_GET_CHAPTERS) + "?cnid=" + CNID +"&orderid=" + orderid + "&offset="+offset+"&pagesize="+pageSize ;
	}

	//获取有声书列表
	public static final String VOICE_BOOKS = "voiceBooks";
	public static String getVoiceBooksUrl(String ctid, int offset, int count) {
		// Same paging parameters as getCategoryBooksUrl, sent to the VOICE_BOOKS endpoint.
		return getUrl(VOICE_BOOKS) + "?cnid=" + CNID + "&ctid=" + ctid + "&offset=" + offset + "&count=" + count;
	}

	//获取有声书详情
	public static final String VOICE_BOOK_INFO = "voiceBookInfo";
	public static String getVoiceBookInfoUrl(String bookId) {
		return getUrl(VOICE_BOOK_INFO) + "?cnid=" + CNID + "&bookid=" + bookId;
	}

	//获取公告
	public static final String NOTICE = "notice";
	public static String getNoticeUrl() {
		// Like the other builders without parameters, the query carries only cnid.
		return getUrl(NOTICE) + "?cnid=" + CNID;
	}
}
