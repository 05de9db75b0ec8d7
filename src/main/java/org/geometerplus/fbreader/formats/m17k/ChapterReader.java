package org.geometerplus.fbreader.formats.m17k;

import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;

/**
 * 读取已下载的章节文件(BOOK_PATH/bookId/chapterId，纯文本)
 */
public class ChapterReader {

	/** 章节文件的全文，读取失败时为 null */
	public static String readContent(Chapter chapter) {
		return FileUtils.readFiletoString(Chapter.getSaveFilePlainTextPath(chapter.getBookId(), chapter.getId()), "utf-8");
	}
}
