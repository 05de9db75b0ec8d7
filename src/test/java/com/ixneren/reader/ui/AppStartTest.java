/*
 * Robolectric tests that the app starts in its tabbed FrameActivity, lists a shelved book, removes
 * it with or without its files, and shows a book broadcast while the store tab is open first on
 * the shelf. Each test seeds the shelf through DBUtils, builds the frame with start, then polls
 * with waitForBook. waitForBook idles the main looper and walks the view tree through shownBooks,
 * looking for a visible ShelfBookItemView with the given name. Tabs are local activities of the
 * frame, read through its LocalActivityManager, which runs under the ShadowLocalActivityManager
 * shadow.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ShadowLocalActivityManager;
import com.ixneren.reader.opt.RecyclingBitmapDrawable;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.view.ShelfBookItemView;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.ShelfBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class AppStartTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }
    private Application app;

    @Before
    public void setUp() {
        // Started before every test, ahead of fetching the application and building any screen.
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartsOnItsTabs() {
        // The application Robolectric created must be the app's GlobalApp, and GlobalApp's static
        // instance must be that same object.
        assertTrue(app instanceof GlobalApp);
        assertSame(app, GlobalApp.getInstance());
        // start always builds FrameActivity, so this checks how the frame opens from the
        // launcher's intent, not which class that intent names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FrameActivity frame = start(launch);
        List<String> titles = new ArrayList<String>();
        // Every tab child carries a tabName label; the labels are gathered in child order, so the
        // assertion also checks the tab order.
        ViewGroup tabs = frame.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tabName)).getText().toString());
        }
        assertEquals(Arrays.asList("书架", "书城", "搜索", "账号"), titles);
        assertTrue(currentTab(frame) instanceof BookShelfActivity);

        // The tab_activity_id extra holds the simple class name of the tab the frame should open
        // on.
        Intent toSearch = new Intent(app, FrameActivity.class).putExtra("tab_activity_id", "SearchActivity");
        FrameActivity searchFrame = start(toSearch);
        assertTrue(currentTab(searchFrame) instanceof SearchActivity);
        ((ViewGroup) searchFrame.findViewById(android.R.id.tabs)).getChildAt(0).performClick();
        assertTrue(currentTab(searchFrame) instanceof BookShelfActivity);
    }

    @Test
    public void shelvedBookShowsAndIsRemoved() throws Exception {
        // Inserted before the frame starts, so the shelf finds the book on its first load.
        DBUtils.getIntstance(app).bookShelfDelegate.insertBook(book("1001", "青石镇旧事"));
        FrameActivity frame = start(new Intent(app, FrameActivity.class));
        ShelfBookItemView item = waitForBook(frame, "青石镇旧事", true);
        ImageView cover = item.findViewById(R.id.img_book_cover);
        // The cover loads off the main thread; this polls up to 100 times, 50 ms apart (about 5
        // seconds), idling the main looper each round so the posted result reaches the ImageView.
        for (int i = 0; i < 100 && !(cover.getDrawable() instanceof RecyclingBitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cover.getDrawable() instanceof RecyclingBitmapDrawable);

        // A long click opens the book's action dialog; delete-book removes only the shelf entry,
        // and the follow-up alert is confirmed with its neutral button.
        item.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Waits until no visible item bears the name, then checks that the database row is gone as
        // well.
        waitForBook(frame, "青石镇旧事", false);
        assertNull(DBUtils.getIntstance(app).bookShelfDelegate.getBook("1001"));
    }

    @Test
    public void removeWithFilesDeletesTheBookDirectory() throws Exception {
        DBUtils.getIntstance(app).bookShelfDelegate.insertBook(book("1002", "星河尽头的灯塔"));
        // Book files live under BOOK_PATH in a directory named by the book id; one file is made
        // inside, so removal must take a non-empty directory.
        File dir = new File(GlobalConstants.BOOK_PATH + "/1002");
        dir.mkdirs();
        // createNewFile returns false when the file already exists, so the assertion requires it
        // to be created here.
        assertTrue(new File(dir, "100201").createNewFile());
        FrameActivity frame = start(new Intent(app, FrameActivity.class));

        waitForBook(frame, "星河尽头的灯塔", true).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_file).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        waitForBook(frame, "星河尽头的灯塔", false);
        assertFalse(dir.exists());
    }

    @Test
    public void bookAddedWhileTheStoreShowsComesFirstOnTheShelf() throws Exception {
        DBUtils.getIntstance(app).bookShelfDelegate.insertBook(book("1001", "青石镇旧事"));
        FrameActivity frame = start(new Intent(app, FrameActivity.class));
        waitForBook(frame, "青石镇旧事", true);
        ViewGroup tabs = frame.findViewById(android.R.id.tabs);
        // Child 1 is the store tab; idling lets the switch finish before the broadcast.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The message carries the ShelfBook as its object and has no target; it goes to
        // MessageCenter.broadcast rather than to a handler.
        MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_ADD_SHELF, book("1002", "星河尽头的灯塔")));
        shadowOf(Looper.getMainLooper()).idle();
        // as Android's TabHost does, the hidden shelf stays attached and its list takes the change
        assertTrue(frame.getLocalActivityManager().getActivity("BookShelfActivity")
                .findViewById(R.id.content_list_view).isAttachedToWindow());
        // Back on the shelf, the first visible item in view-tree order must be the new book, ahead
        // of the one shelved before it.
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ShelfBookItemView> shown = shownBooks(frame.getWindow().getDecorView(), new ArrayList<ShelfBookItemView>());
        assertEquals("星河尽头的灯塔", ((TextView) shown.get(0).findViewById(R.id.txt_book_name)).getText());
    }

    private static ShelfBook book(String id, String name) {
        ShelfBook book = new ShelfBook();
        book.setBookId(id);
        book.setBookName(name);
        return book;
    }

    /**
     * setup drives the activity through create, start, resume and visible; idling then runs work
     * the frame posted while starting.
     */
    private static FrameActivity start(Intent intent) {
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    private static android.app.Activity currentTab(FrameActivity frame) {
        return frame.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Polls up to 200 rounds 50 ms apart (about 10 seconds) until the named book's presence
     * matches shown. If several items bear the name, the last in tree order is returned; when
     * waiting for absence the result is null. On timeout it throws an AssertionError naming the
     * book.
     */
    private static ShelfBookItemView waitForBook(FrameActivity frame, String name, boolean shown) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShelfBookItemView found = null;
            for (ShelfBookItemView v : shownBooks(frame.getWindow().getDecorView(), new ArrayList<ShelfBookItemView>())) {
                if (name.equals(((TextView) v.findViewById(R.id.txt_book_name)).getText().toString())) {
                    found = v;
                }
            }
            if ((found != null) == shown) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + (shown ? " not shown" : " still shown"));
    }

    /**
     * Depth-first walk that adds each visible ShelfBookItemView without searching inside it. Only
     * the item's own visibility is checked, not its ancestors', and a hidden item that is a
     * ViewGroup is searched like any other group.
     */
    private static List<ShelfBookItemView> shownBooks(View v, List<ShelfBookItemView> found) {
        if (v instanceof ShelfBookItemView && v.getVisibility() == View.VISIBLE) {
            found.add((ShelfBookItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownBooks(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }
}
