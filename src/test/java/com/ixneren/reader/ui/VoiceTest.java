/*
 * Robolectric tests of the voice-book screens against the stub server, using a local activity
 * manager shadow so child activities of the tab host can be inspected. They cover the store's
 * voice category, its paging, its menu and back navigation, then the introduction page's chapters
 * and the login prompt for a paid chapter. An unknown book id is tested too, as is a free chapter
 * that downloads, plays and lands on the shelf. Before each test the server starts and the account
 * is logged out, so paid chapters take the not-logged-in path; after each test account state is
 * destroyed.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ShadowLocalActivityManager;
import com.ixneren.reader.ui.view.VoiceItemAdapter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ContentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class VoiceTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        AccountUtils.logout();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 polls, idling the main looper and sleeping 50 ms each time, about 10 seconds
        // in all, before the final assertion.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Builds the introduction page for a book id and returns once the chapter list has an adapter,
     * meaning the book data has been loaded and bound.
     */
    private static VoiceIntroductionActivity open(String bookId) throws Exception {
        Intent intent = new Intent().putExtra("bookId", bookId);
        final VoiceIntroductionActivity act = Robolectric.buildActivity(VoiceIntroductionActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) act.findViewById(R.id.voiceinfo_list)).getAdapter() != null);
        return act;
    }

    /** The text view showing text under v, or null. */
    private static TextView textView(View v, String text) {
        // A depth-first search for an exact text match; it returns the first match or null and
        // clicks nothing.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private static FrameActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, as a launcher would, so the frame opens on its default
        // tab.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(FrameActivity.class, launch).setup().get();
    }

    @Test
    public void storeCategoryOpensAVoiceTypeThatPagesOnAndBackComesToTheCategoryPage() throws Exception {
        FrameActivity frame = launch();
        ((ViewGroup) frame.findViewById(android.R.id.tabs)).getChildAt(1).performClick(); // 书城
        // The store is a child activity of the tab host; its decor view is the root for finding
        // its views.
        final View store = frame.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        store.findViewById(R.id.tabIndicatorView3).performClick(); // 分类
        waitFor(() -> textView(store, "有声小说") != null);
        View cell = textView(store, "有声小说");
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        // The category cell starts the classify activity through the frame, so the intent is read
        // from the frame's shadow.
        Intent intent = shadowOf(frame).getNextStartedActivity();
        assertEquals(VoiceClassifyContentActivity.class.getName(), intent.getComponent().getClassName());

        VoiceClassifyContentActivity act = Robolectric.buildActivity(VoiceClassifyContentActivity.class, intent).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.content_listview);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // The initial 21 rows include the load-more footer at position 20.
        assertEquals(21, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("老街故事", ((TextView) row.findViewById(R.id.ranking_bookName)).getText().toString());

        // Clicking the last row loads the next page, which installs a new adapter instead of
        // growing the old one, so the wait compares adapter identity.
        adapter.getView(20, null, list).performClick();
        waitFor(() -> list.getAdapter() != adapter);
        // The count is still 21 but there is no footer, so position 20 now holds a book.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(0, list.getFooterViewsCount());
        row = list.getAdapter().getView(20, null, list);
        assertEquals("晚钟", ((TextView) row.findViewById(R.id.ranking_bookName)).getText().toString());

        // The menu item with id Menu.FIRST + 1 must open the system settings page.
        shadowOf(act).clickMenuItem(Menu.FIRST + 1);
        assertEquals(SystemSettingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Back from the category starts a frame activity; rebuilding it from that intent must show
        // the store tab with its pager on index 2.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        FrameActivity back = Robolectric.buildActivity(FrameActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        Activity tab = back.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof TabHomeActivity);
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.vPager)).getCurrentItem());
        // read once: the next start is not steered by it
        assertTrue(launch().getLocalActivityManager().getCurrentActivity() instanceof BookShelfActivity);
    }

    @Test
    public void introductionListsChaptersAndPaidChapterAsksLogin() throws Exception {
        VoiceIntroductionActivity act = open("2001");
        // The price label is built from the loaded book data.
        assertEquals("价格：3.0元", ((TextView) act.findViewById(R.id.bookinfo_price)).getText().toString());
        ListView list = (ListView) act.findViewById(R.id.voiceinfo_list);
        VoiceItemAdapter adapter = (VoiceItemAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(2, null, list);
        assertEquals("老街故事第3章", ((TextView) row.findViewById(R.id.payedBookPrice)).getText().toString());

        // Without a login, clicking the paid third chapter must show the login dialog and must not
        // mark row 2 as downloading.
        row.performClick();
        assertFalse(adapter.isDownloading(2));
        assertEquals("亲，还没有登录哈。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unknownBookShowsTheErrorAndItsButtonsWaitForABook() throws Exception {
        VoiceIntroductionActivity act = Robolectric.buildActivity(VoiceIntroductionActivity.class,
                new Intent().putExtra("bookId", "9999")).setup().get();
        // The error arrives as a toast after the failed load; both buttons are then clicked with
        // no book loaded.
        waitFor(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.bookintroduction_btn_read).performClick();
        act.findViewById(R.id.bookintroduction_btn_download).performClick();
        // Any start from either click would be queued, so a single null check covers both buttons.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void previewAndFreeChapterDownloadThenPlay() throws Exception {
        VoiceIntroductionActivity act = open("2003");
        // The read button on a voice book starts ACTION_VIEW for the book's preview audio file.
        act.findViewById(R.id.bookintroduction_btn_read).performClick();
        Intent preview = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().endsWith("/2003_001.m4a"));

        ListView list = (ListView) act.findViewById(R.id.voiceinfo_list);
        final VoiceItemAdapter adapter = (VoiceItemAdapter) list.getAdapter();
        final File file = new File(GlobalConstants.BOOK_PATH + "/2003/1.dsy");
        // The chapter file is deleted first, so the wait below sees a fresh download and not a
        // file left by an earlier run.
        file.delete();

        adapter.getView(1, null, list).performClick();
        // The download is done once the file exists and the adapter no longer marks row 1 as
        // downloading.
        waitFor(() -> file.exists() && !adapter.isDownloading(1));
        // A lower bound on the downloaded size, so a file that exists but is nearly empty fails.
        assertTrue(file.length() > 8000);
        // The download also stored the book, so the content service can read it back.
        assertNotNull(new ContentService(act).getBook("2003"));

        // A second click on the downloaded chapter plays the local file instead of downloading it
        // again.
        adapter.getView(1, null, list).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(file.getPath(), play.getData().getPath());

        // the voice book is on the shelf now, and opens its voice page from there
        FrameActivity frame = launch();
        // The shelf loads its books asynchronously; the voice book's title must appear there
        // before it is tapped.
        waitFor(() -> textView(frame.getWindow().getDecorView(), "雨巷") != null);
        View item = textView(frame.getWindow().getDecorView(), "雨巷");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        Intent voicePage = shadowOf(frame).getNextStartedActivity();
        assertEquals(VoiceIntroductionActivity.class.getName(), voicePage.getComponent().getClassName());
        assertEquals("2003", voicePage.getStringExtra("bookId"));
    }
}
