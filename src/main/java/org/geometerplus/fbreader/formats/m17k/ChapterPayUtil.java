package org.geometerplus.fbreader.formats.m17k;

import android.content.Context;

import com.ixneren.readerapi.entity.Chapter;

/**
 * 章节是否不用付费即可阅读：免费章节、已购买的章节、已下载到本地的章节
 */
public class ChapterPayUtil {

	public static boolean isFree(Context context, String bookId, Chapter chapter) {
		return chapter.isFree() || chapter.getChapterSubStatu() || Chapter.hasDownload(bookId, chapter.getId());
	}
}
