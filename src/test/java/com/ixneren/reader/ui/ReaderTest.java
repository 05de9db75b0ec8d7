/*
 * Robolectric tests of ReadActivity and the chapter directory, observed through the shared
 * FBReaderApp instance. text joins the model's paragraphs, paidPage checks the paid-chapter page,
 * and percent reads the progress label. The stub server starts once per class; before each test
 * the account is logged out, book 1006's downloads are removed and MessageCenter is cleared, and
 * AccountUtils.destroy runs after it. openAt shelves the book when absent and opens the reader
 * with a ReadIntent, while started and readIntent take the screens a reader or directory starts
 * from the application's shadow.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.view.BookMarkListContentView;
import com.ixneren.reader.ui.view.ChapterContentView;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.VIPChapterDrawInfo;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }
    @BeforeClass
    public static void server() {
        // Started once for the whole class; the per-test reset leaves it running.
        stubserver.StubServer.start();
    }

    @Before
    public void freshState() {
        // Other test classes may have logged in, bought or downloaded chapters of the paid book,
        // or left screens registered for pay messages.
        AccountUtils.logout();
        // Each test starts with none of the paid book's chapters stored.
        FileUtils.deletfDirectory(GlobalConstants.BOOK_PATH + "/1006");
        MessageCenter.clear();
    }

    /**
     * Up to 200 rounds 50 ms apart, idling the main looper, then a final assertTrue on the
     * condition, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.call());
    }

    private static FBReaderApp reader() {
        // FBReaderApp.Instance is static, so this returns whichever reader opened last.
        return (FBReaderApp) FBReaderApp.Instance();
    }

    private static String text() {
        // An absent Model or text model yields an empty string instead of throwing.
        ZLTextModel m = reader().Model == null ? null : reader().Model.getTextModel();
        StringBuilder s = new StringBuilder();
        for (int i = 0; m != null && i < m.getParagraphsNumber(); i++) {
            // Each paragraph is trimmed and ended with a newline, so the title and the first text
            // paragraph can be matched with one startsWith.
            s.append(m.getParagraphText(i).trim()).append('\n');
        }
        return s.toString();
    }

    /** Opens the book (put on the shelf) at the chapter, as the directory does; the shelf gives no chapter. */
    private static ActivityController<ReadActivity> openAt(String bookId, String chapterId) throws Exception {
        ShelfBook book = new ShelfBook();
        book.setBookId(bookId);
        book.setBookName("书名");
        ContentService cs = new ContentService(RuntimeEnvironment.getApplication());
        // Adding only when absent keeps an existing shelf entry instead of adding the book again.
        if (cs.getBook(bookId) == null) {
            cs.addBookToBookShelf(book);
        }
        ReadIntent ri = new ReadIntent();
        ri.setChapterId(chapterId);
        ri.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        ri.setShelfBook(book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra(KConstants.INTENT_READ, ri);
        // Returns the controller, so a test can drive the later lifecycle steps itself.
        return Robolectric.buildActivity(ReadActivity.class, intent).setup();
    }

    private static ReadActivity open(String bookId, String chapterId) throws Exception {
        return openAt(bookId, chapterId).get();
    }

    /** The percent label is set on the UI thread after the chapter's text is in the model. */
    private static String percent(ReadActivity a) {
        return ((TextView) a.findViewById(R.id.readinfo_percent)).getText().toString();
    }

    /**
     * True only when a paid-page draw info exists and belongs to the given chapter id.
     */
    private static boolean paidPage(String chapterId) {
        VIPChapterDrawInfo page = reader().BookTextView.getVIPChapterDrawInfo();
        return page != null && page.getChapter().getId().equals(chapterId);
    }

    @Test
    public void freeChapterOpensWithTitleAndText() throws Exception {
        open("1001", "100101");
        waitFor(() -> text().startsWith("第一章 石桥\n青石镇的早晨总是从石桥上的脚步声开始。"));
        // Paragraph 0 holds the title line checked above; its kind must be 1.
        assertEquals(1, reader().Model.getTextModel().getParagraphKind(0));
    }

    @Test
    public void nextChapterMovesOn() throws Exception {
        ReadActivity a = open("1001", "100101");
        waitFor(() -> text().startsWith("第一章"));
        a.findViewById(R.id.btn_next_chapter).performClick();
        waitFor(() -> text().startsWith("第二章 来客\n陌生人在茶馆门口停下"));
        // The 1001 directory lists six chapters, and chapter two shows 33%, which matches 2 × 100
        // / 6 = 33 in integer division.
        waitFor(() -> percent(a).equals("33%"));
    }

    @Test
    public void paidChapterShowsPaidPageNotItsText() throws Exception {
        // Logged out and with no downloads, the paid chapter opens on its paid page.
        open("1006", "100602");
        waitFor(() -> reader().BookTextView.getVIPChapterDrawInfo() != null);
        VIPChapterDrawInfo page = reader().BookTextView.getVIPChapterDrawInfo();
        assertEquals("100602", page.getChapter().getId());
        // The chapter's own text must not reach the model.
        assertFalse(text().contains("林夏按照地址找过去"));
        // The paid page draws the buy prompt among its lines.
        waitFor(() -> reader().BookTextView.getPageLines().contains("点击购买本章"));
    }

    @Test
    public void paidPageMovesFromItsOwnChapter() throws Exception {
        ReadActivity a = open("1001", "100102");
        waitFor(() -> text().startsWith("第二章"));
        // Next from a free chapter lands on the paid page of 100103; after that, next and previous
        // move relative to the paid page's own chapter.
        a.findViewById(R.id.btn_next_chapter).performClick();
        waitFor(() -> paidPage("100103"));
        a.findViewById(R.id.btn_next_chapter).performClick();
        waitFor(() -> paidPage("100104"));
        // Chapter four of six gives 66%: 4 × 100 / 6 = 66 with the fraction dropped.
        waitFor(() -> percent(a).equals("66%"));
        a.findViewById(R.id.btn_pre_chapter).performClick();
        waitFor(() -> paidPage("100103"));
    }

    @Test
    public void bookLeftAtAChapterReopensThereFromTheShelf() throws Exception {
        ActivityController<ReadActivity> left = openAt("1001", "100102");
        waitFor(() -> text().startsWith("第二章"));
        // The first reader goes through pause, stop and destroy before the second opens.
        left.pause().stop().destroy();
        // An empty chapter id, as the shelf gives, must resume at chapter two, where the first
        // reader was left.
        ReadActivity a = open("1001", "");
        waitFor(() -> text().startsWith("第二章 来客"));
        waitFor(() -> percent(a).equals("33%"));
    }

    @Test
    public void buyOnPaidPageGoesToBuyingAndTheBoughtChapterShows() throws Exception {
        // The account gets 100 coins on the server before logging in, enough to buy the paid
        // chapter.
        stubserver.StubServer.credit("reader01", 100);
        assertTrue(AccountUtils.login(RuntimeEnvironment.getApplication(), "reader01", "123456"));
        ReadActivity a = open("1006", "100601");
        waitFor(() -> text().startsWith("第一章"));
        a.findViewById(R.id.btn_next_chapter).performClick();
        waitFor(() -> reader().BookTextView.getPageLines().contains("点击购买本章"));
        View page = reader().BookTextView;
        // A down and an up at (10, 10) on the page view make a tap on the paid page, which starts
        // the order screen.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent order = started();
        assertEquals(BuyBookActivity.class.getName(), order.getComponent().getClassName());
        // Paying on the order screen buys the chapter; the reader then loads its text and drops
        // the paid page.
        Robolectric.buildActivity(BuyBookActivity.class, order).setup().get().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> text().contains("林夏按照地址找过去"));
        assertNull(reader().BookTextView.getVIPChapterDrawInfo());
        // Chapter two of book 1006's three: 2 × 100 / 3 = 66.
        waitFor(() -> percent(a).equals("66%"));
    }

    /**
     * Depth-first search that returns the first view of the class, the start view included, or
     * null.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** What the app started last (with NEW_TASK it is recorded by the application). */
    private static Intent started() throws Exception {
        // peek waits without consuming; getNextStartedActivity then takes the intent off the
        // queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Asserts that the next start targets ReadActivity and returns its ReadIntent extra.
     */
    private static ReadIntent readIntent() throws Exception {
        Intent next = started();
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
        return (ReadIntent) next.getSerializableExtra(KConstants.INTENT_READ);
    }

    @Test
    public void directoryListsChaptersAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterContentActivity.class);
        intent.putExtra("bookId", "1001");
        intent.putExtra("bookName", "青石镇旧事");
        ChapterContentActivity a = Robolectric.buildActivity(ChapterContentActivity.class, intent).setup().get();
        // The directory's pager holds a ChapterContentView, whose list holds the chapters.
        final ListView list = find(a.findViewById(R.id.vPager), ChapterContentView.class).findViewById(R.id.chaptercontent_chapterlist);
        List<String> names = new ArrayList<String>();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Chapter objects become empty names, so list indexes still match
            // adapter positions.
            names.add(item instanceof Chapter ? ((Chapter) item).getName() : "");
        }
        assertTrue(names.containsAll(Arrays.asList("第一章 石桥", "第三章 老宅", "第六章 归期")));
        int second = names.indexOf("第二章 来客");
        // Clicks the second chapter's row at its adapter position; the reader must then start at
        // 100102.
        list.performItemClick(list.getAdapter().getView(second, null, list), second, 0);
        assertEquals("100102", readIntent().getChapterId());
    }

    @Test
    public void bookmarkAddedInReaderIsListedOpensAndIsDeleted() throws Exception {
        ReadActivity r = open("1001", "100102");
        waitFor(() -> text().startsWith("第二章"));
        r.findViewById(R.id.btn_bookmark).performClick();
        // The bookmark is added first, then the directory button starts ChapterContentActivity
        // through the application.
        r.findViewById(R.id.btn_book_dir).performClick();
        ChapterContentActivity a = Robolectric.buildActivity(ChapterContentActivity.class, started()).setup().get();
        // The second tab indicator shows the bookmark page, whose list reuses the chapter list id.
        a.findViewById(R.id.tabIndicatorView2).performClick();
        final ListView marks = find(a.findViewById(R.id.vPager), BookMarkListContentView.class)
                .findViewById(R.id.chaptercontent_chapterlist);
        // Exactly one bookmark, the one just added.
        waitFor(() -> marks.getAdapter().getCount() == 1);
        View row = marks.getAdapter().getView(0, null, marks);
        assertEquals("第二章 来客", ((TextView) row.findViewById(R.id.mark_chapter_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.mark_content)).getText().toString().startsWith("陌生人在茶馆门口停下"));

        // Opening the bookmark starts the reader at the bookmark's start position.
        marks.performItemClick(row, 0, 0);
        BookMark mark = readIntent().getStartPosition();
        assertEquals("100102", mark.getChapterId());

        // The long-click listener is called directly and the positive button confirms deletion.
        // Idling lets the list refresh before both the list and the stored bookmarks are checked.
        marks.getOnItemLongClickListener().onItemLongClick(marks, row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, marks.getAdapter().getCount());
        assertTrue(new ContentService(a).getBookMarkList("1001").isEmpty());
    }
}
