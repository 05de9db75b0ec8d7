package com.ixneren.readerapi.network;

import android.content.Context;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.BookOrderRecord;
import com.ixneren.readerapi.entity.BookOrderRecordSummary;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeRecord;
import com.ixneren.readerapi.entity.Comment;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.MainCategory;
import com.ixneren.readerapi.entity.PaiHang;
import com.ixneren.readerapi.entity.PayMode;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.Url;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.YouHuiActionRecord;
import com.ixneren.readerapi.entity.ZhuanTi;
import com.ixneren.readerapi.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 书库、账户接口：由 UrlManager 拼接地址，ConnectUtil 请求，JSONHandle 解析。
 * 网络与数据格式错误统一转为带提示信息的 ErrorMsgException。
 */
public class ContentService {

    private Context mContext;

    public ContentService(Context context) {
        mContext = context;
    }

    private String get(String url) throws ErrorMsgException {
        try {
            return new ConnectUtil(mContext).get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、请稍后重试");
        }
    }

    private static ErrorMsgException formatError(JSONException e) {
        e.printStackTrace();
        return new ErrorMsgException("数据格式错误");
    }

    private static void saveFile(String path, String content) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static List<Bookbase> getBooks(List<PaiHang> paiHangs) {
        List<Bookbase> books = new ArrayList<Bookbase>();
        for (PaiHang paiHang : paiHangs) {
            books.addAll(paiHang.getBooks());
        }
        return books;
    }

    private List<PaiHang> getPaiHangs(String parentId) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONPaiHangList(get(UrlManager.getPaiHangsUrl(parentId)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    /**
     * 取书籍目录，放入目录缓存(阅读器从缓存取目录)，同时填入 volumes
     */
    public List<Volume> getBookDirectory(String bookId, List<Volume> volumes) throws ErrorMsgException {
        List<Volume> directory;
        try {
            directory = JSONHandle.getJSONDirectory(get(UrlManager.getVolumeUrl(bookId)));
        } catch (JSONException e) {
            throw formatError(e);
        }
        GlobalApp.getInstance().getDirectoryCacheManager().putDirectory(bookId, directory);
        volumes.addAll(directory);
        return directory;
    }

    /**
     * 下载章节内容，存到 Chapter.getSaveFilePlainTextPath(bookId, chapterId)
     */
    public void getAndSaveChapterByChapterId(String bookId, String volumeId, String chapterId)
            throws IOException, JSONException, ErrorMsgException {
        String content = JSONHandle.getChapterContent(
                new ConnectUtil(mContext).get(UrlManager.getChapterUrl(chapterId)));
        saveFile(Chapter.getSaveFilePlainTextPath(bookId, chapterId), content);
    }

    public BookPayMode getBookPayMode(String bookId, int chapterId) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookPayMode(get(UrlManager.getBookPayTypeUrl(bookId, chapterId)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Chapter> getBookPayedChapters(String bookId) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONPayedChapter(get(UrlManager.getBookPayedChapterUrl(bookId)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    /**
     * 取带价格的卷列表，原文存为 BOOK_PATH/bookId/dir.ski(已购章节页先读这个文件)
     */
    public List<Volume> getVolume(String bookId) throws ErrorMsgException {
        String jstr = get(UrlManager.getVolumeWithChargeUrl(bookId));
        List<Volume> volumes;
        try {
            volumes = JSONHandle.getJSONVolumeList(jstr);
        } catch (JSONException e) {
            throw formatError(e);
        }
        try {
            saveFile(GlobalConstants.BOOK_PATH + "/" + bookId + "/" + "dir.ski", jstr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return volumes;
    }

    public List<Volume> getVolumeWithCharge(String bookId) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONVolumeList(get(UrlManager.getVolumeWithChargeUrl(bookId)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public boolean reportPayedChapters(List<Chapter> chapters, String bookId) throws ErrorMsgException {
        StringBuilder chapterIds = new StringBuilder();
        for (Chapter chapter : chapters) {
            if (chapterIds.length() > 0) {
                chapterIds.append(",");
            }
            chapterIds.append(chapter.getId());
        }
        String url = UrlManager.getReportPayedChaptersUrl(AndroidUtils.getIMEI(mContext), bookId,
                chapterIds.toString());
        try {
            return JSONHandle.getJSONReportPayedChapters(get(url));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<PaiHang> getJingPinPaiHangList() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONJingPinPaiHangList(get(UrlManager.getJingPinPaiHangsUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<PaiHang> getNanPinList() throws ErrorMsgException {
        return getPaiHangs(UrlManager.NANPIN_ID);
    }

    public List<PaiHang> getNvPinList() throws ErrorMsgException {
        return getPaiHangs(UrlManager.NVPIN_ID);
    }

    public List<PaiHang> getChuBanList() throws ErrorMsgException {
        return getPaiHangs(UrlManager.CHUBAN_ID);
    }

    public List<PaiHang> getPaiHangList() throws ErrorMsgException {
        return getPaiHangs(UrlManager.PAIHANG_ID);
    }

    public List<Bookbase> getXianMianList() throws ErrorMsgException {
        return getBooks(getPaiHangs(UrlManager.XIANMIAN_ID));
    }

    public List<Bookbase> getSearchBooksList() throws ErrorMsgException {
        return getBooks(getPaiHangs(UrlManager.SOUSUO_BOOKS_ID));
    }

    public List<Bookbase> getTuiJianBooksList() throws ErrorMsgException {
        return getBooks(getPaiHangs(UrlManager.TUIJIAN_BOOKS_ID));
    }

    public List<Url> getBanner() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONUrlList(mContext, get(UrlManager.getBannerUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Url> getNotify() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONUrlList(mContext, get(UrlManager.getNoticeUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<MainCategory> getMainCategorys() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONMainCategoryList(get(UrlManager.getMainCategoryUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Bookbase> getClassificationBooks(String typeId, int offset, int count) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookList(get(UrlManager.getCategoryBooksUrl(typeId, offset, count)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<ZhuanTi> getZhuanti() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONZhuanTi(mContext, get(UrlManager.getZhuanTiUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Bookbase> getZhuanTiBooks(String ztId, int offset, int count) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookList(get(UrlManager.getZhuanTiBooksUrl(ztId, offset, count)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<String> getHotWords() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONHotWords(mContext, get(UrlManager.getKeyWord()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Bookbase> getRemoteSearchResultByKeyWord(String keyWord, int offset, int count)
            throws ErrorMsgException {
        try {
            String url = UrlManager.getSearch(URLEncoder.encode(keyWord, "UTF-8"), offset, count);
            return new ArrayList<Bookbase>(JSONHandle.getJSONSearchResult(get(url)));
        } catch (IOException e) {
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Comment> getComments(String bookId) throws IOException, JSONException, ErrorMsgException {
        return JSONHandle.getJSONComment(new ConnectUtil(mContext).get(UrlManager.getBookCommentUrl(bookId)));
    }

    public IntroductionBook getRemoteBookIntroductionByBookId(String bookId) throws ErrorMsgException {
        return JSONHandle.getJSONBookIntroduction(mContext, get(UrlManager.getBookInfo(bookId)));
    }

    public List<Bookbase> getRemoteVoiceBooks(String typeId, int start, int count) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONVoiceBookbase(mContext, get(UrlManager.getVoiceBooksUrl(typeId, start, count)),
                    typeId);
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public IntroductionBook getRemoteVoiceIntroductionByBookId(String bookId) throws ErrorMsgException {
        return JSONHandle.getJSONVoiceIntroduction(mContext, get(UrlManager.getVoiceBookInfoUrl(bookId)));
    }

    public List<PayMode> getPayMode() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONPayModeList(get(UrlManager.getPayMode()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public VersionInfo getVersionInfo() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONVersionInfo(get(UrlManager.getVersionInfoUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public boolean setHeadBg(String headBg) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONCheckSetHeadBg(get(UrlManager.getSetHeadBgUrl(headBg)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<ChargeRecord> getChargeRecords() throws ErrorMsgException {
        try {
            return JSONHandle.getJSONChargeRecords(get(UrlManager.getUserChargeRecordsUrl()));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<YouHuiActionRecord> getYouHuiRecords(String createDate) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONYouHuiActionRecords(get(UrlManager.getYouHuiRecordsUrl(createDate)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public boolean deleteYouHuiQuan(String id) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONCheckDeleteYouHuiActionResult(get(UrlManager.getDeleteYouHuiUrl(id)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<BookOrderRecordSummary> getBookOrderRecordSummary(int offset, int pageSize) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookOrderRecordSummaryList(
                    get(UrlManager.getBookOrderRecordSummarysUrl(offset, pageSize)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<BookOrderRecord> getBookOrderRecordDetail(String bookId, int offset, int pageSize)
            throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookOrderRecordsDetail(
                    get(UrlManager.getBookOrderDetailUrl(bookId, offset, pageSize)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    public List<Chapter> getBookOrderChapter(String orderId, int offset, int pageSize) throws ErrorMsgException {
        try {
            return JSONHandle.getJSONBookOrderRecordChapters(
                    get(UrlManager.getBookOrderChatpersUrl(offset, orderId, pageSize)));
        } catch (JSONException e) {
            throw formatError(e);
        }
    }

    // ---- local data ----

    /** 书架上的书，不在书架上时返回 null */
    public ShelfBook getBook(String bookId) {
        return DBUtils.getIntstance(mContext).bookShelfDelegate.getBook(bookId);
    }

    /** 加入书架并通知书架界面(MSG_ADD_SHELF)；书已在书架上时抛出 ErrorMsgException */
    public void addBookToBookShelf(ShelfBook book) throws ErrorMsgException {
        if (!DBUtils.getIntstance(mContext).bookShelfDelegate.insertBook(book)) {
            throw new ErrorMsgException("该图书已在书架上");
        }
        MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_ADD_SHELF, book));
    }

    /** 保存书架上的书，书排到最前并通知书架界面(MSG_UPDATE_SHELF_BOOK) */
    public void updateBook(ShelfBook book) {
        DBUtils.getIntstance(mContext).bookShelfDelegate.updateBook(book);
        MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_UPDATE_SHELF_BOOK, book));
    }

    /** 一本书的书签，没有时为空列表 */
    public List<BookMark> getBookMarkList(String bookId) {
        return DBUtils.getIntstance(mContext).bookMarkDelegate.getBookMarks(bookId);
    }

    /** 由书架上保存的信息生成简介(无网络时的书籍详情) */
    public IntroductionBook getBookIntroductionByBookId(String bookId) throws ErrorMsgException {
        ShelfBook sb = getBook(bookId);
        if (sb == null) {
            throw new ErrorMsgException("书架上没有这本书");
        }
        IntroductionBook book = new IntroductionBook();
        book.setBookId(sb.getBookId());
        book.setBookName(sb.getBookName());
        book.setAuthorPenname(sb.getAuthorPenname());
        book.setCoverImageUrl(sb.getCoverImageUrl());
        book.setBookType(sb.getBookType());
        book.setPrice(sb.getBookPrice());
        book.setFreeChapterNum(sb.getFreeChapterCount());
        return book;
    }
}
