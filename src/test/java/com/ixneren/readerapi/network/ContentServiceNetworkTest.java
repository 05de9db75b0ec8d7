package com.ixneren.readerapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.utils.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceNetworkTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private ContentService service() {
        return new ContentService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void topicBooksComeBackPagedAndParsed() throws Exception {
        List<Bookbase> first = service().getZhuanTiBooks("41", 0, 2);
        List<Bookbase> rest = service().getZhuanTiBooks("41", 2, 2);
        assertEquals(2, first.size());
        assertEquals(1, rest.size());
        assertEquals("1004", first.get(0).getBookId());
        assertEquals("江南烟雨录", first.get(0).getBookName());
        assertEquals("沈清和", first.get(0).getAuthorPenName());
        assertEquals("1006", rest.get(0).getBookId());
    }

    @Test
    public void searchSendsTheKeywordEncoded() throws Exception {
        List<Bookbase> found = service().getRemoteSearchResultByKeyWord("灯塔", 0, 20);
        assertEquals(1, found.size());
        assertEquals("1002", found.get(0).getBookId());
        assertEquals("苏晚晴", found.get(0).getAuthorPenName());
        assertTrue(service().getRemoteSearchResultByKeyWord("灯塔 & 雾城", 0, 20).isEmpty());
    }

    @Test
    public void directoryFillsTheReaderCacheAndChapterTextIsSaved() throws Exception {
        FileUtils.deletfDirectory(GlobalConstants.BOOK_PATH + "/1001");
        service().getBookDirectory("1001", new ArrayList<Volume>());
        List<Volume> cached = GlobalApp.getInstance().getDirectoryCacheManager().getDirectoryByBookId("1001");
        assertEquals(2, cached.size());
        assertEquals("10011", cached.get(0).getId());
        Chapter paid = cached.get(0).getChapterList().get(2);
        assertEquals("100103", paid.getId());
        assertTrue(paid.getIsVIP());
        assertFalse(paid.isFree());

        assertFalse(Chapter.hasDownload("1001", "100101"));
        service().getAndSaveChapterByChapterId("1001", "10011", "100101");
        assertTrue(Chapter.hasDownload("1001", "100101"));
        String text = FileUtils.readFiletoString(Chapter.getSaveFilePlainTextPath("1001", "100101"), "UTF-8");
        assertTrue(text, text.startsWith("青石镇的早晨总是从石桥上的脚步声开始"));
    }

    @Test
    public void serverErrorSurfacesWithItsMessage() {
        try {
            service().getRemoteBookIntroductionByBookId("9999");
            fail();
        } catch (ErrorMsgException e) {
            assertEquals("书籍不存在", e.getLocalizedMessage());
        }
    }
}
