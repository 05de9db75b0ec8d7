package org.geometerplus.fbreader.fbreader;

import com.ixneren.readerapi.entity.Chapter;

/**
 * 收费章节页：未购买的收费章节不显示正文，显示章节名和价格；点击此页购买本章(运行 PaySingleChapterAction)
 */
public class VIPChapterDrawInfo {
	/** 购买单章的动作 id，由阅读界面注册 */
	public static final String ACTION_PAY_SINGLE_CHAPTER = "paySingleChapter";

	private final FBReaderApp mReader;
	private final Chapter mChapter;

	public VIPChapterDrawInfo(FBReaderApp reader, Chapter chapter) {
		mReader = reader;
		mChapter = chapter;
	}

	public Chapter getChapter() {
		return mChapter;
	}

	public String[] getLines() {
		return new String[] {
				mChapter.getName(),
				"",
				"本章为收费章节，购买后即可阅读",
				"价格：" + mChapter.getPrice() + "铜币",
				"",
				"点击购买本章"
		};
	}

	/** 动作参数：点击位置 x、y 和本章 */
	public void onFingerSingleTap(int x, int y) {
		mReader.runAction(ACTION_PAY_SINGLE_CHAPTER, x, y, mChapter);
	}
}
