package com.ixneren.readerapi.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.reader.common.KConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 有声书下载任务：任务按加入顺序在后台线程逐个执行。
 * 书的文件长度与购买记录存在 SharedPreferences 里，一本书加入下载任务即说明已购买(或免费)。
 */
public class DownloadBookTaskManager {

    /** 下载任务结束时发给界面 Handler 的消息，obj 为 Object[]{Integer 章节序号, String 提示, Boolean 是否成功} */
    public static final int MSG_SHOW_TOAST = 1;

    private static DownloadBookTaskManager instance = null;

    private SharedPreferences sp;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private DownloadBookTaskManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(KConstants.Download_Book, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadBookTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadBookTaskManager(context);
        }
        return instance;
    }

    public void saveFileLength(String bookId, long fileLength) {
        sp.edit().putLong(KConstants.FILE_LENGTH + bookId, fileLength).commit();
    }

    public boolean hasBuyBookRecord(String bookId) {
        return sp.getBoolean(KConstants.BUY_BOOK_RECORD + bookId, false);
    }

    public void addTask(DownloadVoiceTask task) {
        sp.edit().putBoolean(KConstants.BUY_BOOK_RECORD + task.getBookId(), true).commit();
        executor.execute(task);
    }
}
