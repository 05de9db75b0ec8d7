/*
 * Robolectric tests of the search flow against the stub server. The first test builds the results
 * activity from an intent carrying the keyword, waits for its list, checks the rows, then runs a
 * second search from the search bar that ends in the no-result toast. The second test clicks a hot
 * word on the search page and checks that blank input is refused. setUp starts the server before
 * each test, and the After hook destroys account state so nothing carries into the next test.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.view.HotWordView;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Bookbase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    @Before
    public void setUp() {
        StubServer.start();
    }

    /**
     * Polls the condition up to 200 times, draining queued main-looper tasks and sleeping 50 ms
     * between tries, which gives background responses about 10 seconds to post their results; the
     * final assertTrue fails with "timed out" if the condition still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void keywordFindsBookByWordOfItsNameAndNoneForUnknownWord() throws Exception {
        Intent intent = new Intent().putExtra("key_word", "青石");
        final SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.search_result_list) != null);
        ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        assertEquals(1, list.getFooterViewsCount()); // the "load more" row
        // With a footer attached, getAdapter returns the wrapping adapter, whose count includes
        // the footer, so 2 means one matching book plus the load-more row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("青石镇旧事", ((Bookbase) list.getAdapter().getItem(0)).getBookName());

        // a second search from the search bar, for a word in no book
        ((TextView) activity.findViewById(R.id.search_text)).setText("不存在的词");
        activity.findViewById(R.id.btn_search).performClick();
        // The second search goes through the network again, so the no-result toast is polled for
        // instead of being asserted at once.
        waitFor(() -> "抱歉,未检索到相关内容!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hotWordSearchesAndBlankKeywordIsRefused() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final HotWordView hotWords = (HotWordView) activity.findViewById(R.id.txt_hotword_panel);
        // Hot words arrive asynchronously; clicking before any child exists would make
        // getChildAt(0) return null.
        waitFor(() -> hotWords.getChildCount() > 0);

        hotWords.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only starts made after this click.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("青石镇", started.getStringExtra("key_word"));

        ((TextView) activity.findViewById(R.id.txt_input)).setText("  ");
        // Whitespace-only input counts as blank: the refusal toast appears and no activity is
        // started.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("关键词不能为空及空格！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
