/*
 * Checks ContentService against the stub server on the Robolectric application: an encoded keyword
 * search, a server error message passed through, and the JSON parser rejecting book info that has
 * no price.
 */
package com.ixneren.readerapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixneren.readerapi.content.AccountUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Runs once for the whole class, before any test calls the server.
        StubServer.start();
    }

    private ContentService service() {
        return new ContentService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchSendsTheKeywordEncoded() throws Exception {
        // CJK text, a space and an ampersand all need percent-encoding in a query string; an
        // unescaped & would cut the keyword short at that point.
        assertTrue(service().getRemoteSearchResultByKeyWord("灯塔 & 雾城", 0, 20).isEmpty());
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

    @Test
    public void bookInfoWithoutAPriceIsAFormatError() {
        try {
            // The reply carries error code "0", a book id and a category but an empty book object,
            // so no price is present; parsing must end in the format-error exception rather than
            // in a book.
            JSONHandle.getJSONBookIntroduction(RuntimeEnvironment.getApplication(), "{\"error_code\":\"0\","
                    + "\"types\":{\"bookId\":\"1001\",\"book\":{},\"bookCategory\":{\"name\":\"乡土人情\"}}}");
            fail();
        } catch (ErrorMsgException e) {
            assertEquals("数据格式错误", e.getLocalizedMessage());
        }
    }
}
