/*
 * Holds the reader app's shared constants and a few mutable static settings: refresh intervals,
 * handler message codes, reading-mode codes, preference and intent keys, Chinese screen and menu
 * labels, and payment and ad fields. Two static helpers send download and charge events through
 * MobclickAgent, using event ids that are also kept here. Nothing in the class reads or writes the
 * mutable statics itself, so their values depend wholly on the code that uses them.
 */
package com.ixneren.reader.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class KConstants {

	/** 刷新书架间隔5分钟 */
	public static final long FRESH_BOOKSHELF_5 = 5 * 60 * 1000;
	/**
	 * Uses the same millisecond scheme as FRESH_BOOKSHELF_5: 60 minutes is 3,600,000 ms and 120
	 * minutes is 7,200,000 ms. The products are computed in int and then widened to long, which is
	 * fine because each one fits in an int.
	 */
	public static final long FRESH_BOOKSHELF_60 = 60 * 60 * 1000;
	public static final long FRESH_BOOKSHELF_120 = 120 * 60 * 1000;
	/**
	 * These are handler message codes, written as 200 plus an offset, so they equal 202 and 203.
	 */
	public static final int TIMER_REFRESHBOOKSHELF = 200 + 2;
	public static final int TIMER_SHOW_DIALOG = 200 + 3;

	public final static int DEFAULT_READ_BGCOLOR = -2767196;
	public final static int DEFAULT_READ_TEXTCOLOR = -13223126;

	public static final String SETTING_KEY = "setting";
	public static final String MODEL_KEY = "model";

	public static final String ADDBOOKSHELF_KEY = "addbookshelf";
	public static final String DOWNLOAD_KEY = "download";
	public static final String FORWARD_KEY = "forward";
	public static final String FONT_KEY = "font";

	/**
	 * The four reading-mode codes are the distinct ints 0 to 3 and are compared by value.
	 * MODEL_COSTOM keeps that spelling.
	 */
	public final static int MODEL_DAY = 0;

	public final static int MODEL_NIGHT = 1;

	public final static int MODEL_CLASSIC = 2;

	public final static int MODEL_COSTOM = 3;

	/**
	 * Five minutes again (300,000 ms), the same span as FRESH_BOOKSHELF_5, but typed as an int
	 * rather than a long.
	 */
	public final static int UPDATE_DELAY_TIME = 5 * 60 * 1000;

	/** 阅读界面自定义设置preferences key */
	public static final String READ_SETTING_PREFERENCES_KEY = "read_setting";
	public static final String READ_SETTING_MODEL_KEY = "read_setting_model";

	/**
	 * These final booleans are compile-time constants, so javac inlines them into every class that
	 * reads them. Changing one means recompiling those classes as well, not just this file.
	 */
	public static final boolean isSingleBook = false;

	public static final boolean isSinglePayed = true;

	public static final boolean isSingleSky = true;

	/**
	 * The screen size starts at 0 and changes only when some code assigns it, so anything that
	 * reads it must cope with zero.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/* 阅读界面设置SharePreference key */
	public static String READ_SETTING_FONT_KEY = "read_setting_fontsize";
	public static String READ_SETTING_VOLUME_KEY = "read_setting_volume";
	public static String READ_SETTING_ORIENTATION3 = "portrait1";
	public static String READ_SETTING_ORIENTATION_KEY = "read_setting_orientation1";
	public static String READ_SETTING_BRIGHTNESS_KEY = "read_setting_brightness";
	public static boolean isVolume = true;
	public static int CustomTextColor;
	public static int CustomBackColor;

	private static boolean isOrdered = false;

	public static boolean isAutoOrientation = true;

	public static boolean isSendSuccess = false;
	// 我的书包刷新状态
	public static String FRESH_RESTART_STATE = "";
	public static final String INTENT_READ = "ChapterIntent";
	public static String CHAPTER_SELECTED = "selectedChapter";
	public static String CHAPTERNAME = "chapterName";
	public static String VOLOUME_NEW = "newVolume";
	public static String VOLOUME_UPDATE = "updateVolume";

	/**
	 * The charging modes are plain mutable ints. CHARGING_MODE copies NORMAL_MODE's value (1)
	 * once, during class initialisation, so later changes to NORMAL_MODE do not carry over to it.
	 */
	public static int FREE_MODE = 0;
	public static int NORMAL_MODE = 1;
	public static int DEBUG_MODE = 2;
	public static int CHARGING_MODE = KConstants.NORMAL_MODE;
	// 总章数
	public static String FILE_LENGTH = "fileLength";

	/** 购买某本书的记录 */
	public static String BUY_BOOK_RECORD = "BUY_BOOK_RECORD";
	/** 是否只是试读本书 */
	public static boolean ONLY_PROBATION = false;

	public static String Send_Pad_Start = "Send_Pad_Start";
	public static String Send_Mobil_Start = "Send_Mobil_Start";
	public static String Download_Book = "Download_Book";
	public static String Charge_Book = "Charge_Book";

	public static String ADMOB_APPID = "TODO_ADMOB_APPID";

	public static boolean SHOW_ADMOB_READPAGE = false;

	public static boolean SHOW_ADMOB_INFOPAGE = false;

	public static String CHANGE_CUSTOM_BG_COLOR = "CHANGE_CUSTOM_BG_COLOR";
	public static String CHANGE_CUSTOM_TEXT_COLOR = "CHANGE_CUSTOM_TEXT_COLOR";
	public static String COSTOM_COLOR = "COSTOM_COLOR";
	public static String BOOKTYPE_TEXT = "textbook";
	public static String BOOKTYPE_VOICE = "voicebook";
	public static String BOOKTYPE_EPUB = "epubbook";

	public static boolean DEBUG_CHARGE_BY_ALIPAY = false;

	public static String PAYOK = "PayOk";
	public static String CLICKPAY = "ClickPay";
	public static String DOWNLOADOK = "DownLoadOk";
	public static String skyAppId = "TODO_SKYAPPID";
	public static String merchantPasswd = "TODO_MERCHANT_PASSWD";
	public static String merchantId = "TODO_MERCHANT_ID";
	public static String preBookId = "TODO_PREBOOKID";
	public static String preBookName = "TODO_PREBOOKNAME";
	public static String preAuthorName = "TODO_PREAUTHORNAME";

	// 友盟统计下载
	public static void UmengRecordDownload(Context context, String bookId) {
		// MobclickAgent.onEvent takes a context, an event id and a label. Here the event id is the
		// current value of Download_Book and the book id is the label.
		MobclickAgent.onEvent(context, Download_Book, bookId);
	}

	// 友盟统计付费
	public static void UmengRecordCharge(Context context, String bookId) {
		// Works the same way as the download helper, but uses Charge_Book as the event id.
		MobclickAgent.onEvent(context, Charge_Book, bookId);
	}

	/**
	 * These are intent extra keys. The sending side and the receiving side must use the same
	 * string for a value to get through.
	 */
	public static final String INTENT_BOOKID_KEY = "bookId";

	public static final String INTENT_BOOKNAME_KEY = "bookName";

	public static final String INTENT_AUTHORNAME_KEY = "authorName";

	public static final String INTENT_AUTHORID_KEY = "authorId";

	public static final String INTENT_CHAPTERID_KEY = "chapterId";

	public static final String INTENT_HIGHERNAME_KEY = "higherName";
	
	public static final String INTENT_LOCALFILE_FILENAME = "fileName";
	
	public static final String INTENT_SRC_TYPE = "srcType";
	
	public static final String INTENT_SEARCH_KEYWORD_KEY = "key_word";

	public static final String ACTIVITY_NAME_JINPIN = "精品";

	public static final String ACTIVITY_NAME_CLASSIFY = "分类";

	public static final String ACTIVITY_NAME_TOP = "排行榜";

	public static final String ACTIVITY_NAME_BOOKSHELF = "书架";

	public static final String ACTIVITY_NAME_SEARCH = "搜索";

	public static final String ACTIVITY_NAME_SEARCHRESULT = "搜索结果";

	public static final String ACTIVITY_NAME_AUTHERBOOKLIST = "作品集";

	public static final String ACTIVITY_NAME_CHAPTERCONTENT = "目录";

	public static final String ACTIVITY_NAME_READ = "正文";

	public static final String ACTIVITY_NAME_INTRODUCTION = "书籍介绍";

	// 连载
	public final static String BOOK_STATUE_LIANZAI = "1";
	// 完本
	public final static String BOOK_STATUE_WENBEN = "2";

	public static final String MENU_ITEM_LOADMORE = "更多";
	
	public static final String MENU_ITEM_RRESH_NAME = "刷新";
	
	public static final String MENU_ITEM_ACCOUNT_NAME = "账号";
	
	public static final String MENU_ITEM_SETTING_NAME = "设置";
	
	public static final String MENU_ITEM_HELP_NAME = "关于";
	
	public static final String MENU_ITEM_UPDATE_NAME = "检查更新";
	
	public static final String MENU_ITEM_SUGGEST_NAME = "反馈意见";
	
	public static final String MENU_ITEM_QUIT_NAME = "退出";
	
	public static final String RankingStr = "Ranking";
	public static final String PreciseStr = "Precise";
	public static final String ClassifyStr = "Classify";
	public static final String VoiceStr = "Voice";
	
}
