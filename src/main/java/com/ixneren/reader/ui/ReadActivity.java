/*
 * Hosts the reading screen. onCreate builds an FBReaderApp engine, attaches its text view to the
 * layout, and opens the book named by the ReadIntent extra, starting from a bookmark's chapter if
 * one is given and otherwise from the plain chapter id. Every button goes through onClick, which
 * first takes the reader from getShownReader, so chapter moves, the directory and bookmarks follow
 * the chapter actually on screen, including a paid-chapter page. The percent label is refreshed
 * after opening and after each chapter load through mChapterLoaded. A purchase registers
 * mPayHandler with MessageCenter, and the success message unregisters it and loads the bought
 * chapter.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroren.ledushu.R;
import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.ShelfBook;

import java.util.Date;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.PaySingleChapterAction;
import org.geometerplus.fbreader.fbreader.VIPChapterDrawInfo;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * 阅读界面：打开 ChapterIntent 指定的书，从指定章节或书签处开始显示正文；
 * 上一章、下一章、目录、在当前位置加书签；收费章节购买成功后显示该章
 */
public class ReadActivity extends AnalyticsSupportedActivity implements View.OnClickListener {
	/** 当前的阅读界面，收费章节的等待框显示在它上面 */
	public static Context mContext;

	/** 章节载入后刷新界面 */
	public interface UIInvalidedOnChapterLoaded {
		void repaint();
	}

	private FBReaderApp myFBReaderApp;
	/**
	 * Set once in onCreate from the ReadIntent; the title label and the directory screen read it.
	 */
	private ShelfBook mShelfBook;
	private TextView txtPercent;

	/**
	 * Passed to gotoPreChapter and gotoNextChapter so the percent label is recomputed after the
	 * new chapter has loaded.
	 */
	private UIInvalidedOnChapterLoaded mChapterLoaded = new UIInvalidedOnChapterLoaded() {
		@Override
		public void repaint() {
			updateReadInfo();
		}
	};

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views;
	 * every message code except MSG_PAY_SUCCESS is ignored.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AutoFinishedActivity.MSG_PAY_SUCCESS) {
				doHandlePaySuccessMsg();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paid-chapter wait dialogs are shown on this context. onDestroy clears it only if no
		// newer ReadActivity has replaced it.
		mContext = this;
		setContentView(R.layout.read_main);

		myFBReaderApp = new FBReaderApp(this);
		// Registers the single-chapter payment action under the id VIPChapterDrawInfo uses, so a
		// paid-chapter page can trigger it through the engine.
		myFBReaderApp.addAction(VIPChapterDrawInfo.ACTION_PAY_SINGLE_CHAPTER, new PaySingleChapterAction(myFBReaderApp));
		((ZLAndroidApplication) getApplication()).init(myFBReaderApp);
		((ViewGroup) findViewById(R.id.main_view)).addView(myFBReaderApp.BookTextView);

		txtPercent = (TextView) findViewById(R.id.readinfo_percent);
		findViewById(R.id.readbook_return).setOnClickListener(this);
		findViewById(R.id.btn_pre_chapter).setOnClickListener(this);
		findViewById(R.id.btn_next_chapter).setOnClickListener(this);
		findViewById(R.id.btn_book_dir).setOnClickListener(this);
		findViewById(R.id.btn_bookmark).setOnClickListener(this);

		// The intent must carry a ReadIntent under INTENT_READ. Without it the next line throws
		// NullPointerException.
		ReadIntent readIntent = (ReadIntent) getIntent().getSerializableExtra(KConstants.INTENT_READ);
		mShelfBook = readIntent.getShelfBook();
		BookMark mark = readIntent.getStartPosition();
		// A start bookmark wins over the plain id. For example, a bookmark in chapter 12 opens
		// chapter 12 even if the intent's chapter id is 5, and the bookmark itself is also handed
		// to the file.
		String chapterId = mark != null ? mark.getChapterId() : readIntent.getChapterId();
		((TextView) findViewById(R.id.readinfo_bookName)).setText(mShelfBook.getBookName());

		ZL17KPlainTxtFile file = new ZL17KPlainTxtFile(mShelfBook.getBookId(), mShelfBook.getBookName(), chapterId, mark);
		// The Runnable runs once the book has been opened, so the percent label is correct from
		// the first page.
		myFBReaderApp.openBook(new M17kPlainTxtBook(file), new Runnable() {
			@Override
			public void run() {
				updateReadInfo();
			}
		});
	}

	/** 离开时同引擎一样记下读到的位置，带上章节 id，下次从书架打开时从这里读起 */
	@Override
	protected void onPause() {
		MTxtNovelReader reader = getShownReader();
		Chapter chapter = reader == null ? null : reader.getReadingChapter();
		// Nothing is stored when the book has not loaded or no chapter is current.
		if (chapter != null) {
			// 收费章节页没有正文，从该章开头读起
			ZLTextWordCursor cursor = myFBReaderApp.BookTextView.getStartCursor();
			// A paid-chapter page stores (0, 0, 0), the start of the chapter. Any other page
			// stores the first word on screen as paragraph, element and character index.
			ZLTextFixedPosition position = myFBReaderApp.BookTextView.getVIPChapterDrawInfo() != null
					? new ZLTextFixedPosition(0, 0, 0)
					: new ZLTextFixedPosition(cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
			// The chapter id tag tells the next opening which chapter the three indices belong to.
			position.setTag(chapter.getId());
			myFBReaderApp.Model.Book.storePosition(position);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first means a late pay-success message cannot reach an activity that is
		// being torn down.
		MessageCenter.removeObserver(mPayHandler);
		// Uses getReader, not getShownReader, so teardown does not move the reader to another
		// chapter before deleting it.
		MTxtNovelReader reader = getReader();
		if (reader != null) {
			reader.delete();
		}
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	/** 打开的书的章节阅读器，书还没读入时为 null */
	private MTxtNovelReader getReader() {
		BookModel model = myFBReaderApp.Model;
		// Model stays null until openBook has produced a book model. The cast relies on onCreate
		// only ever opening an M17kPlainTxtBook.
		return model == null ? null : ((M17kPlainTxtBook) model.Book).getReader();
	}

	/** 同 getReader；收费章节页显示时先把阅读器定到这一页的章，移动、进度和书签都按显示的章 */
	private MTxtNovelReader getShownReader() {
		MTxtNovelReader reader = getReader();
		VIPChapterDrawInfo vipInfo = myFBReaderApp.BookTextView.getVIPChapterDrawInfo();
		// This is a side effect. Each call made while a paid-chapter page is drawn repositions the
		// reader on that chapter, which onPause, onClick and updateReadInfo all depend on.
		if (reader != null && vipInfo != null) {
			reader.gotoChapterById(vipInfo.getChapter().getId());
		}
		return reader;
	}

	private void updateReadInfo() {
		MTxtNovelReader reader = getShownReader();
		if (reader != null) {
			// The reader's percent is shown as a whole number with a percent sign, so 37 becomes
			// "37%".
			txtPercent.setText(reader.getReadPercent() + "%");
		}
	}

	@Override
	public void onClick(View v) {
		// Fetched once before the switch. While the book has not loaded, reader is null and both
		// chapter buttons show their boundary toast.
		MTxtNovelReader reader = getShownReader();
		switch (v.getId()) {
		case R.id.readbook_return:
			finish();
			break;
		case R.id.btn_pre_chapter:
			if (reader != null && reader.hasPreviousChapter()) {
				reader.gotoPreChapter(mChapterLoaded);
			} else {
				Toast.makeText(this, "已经是第一章了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next_chapter:
			if (reader != null && reader.hasNextChapter()) {
				reader.gotoNextChapter(mChapterLoaded);
			} else {
				Toast.makeText(this, "已经是最后一章了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_book_dir:
			doOpenDirectory(reader);
			break;
		case R.id.btn_bookmark:
			doAddBookMark(reader);
			break;
		}
	}

	private void doOpenDirectory(MTxtNovelReader reader) {
		Intent intent = new Intent(this, ChapterContentActivity.class);
		intent.putExtra("bookId", mShelfBook.getBookId());
		intent.putExtra("bookName", mShelfBook.getBookName());
		intent.putExtra(ShelfBook.class.getName(), mShelfBook);
		// Chapter id and name are added only when a chapter is being read. The directory still
		// opens without them.
		Chapter chapter = reader == null ? null : reader.getReadingChapter();
		if (chapter != null) {
			intent.putExtra("chapterId", chapter.getId());
			intent.putExtra(KConstants.CHAPTERNAME, chapter.getName());
		}
		startActivity(intent);
	}

	/** 在当前页的开头加书签，书签内容为此处的一段文字 */
	private void doAddBookMark(MTxtNovelReader reader) {
		Chapter chapter = reader == null ? null : reader.getReadingChapter();
		// Without a loaded chapter, no bookmark is saved and no toast is shown.
		if (chapter == null) {
			return;
		}
		// The bookmark records the top of the current page as the same paragraph, element and
		// character triple that onPause stores.
		ZLTextWordCursor cursor = myFBReaderApp.BookTextView.getStartCursor();
		BookMark mark = new BookMark();
		mark.setBookId(reader.getBookId());
		mark.setChapterId(chapter.getId());
		mark.setChapterTitle(chapter.getName());
		mark.setBookMarkContent(getTextAt(cursor));
		mark.setParagraph(cursor.getParagraphIndex());
		mark.setWord(cursor.getElementIndex());
		mark.setCharIdx(cursor.getCharIndex());
		mark.setDate(new Date());
		DBUtils.getIntstance(this).bookMarkDelegate.insert(mark);
		Toast.makeText(this, "添加书签成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Collects up to 40 characters from the cursor onward. The first paragraph is cut at the
	 * cursor's element index, used here as a character offset, and later paragraphs start at 0.
	 * Example: cursor at paragraph 3, element 5, where paragraph 3 has 30 characters, gives 25
	 * trimmed characters; paragraph 4 then adds its text, and the total is cut to 40.
	 */
	private String getTextAt(ZLTextWordCursor cursor) {
		ZLTextModel textModel = myFBReaderApp.Model.getTextModel();
		StringBuilder text = new StringBuilder();
		int offset = cursor.getElementIndex();
		// Stops at the last paragraph or once 40 characters are gathered, so text near the end of
		// the book can be shorter than 40.
		for (int p = cursor.getParagraphIndex(); p < textModel.getParagraphsNumber() && text.length() < 40; p++) {
			// 标题不算书签内容
			String paragraph = textModel.getParagraphKind(p) == 1 ? "" : textModel.getParagraphText(p);
			// An offset past the paragraph's end adds nothing instead of throwing, and kind-1
			// paragraphs arrive here as empty strings.
			text.append(offset < paragraph.length() ? paragraph.substring(offset).trim() : "");
			offset = 0;
		}
		return text.length() > 40 ? text.substring(0, 40) : text.toString();
	}

	/** 收费章节页点击购买时注册，购买成功后显示该章 */
	public void registerPayHandler() {
		// This must be called before the purchase starts. Otherwise the success message never
		// reaches mPayHandler.
		MessageCenter.addNewObserver(mPayHandler);
	}

	private void doHandlePaySuccessMsg() {
		// Unregisters on the first success, so one purchase causes only one chapter jump.
		MessageCenter.removeObserver(mPayHandler);
		VIPChapterDrawInfo vipInfo = myFBReaderApp.BookTextView.getVIPChapterDrawInfo();
		MTxtNovelReader reader = getReader();
		// Acts only while a paid-chapter page is still showing and the book is loaded.
		// updateReadInfo first positions the reader on that chapter through getShownReader, then
		// gotoChapter loads the purchased chapter.
		if (vipInfo != null && reader != null) {
			updateReadInfo();
			reader.gotoChapter(vipInfo.getChapter());
		}
	}
}
