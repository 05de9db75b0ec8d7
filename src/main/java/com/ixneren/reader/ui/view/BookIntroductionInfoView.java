/*
 * Fills a book-introduction panel from an IntroductionBook and connects its buttons to reading,
 * chapter download, the chapter directory, expanding the description and Umeng sharing. setData
 * copies the book into fields and a ShelfBook, sets the labels and the price text, and loads the
 * cover when the cover setting is on. It also sets the share text, image and WeChat platforms.
 * setActivity must come first, and setData must run before any button click, because the click
 * handlers read introBook, bookId and bookName.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.AutoFinishedActivity;
import com.ixneren.reader.ui.ChapterContentActivity;
import com.ixneren.reader.ui.ChapterDownloadActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.content.ContentUtils;
import com.ixneren.readerapi.content.FileLocalCache;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class BookIntroductionInfoView extends LinearLayout implements
		View.OnClickListener {
	private TextView classView, // 作品类别
			moreDescBtn, // 显示全部的按钮
			descView, // 内容描述
			autherView; // 作者

	private FrameLayout bookinfo_pic;
	private ImageView coverImgView;// 图片相关先缺省值

	private TextView statusView, // 状态：连载、完本
			wordCountView, // 书籍字数
			bookNameTxt, // 书籍名称
			priceView; // 电子书价格

	private Button readBtn, downloadBtn; // 阅读、购买按钮
	private Button dirBtn; // 目录按钮
	private Context context;

	private BookPayMode mPayMode;

	private Button shareBtn; // 分享

	private ProgressDialog mProgress = null;
	private String descText = "";
	private int index = 0;
	AlertDialog alertDialog = null;

	private IWXAPI api; // 微信分享
	
	private String bookId,bookName;
	private double bookPrice;
	private SystemSettingSharedPreferencesUtils sssp;
	private ShelfBook sb;
	UMSocialService mController;
	private Activity mActivity;
	IntroductionBook introBook;
	
	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Must be called before setData and before any share click, since both pass getActivity() to
	 * the share configuration.
	 */
	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public BookIntroductionInfoView(Context context) {
		super(context);
		this.context = context;
		// The preferences helper is created before initView because setData reads the cover
		// setting from it.
		sssp = new SystemSettingSharedPreferencesUtils(context);
		initView();
	}

	public BookIntroductionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sssp = new SystemSettingSharedPreferencesUtils(context);
		initView();
	}
	
	public boolean isOnline() {
		return AndroidUtils.isOnline(context);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bookintroduction_info, this, true);
		moreDescBtn = (TextView) findViewById(R.id.moredesc);
		moreDescBtn.setOnClickListener(this);

		readBtn = (Button) findViewById(R.id.bookintroduction_btn_read);
		readBtn.setOnClickListener(this);

		downloadBtn = (Button) findViewById(R.id.bookintroduction_btn_buy);
		downloadBtn.setOnClickListener(this);
		
		shareBtn = (Button) findViewById(R.id.bookintroduction_btn_share);
		shareBtn.setOnClickListener(this);
				
		dirBtn = (Button) findViewById(R.id.bookintroduction_btn_dir);
		dirBtn.setOnClickListener(this);
		dirBtn.setVisibility(View.VISIBLE);

		descView = (TextView) findViewById(R.id.bookdesc);
		bookNameTxt = (TextView) findViewById(R.id.bookinfo_bookName);
		autherView = (TextView) findViewById(R.id.bookinfo_author);
		classView = (TextView) findViewById(R.id.bookinfo_classificationname);
		statusView = (TextView) findViewById(R.id.bookinfo_status);
		wordCountView = (TextView) findViewById(R.id.bookinfo_wordcount);
		priceView = (TextView) findViewById(R.id.bookinfo_price);

		coverImgView = (ImageView) findViewById(R.id.bookinfo_coverimg);
		bookinfo_pic = (FrameLayout) findViewById(R.id.bookinfo_pic);
		
		//友盟分享
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	public void setData(IntroductionBook book, BookPayMode payMode) {
		this.introBook = book;
		bookId = book.getBookId();
		bookName = book.getBookName();
		bookPrice = book.getPrice();
		sb = new ShelfBook();
		sb.setBookId(book.getBookId());
		sb.setBookName(book.getBookName());
		sb.setAuthorId(book.getAuthorId());
		sb.setAuthorPenname(book.getAuthorPenname());
		sb.setCoverImageUrl(book.getCoverImageUrl());
		sb.setFreeChapterCount(book.getFreeChapterNum());
		// In free charging mode the shelf copy is priced at 0 whatever the book's own price.
		if (KConstants.CHARGING_MODE==KConstants.FREE_MODE){
			sb.setBookPrice(0.00d);
		}else{
			sb.setBookPrice(book.getPrice());
		}
		
		// Only a non-empty introduction replaces descText; otherwise the earlier value, empty at
		// first, is shown.
		if (book.getIntroduction() != null && book.getIntroduction().length() > 0) {
			descText = book.getIntroduction();
			descText = ContentUtils.formatParagraph(descText);
		}

		descView.setText(descText); 
		LogUtil.d(this, "descTest.length = " + descText.length());

		descView.getLineCount();
		moreDescBtn.setVisibility(View.VISIBLE);
		bookNameTxt.setText(bookName);
		autherView.setText("作者：" + book.getAuthorPenname());
		classView.setText("分类：" + book.getBookChannel());
		// The status label is fixed to "finished" and does not depend on the book.
		statusView.setText("状态：完本");
		// The price reads as free in free mode or when the price is exactly 0.0. Otherwise a price
		// of 2.5 shows the price label, then "2.5", then the yuan suffix.
		if (KConstants.CHARGING_MODE==KConstants.FREE_MODE || book.getPrice()==0.00d){
			priceView.setText("价格：免费阅读");
		}else{
			priceView.setText("价格：" + book.getPrice() + "元");
		}
		
		// The cover frame is made visible and loaded only when the cover setting is on, which
		// defaults to true. Otherwise it keeps its visibility from the layout.
		boolean flag = sssp.readBool("isCheckedCover", true);
		if (flag) {
			this.bookinfo_pic.setVisibility(View.VISIBLE);
			String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(),book.getBookId());
			AsyncRecylingImageLoader.loadBookCoverImage(coverUrl, coverImgView);
		}
		
		mPayMode = payMode;

		downloadBtn.setVisibility(View.VISIBLE);
		readBtn.setVisibility(View.VISIBLE);
		readBtn.setText("阅读");
		
		/**
		 * 以下为友盟分享默认的图片内容，与微信分享无关
		 */
		String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(),book.getBookId());
 
		// The share image comes from the local cache file named by the MD5 of the cover URL. If
		// that file does not exist yet, no share image is set.
		String md5 = FileLocalCache.md5(coverUrl);
		File imageFile = new File(FileLocalCache.cacheDir + "/" + md5);
	 
		if(imageFile.exists()){
			UMImage img = new UMImage(context, imageFile);
			mController.setShareImage(img);
		}
		mController.setShareContent("我正在使用#乐读书#看《"+bookName+"》，非常精彩，强烈推荐给大家！http://client.reader.example/");
		String appID = "YOUR_WECHAT_APP_ID";
     	String contentUrl = "http://client.reader.example/";
     	mController.getConfig().supportWXPlatform(getActivity(), appID, contentUrl);
     	mController.getConfig().supportWXCirclePlatform(getActivity(), appID, contentUrl);
	}
	
	public void setBookPayMode(BookPayMode mode) {
		mPayMode = mode;
	}

	/**
	 * Wraps a ReadIntent with an empty chapter id and the introduction source type in a bundle
	 * under "ChapterIntent". FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a context
	 * that is not an activity.
	 */
	private Intent setReadingShelfBookIntent(ShelfBook book) {
		ReadIntent readIntent = new ReadIntent();
		readIntent.setChapterId("");
		readIntent.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
		Bundle bundle = new Bundle();

		Intent intent = new Intent();
		readIntent.setShelfBook(book);
		bundle.putSerializable("ChapterIntent", readIntent);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/** 尝试阅读 **/
	private void doTryRead() {
		// Reads the ShelfBook that introBook carries, not the sb built in setData.
		Intent intent = setReadingShelfBookIntent(introBook
				.getShelfBook());
		intent.setClass(context, ReadActivity.class);
		context.startActivity(intent);
	}

	/** 跳转下载全本到下载界面 **/
	private void doDownloadBook() {
		Intent mIntent = new Intent(context,ChapterDownloadActivity.class);
		mIntent.putExtra("bookId", bookId);
		// The download screen receives the book id and the book's base object, and is started
		// through the AutoFinishedActivity helper.
		mIntent.putExtra("book", introBook.getBookBase());
		AutoFinishedActivity.startAutoFinishedAcitivty(context, mIntent);
	}

	@Override
	public void onClick(View v) {
		// Read, description and download clicks are matched by view id, and the directory and
		// share buttons by identity.
		if (v.getId() == readBtn.getId()) {
			doTryRead();
		} else if (moreDescBtn.getId() == v.getId()) {
			setDesc();
		} else if (downloadBtn.getId() == v.getId()) {
			doDownloadBook();
		} else if (dirBtn == v) {
			Intent dirIntent = new Intent(context, ChapterContentActivity.class);
			dirIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			dirIntent.putExtra("bookId",bookId);
			dirIntent.putExtra("bookName",bookName);
			dirIntent.putExtra("higherName", bookName);
			AutoFinishedActivity.startAutoFinishedAcitivty(context, dirIntent);
		} else if (shareBtn == v) {// 友盟分享入口
			// A statistics message carrying bookId is broadcast before the share panel opens.
			Message msg = Message.obtain(null, MessageCenter.MSG_STATICTIS_SHARE_MSG, bookId);
			MessageCenter.broadcast(msg);
			mController.openShare(getActivity(), false);
		} 
	}

	/**
	 * Appends the current time in milliseconds to type, so "img" at time 1000 gives "img1000". A
	 * null type gives only the digits.
	 */
	protected static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	/**
	 * Switches on the button's label. When it shows the collapse label, it switches to the expand
	 * label and limits the description to 4 lines. Otherwise it shows the collapse label and
	 * allows 999 lines, which in practice shows the full text.
	 */
	private void setDesc() {
		descView.setText(descText);
		if (moreDescBtn.getText().toString().equals("收起<<".intern())) {
			moreDescBtn.setText("展开>>".intern());
			descView.setMaxLines(4);
		} else {
			moreDescBtn.setText("收起<<".intern());
			descView.setMaxLines(999);
		}
	}
}
