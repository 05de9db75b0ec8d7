package com.ixneren.readerapi.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixneren.readerapi.common.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 有声书单个章节的下载任务：下载到 BOOK_PATH/bookId/章节序号.dsy，结束时通知界面
 */
public class DownloadVoiceTask implements Runnable {
    private String bookId;
    private int chapterId;
    private String url;
    private Handler handler;

    public DownloadVoiceTask(Context context, String bookId, int chapterId, String url, Handler handler) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.url = url;
        this.handler = handler;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public void run() {
        File file = new File(GlobalConstants.BOOK_PATH + "/" + bookId + "/" + chapterId + ".dsy");
        File tmp = new File(file.getPath() + ".tmp");
        boolean success = false;
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            success = tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
        }
        if (handler != null) {
            Message.obtain(handler, DownloadBookTaskManager.MSG_SHOW_TOAST,
                    new Object[]{chapterId, success ? "下载完成" : "下载失败", success}).sendToTarget();
        }
    }
}
