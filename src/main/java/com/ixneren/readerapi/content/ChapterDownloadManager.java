package com.ixneren.readerapi.content;

import android.content.Context;
import android.os.Message;

import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ContentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 章节批量下载：任务按加入顺序在后台线程逐章下载到 Chapter.getSaveFilePlainTextPath，
 * 每下完一章广播 MSG_UPDATE_DOWNLOAD_STATE，任务结束广播 MSG_FINISHED_DOWNLOAD_TASK(obj 为书 id)
 */
public class ChapterDownloadManager {

    private Context mContext;
    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public ChapterDownloadManager(Context context) {
        mContext = context;
    }

    public static class DownloadTask {
        private String bookId;
        /** 创建任务时本地还没有的章节 */
        private List<Chapter> needChapters = new ArrayList<Chapter>();
        private volatile int downloadedCount = 0;

        public DownloadTask(String bookId, List<Chapter> chapters) {
            this.bookId = bookId;
            for (Chapter c : chapters) {
                if (!Chapter.hasDownload(bookId, c.getId())) {
                    needChapters.add(c);
                }
            }
        }

        public int getTotalNeedChapterCount() {
            return needChapters.size();
        }

        public int getDownloadedChapterCount() {
            return downloadedCount;
        }
    }

    public synchronized DownloadTask getDownloadTaskByBookId(String bookId) {
        for (DownloadTask t : tasks) {
            if (t.bookId.equals(bookId)) {
                return t;
            }
        }
        return null;
    }

    public void addDownloadTask(final DownloadTask task) {
        synchronized (this) {
            tasks.add(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doDownload(task);
            }
        });
    }

    private void doDownload(DownloadTask task) {
        ContentService cs = new ContentService(mContext);
        for (Chapter c : task.needChapters) {
            try {
                if (!Chapter.hasDownload(task.bookId, c.getId())) {
                    cs.getAndSaveChapterByChapterId(task.bookId, c.getVolumeId(), c.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Chapter.hasDownload(task.bookId, c.getId())) {
                task.downloadedCount++;
                MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_UPDATE_DOWNLOAD_STATE, task.bookId));
            }
        }
        synchronized (this) {
            tasks.remove(task);
        }
        MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_FINISHED_DOWNLOAD_TASK, task.bookId));
    }
}
