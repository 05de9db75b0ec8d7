package com.ixneren.readerapi.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalDownloadTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    private static Chapter chapter(String id) {
        Chapter c = new Chapter();
        c.setId(id);
        c.setBookId("1001");
        return c;
    }

    @Test
    public void downloadTaskSavesChaptersAndAnnouncesEnd() throws Exception {
        StubServer.start();
        // Other tests may have read this book's chapters already.
        FileUtils.deletfDirectory(GlobalConstants.BOOK_PATH + "/1001");
        final List<Integer> whats = new ArrayList<Integer>();
        final List<Object> objs = new ArrayList<Object>();
        Handler observer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // other screens' broadcasts may arrive too; only the download's count here
                if (msg.what == MessageCenter.MSG_UPDATE_DOWNLOAD_STATE || msg.what == MessageCenter.MSG_FINISHED_DOWNLOAD_TASK) {
                    whats.add(msg.what);
                    objs.add(msg.obj);
                }
            }
        };
        MessageCenter.addNewObserver(observer);
        try {
            ChapterDownloadManager manager = new ChapterDownloadManager(RuntimeEnvironment.getApplication());
            ChapterDownloadManager.DownloadTask task = new ChapterDownloadManager.DownloadTask("1001",
                    Arrays.asList(chapter("100101"), chapter("100102")));
            manager.addDownloadTask(task);
            assertSame(task, manager.getDownloadTaskByBookId("1001"));
            assertEquals(2, task.getTotalNeedChapterCount());

            for (int i = 0; i < 200 && !whats.contains(MessageCenter.MSG_FINISHED_DOWNLOAD_TASK); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(Arrays.asList(516, 516, 517), whats);
            assertEquals("1001", objs.get(2));
            assertEquals(2, task.getDownloadedChapterCount());
            assertNull(manager.getDownloadTaskByBookId("1001"));
            assertTrue(Chapter.hasDownload("1001", "100102"));
            String text = FileUtils.readFiletoString(Chapter.getSaveFilePlainTextPath("1001", "100101"), "UTF-8");
            assertTrue(text, text.length() > 20);
        } finally {
            MessageCenter.removeObserver(observer);
        }
    }
}
