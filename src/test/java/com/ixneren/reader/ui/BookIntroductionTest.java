/*
 * Robolectric tests of BookIntroductionActivity opened three ways: by a bookId extra, by a VIEW
 * intent carrying the book's details, and by a link whose id the server does not know. Each test
 * builds the activity directly, then polls with SearchTest.waitFor until the loaded text or toast
 * appears before it asserts.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.ShelfBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookIntroductionTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    @Before
    public void setUp() {
        // Started before each test, ahead of any screen the test builds.
        StubServer.start();
    }

    /**
     * Reads the TextView with the given id as a String; a view of another type would throw
     * ClassCastException.
     */
    private static String text(BookIntroductionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bookIdShowsNameAuthorRecommendationsAndComments() throws Exception {
        Intent intent = new Intent().putExtra("bookId", "1001");
        final BookIntroductionActivity a = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
        final ViewGroup comments = (ViewGroup) a.findViewById(R.id.commentListLayout);
        // Loading is done when the name is filled, the pb progress view is gone and the comment
        // layout holds more than two children.
        SearchTest.waitFor(() -> text(a, R.id.bookinfo_bookName).length() > 0
                && a.findViewById(R.id.pb).getVisibility() == View.GONE && comments.getChildCount() > 2);

        assertEquals("青石镇旧事", text(a, R.id.bookintrodution_top_title));
        assertEquals("作者：林远舟", text(a, R.id.bookinfo_author));
        // The first related-book slot must be visible and hold the other book's title.
        View book1 = a.findViewById(R.id.v_shelf_book1);
        assertEquals(View.VISIBLE, book1.getVisibility());
        assertEquals("星河尽头的灯塔", ((TextView) book1.findViewById(R.id.txt_book_name)).getText().toString());
        assertEquals("文笔很干净，像在听老人讲故事。",
                ((TextView) comments.getChildAt(0).findViewById(R.id.commentlist_content)).getText().toString());
    }

    @Test
    public void viewIntentPutsTemporaryBookOnShelf() throws Exception {
        // chapterCount is passed as a string and comes back as the shelf entry's unread chapter
        // count.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("bookId", "1002").putExtra("bookname", "星河尽头的灯塔")
                .putExtra("author", "苏晚晴").putExtra("chapterCount", "3");
        final BookIntroductionActivity a = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
        SearchTest.waitFor(() -> text(a, R.id.bookinfo_bookName).length() > 0);

        ShelfBook book = DBUtils.getIntstance(a).bookShelfDelegate.getBook("1002");
        assertEquals("星河尽头的灯塔", book.getBookName());
        // A VIEW intent shelves the book as temporary and records its id under
        // needAddToShelfBookIdsKey in the settings preferences.
        assertTrue(book.getTempFlag());
        assertEquals("3", book.getUnReadChapterCount());
        assertEquals("1002", new SystemSettingSharedPreferencesUtils(a).readStr("needAddToShelfBookIdsKey"));
    }

    @Test
    public void unknownBookLinkShowsTheErrorAndNoReadOrDownload() throws Exception {
        // The book id comes from the link's path, not from an extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixneren://book/9999"));
        BookIntroductionActivity a = Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
        SearchTest.waitFor(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        // isShown is false when the view or any ancestor is not visible, so neither button can be
        // reached.
        assertFalse(a.findViewById(R.id.bookintroduction_btn_read).isShown());
        assertFalse(a.findViewById(R.id.bookintroduction_btn_buy).isShown());
    }
}
