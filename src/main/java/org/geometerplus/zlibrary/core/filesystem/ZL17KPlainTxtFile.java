package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.entity.BookMark;

/**
 * 按章节在线阅读的书的"文件"：书、要打开的章节和书签；带书签时从书签的位置打开，
 * 章节和书签都没有时从书上次存下的位置打开
 */
public class ZL17KPlainTxtFile extends ZLFile {
	private String mBookId;
	private String mBookName;
	private String mChapterId;
	private BookMark mBookMark;

	public ZL17KPlainTxtFile(String bookId, String bookName, String chapterId, BookMark bookMark) {
		mBookId = bookId;
		mBookName = bookName;
		mChapterId = chapterId;
		mBookMark = bookMark;
	}

	@Override
	public String getPath() {
		return mBookId;
	}

	@Override
	public String getExtension() {
		return "17kTN";
	}

	public String getBookId() {
		return mBookId;
	}

	public String getBookName() {
		return mBookName;
	}

	public String getChapterId() {
		return mChapterId;
	}

	public BookMark getBookMark() {
		return mBookMark;
	}

	public boolean isUsingStoredPosition() {
		return mBookMark != null || mChapterId == null || mChapterId.length() == 0;
	}
}
