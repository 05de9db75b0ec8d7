package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;

/**
 * 按章节在线阅读的书，读书时带着它的章节阅读器
 */
public class M17kPlainTxtBook extends ReadBook {
	private MTxtNovelReader mReader;

	public M17kPlainTxtBook(ZL17KPlainTxtFile file) {
		super(file);
	}

	public String getBookId() {
		return ((ZL17KPlainTxtFile) File).getBookId();
	}

	public MTxtNovelReader getReader() {
		return mReader;
	}

	public void setReader(MTxtNovelReader reader) {
		mReader = reader;
	}
}
