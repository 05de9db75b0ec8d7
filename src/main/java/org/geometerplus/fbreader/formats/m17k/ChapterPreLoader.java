package org.geometerplus.fbreader.formats.m17k;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节内容缓存：章节正文按行拆成段落(去掉空行和行首尾空白)，按章节 id 保存最近读过的几章
 */
public class ChapterPreLoader {
	private static final int MAX_CACHED_CHAPTERS = 5;

	private static ChapterPreLoader instance = null;

	private Map<String, char[][]> cache = new LinkedHashMap<String, char[][]>(MAX_CACHED_CHAPTERS + 1, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, char[][]> eldest) {
			return size() > MAX_CACHED_CHAPTERS;
		}
	};

	public static synchronized ChapterPreLoader Instance() {
		if (instance == null) {
			instance = new ChapterPreLoader();
		}
		return instance;
	}

	/** 缓存中的章节段落，没有时为 null */
	public synchronized char[][] getChapterContentByChapterId(String chapterId) {
		return cache.get(chapterId);
	}

	public synchronized void putChapterContentToCache(String chapterId, String content) {
		if (content == null) {
			return;
		}
		List<char[]> rows = new ArrayList<char[]>();
		for (String line : content.split("\r\n|\r|\n")) {
			line = line.trim();
			if (line.length() > 0) {
				rows.add(line.toCharArray());
			}
		}
		cache.put(chapterId, rows.toArray(new char[rows.size()][]));
	}
}
