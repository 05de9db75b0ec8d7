package com.ixneren.readerapi.common;

import android.os.Environment;

/**
 * 存储路径等全局常量
 */
public class GlobalConstants {
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ledushu";

    /** 书籍章节文件目录，其下按 bookId 分目录 */
    public static final String BOOK_PATH = ROOT_PATH + "/books";

    /** 缓存目录(图片、安装包等) */
    public static final String CACHE_PATH = ROOT_PATH + "/cache";
}
