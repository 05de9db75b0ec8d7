/*
 * Robolectric tests of the five-tab store screen against the stub server: one test per tab, plus
 * offline and banner cases. texts flattens the visible text of a view tree and renders list rows
 * through their adapters. find and tap locate views by class or by exact text, and page selects a
 * tab and returns its page view. opened turns the last recorded start into a real activity. Pages
 * load asynchronously, so every check after a load goes through waitFor. The server is started
 * once for the class, and account state is destroyed after each test.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.view.NotificationViewFlipper;
import com.ixneren.reader.ui.view.TabHomeBoutiqueView;
import com.ixneren.reader.ui.view.TabHomeCategoryContentView;
import com.ixneren.reader.ui.view.TabHomeLimitedView;
import com.ixneren.reader.ui.view.TabHomeRankContentView;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.TabHomeThemeView;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Url;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }
    /**
     * Tab indicator ids in pager order; page() uses one index both to pick the indicator and to
     * assert the pager's current item.
     */
    private static final int[] TABS = {R.id.tabIndicatorView1, R.id.tabIndicatorView2, R.id.tabIndicatorView3,
            R.id.tabIndicatorView4, R.id.tabIndicatorView5};

    @BeforeClass
    public static void server() {
        stubserver.StubServer.start();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms between tries (about 10
     * seconds in all), then asserts the condition one last time.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.call());
    }

    /** Texts of the shown views under v (list rows through their adapter). */
    private static String texts(View v) {
        // Hidden subtrees contribute nothing, so text in GONE or INVISIBLE views never satisfies
        // shows().
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            // ListView children exist only after layout, so each adapter position is inflated
            // fresh with a null convertView; with a footer attached, the wrapping adapter's footer
            // rows are included too.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) s += texts(lv.getAdapter().getView(i, null, lv));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static boolean shows(View v, String text) {
        // A substring match over the newline-joined text, so a fragment of a longer label also
        // counts.
        return texts(v).contains(text);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // A depth-first, pre-order search that returns the first view of the class, including v
        // itself, or null when none is found.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the nearest clickable view around the text. */
    private static void tap(View v, String text) {
        // Needs an exact match on the whole label; from the matching text view it climbs through
        // parents until one has a click listener, which assumes some ancestor has one.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            return;
        }
        // There is no early return, so every text view with a matching label in the tree gets its
        // own click.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) tap(((ViewGroup) v).getChildAt(i), text);
    }

    /** Taps store tab index and gives back its page. */
    private static <T extends View> T page(TabHomeActivity a, int index, Class<T> cls) {
        a.findViewById(TABS[index]).performClick();
        // Idling lets the pager switch pages before its current item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
        // The search runs over the whole pager, so the class must be unique among the pager's
        // loaded pages.
        return find(a.findViewById(R.id.vPager), cls);
    }

    private static TabHomeActivity store() {
        return Robolectric.buildActivity(TabHomeActivity.class).setup().get();
    }

    /** The activity a started last, started as Android would. */
    private static <T extends android.app.Activity> T opened(TabHomeActivity a, Class<T> cls) throws Exception {
        // A one-element array lets the lambda store the intent; once found it is kept, because
        // getNextStartedActivity removes intents as it hands them out.
        final Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // Building from the recorded intent runs the new activity's lifecycle with the extras the
        // store put in.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    @Test
    public void boutiqueListsBooksAndChannels() throws Exception {
        final TabHomeBoutiqueView p = page(store(), 0, TabHomeBoutiqueView.class);
        // The section title, a book name and the channel switch label must all be rendered before
        // the girls channel is tapped.
        waitFor(() -> shows(p, "主编推荐") && shows(p, "青石镇旧事") && shows(p, "进入男生频道"));
        p.findViewById(R.id.txt_girl_channel).performClick();
        // the girls channel shows its progress dialog like the other channels
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the switch, the boutique section title must be gone, so the page content was
        // replaced rather than appended to.
        waitFor(() -> shows(p, "女生热门") && shows(p, "雾城来信") && !shows(p, "主编推荐"));
    }

    @Test
    public void rankListsBooks() throws Exception {
        TabHomeActivity a = store();
        final TabHomeRankContentView p = page(a, 1, TabHomeRankContentView.class);
        waitFor(() -> shows(p, "点击榜") && shows(p, "收藏榜") && shows(p, "分类：乡土人情"));
        // The page background must be a fully opaque colour, with an alpha of 0xFF.
        assertEquals(0xFF, ((ColorDrawable) p.getBackground()).getAlpha());
        tap(p, "山海行记");
        // The tapped rank entry must open the book page with bookId 1003.
        assertEquals("1003", opened(a, BookIntroductionActivity.class).getIntent().getStringExtra("bookId"));
    }

    @Test
    public void categoryOpensItsBookListThatPagesOn() throws Exception {
        TabHomeActivity a = store();
        final TabHomeCategoryContentView p = page(a, 2, TabHomeCategoryContentView.class);
        waitFor(() -> shows(p, "女生") && shows(p, "人文历史"));
        tap(p, "玄幻奇幻");
        CommonBookListActivity list = opened(a, CategoryListActivity.class);
        assertTrue(shows(list.findViewById(R.id.txt_title), "玄幻奇幻"));
        final ListView lv = (ListView) list.findViewById(R.id.content_list_view);
        int n = CommonBookListActivity.PAGE_SIZE;
        // a full first page and the load-more footer; the 11th book comes with the next page
        assertEquals(n + 1, lv.getAdapter().getCount());
        assertTrue(!shows(lv, "山门旧事"));
        // Position n is the row after the n books, the load-more footer; clicking it fetches the
        // next page.
        lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, 0);
        // After loading, the footer is removed and the count is still n + 1, now all books: with
        // ten per page, ten books plus a footer become eleven books.
        waitFor(() -> shows(lv, "山门旧事") && lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == n + 1);
    }

    @Test
    public void themeOpensItsBookList() throws Exception {
        TabHomeActivity a = store();
        final TabHomeThemeView p = page(a, 3, TabHomeThemeView.class);
        waitFor(() -> shows(p, "雨天书单") && shows(p, "远方与梦想"));
        ListView lv = find(p, ListView.class);
        // A null view is passed, so only position 0 identifies the clicked theme.
        lv.performItemClick(null, 0, 0);
        CommonBookListActivity list = opened(a, ThemeListActivity.class);
        assertTrue(shows(list.findViewById(R.id.txt_title), "雨天书单"));
        View books = list.findViewById(R.id.content_list_view);
        assertTrue(shows(books, "江南烟雨录") && shows(books, "青石镇旧事") && shows(books, "雾城来信"));
        ListView lv2 = (ListView) books;
        // The row view itself carries the click listener, so clicking the adapter's view starts
        // the book page from the list activity.
        lv2.getAdapter().getView(0, null, lv2).performClick();
        Intent intro = shadowOf(list).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("1004", intro.getStringExtra("bookId"));

        // with covers switched off a row, recycled from another one, still opens its own book
        new SystemSettingSharedPreferencesUtils(list).saveBool("isCheckedCover", false);
        // Row 1's view is passed as convertView for position 0, so the adapter must rebind both
        // the click target and the cover visibility on a reused view.
        View row = lv2.getAdapter().getView(0, lv2.getAdapter().getView(1, null, lv2), lv2);
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.picLayout).getVisibility());
        // The reused row must still open book 1004, not the book that row 1 was bound to.
        assertEquals("1004", shadowOf(list).getNextStartedActivity().getStringExtra("bookId"));
    }

    @Test
    public void limitedListsBooks() throws Exception {
        final TabHomeLimitedView p = page(store(), 4, TabHomeLimitedView.class);
        waitFor(() -> shows(p, "江南烟雨录") && shows(p, "剩3天"));
    }

    @Test
    public void offlineShowsNoNetworkAndRetryReloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the store shows its no-network view on start.
        shadowOf(cm).setActiveNetworkInfo(null);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // requests fail
        try {
            offline(port);
        } finally {
            // The earlier port is restored in finally, so later tests do not keep the failing
            // value even when the check throws.
            System.setProperty("http.proxyPort", port);
        }
    }

    private void offline(String port) throws Exception {
        TabHomeActivity a = store();
        final View noNet = a.findViewById(R.id.no_net_view);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        final TabHomeBoutiqueView p = page(a, 0, TabHomeBoutiqueView.class);
        // the boutique and rank pages (both in the pager) fail
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Network info stays null for the whole test, so the no-network view reflects the failed
        // loads.
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // The port is restored before Retry, so only the reload's success can hide the no-network
        // view; connectivity state is never changed back.
        System.setProperty("http.proxyPort", port);
        noNet.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> shows(p, "主编推荐") && noNet.getVisibility() == View.GONE);
    }

    @Test
    public void bannerAdvancesOncePerTickAfterRefresh() throws Exception {
        TabHomeActivity a = store();
        final TabHomeBoutiqueView p = page(a, 0, TabHomeBoutiqueView.class);
        waitFor(() -> shows(p, "主编推荐"));
        // A second load of the same page; the wait ends once its progress dialog has been
        // dismissed.
        p.doRefresh();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        NotificationViewFlipper flipper = find(p, NotificationViewFlipper.class);
        ViewPager banner = (ViewPager) flipper.findViewById(R.id.pager);
        final int[] turns = new int[1];
        // The listener is attached after the reload, so it counts only turns made from here on.
        banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // one timer chain: one turn every 5 s, however often the page was loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, turns[0]);
        // One turn from item 0 lands on item 1.
        assertEquals(1, banner.getCurrentItem());

        // a banner with a secure web link opens it in the browser
        Url link = new Url();
        link.urlName = "https://www.books.example/event";
        link.urlValue = "http://res.books.example/211/images/banner_1003.jpg";
        // A stand-alone message view bound to a Url whose urlName is the https link; clicking it
        // must start ACTION_VIEW with exactly that link as its data.
        NotificationViewFlipper.NotificationMessageView web = new NotificationViewFlipper.NotificationMessageView(a);
        web.setData(link);
        web.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link.urlName, view.getDataString());

        // banners reloaded, fewer than before, while the second one shows
        flipper.setData(Collections.singletonList(link), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getAdapter().getCount());
    }
}
