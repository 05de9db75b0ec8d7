/*
 * Robolectric tests of buying chapters and topping up coins against the stub server, each with an
 * account newly made by fastRegister. The order screen is reached through
 * BuyBookActivity.LoadDataTask, just as the reader reaches it. The pay, charge-type, payment-step,
 * SMS and chapter-download screens are each built from the intent the previous screen started.
 * waitFor and nextStarted poll the main looper, and MessageCenter is cleared before and after each
 * test.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Order;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Application app;
    private String[] account;

    @Before
    public void setUp() {
        // Screens left by other test classes stay registered for pay messages too.
        MessageCenter.clear();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The returned array supplies the user name at index 0 and the password at index 1 to the
        // login and credit calls below.
        account = AccountUtils.fastRegister(app);
    }

    @After
    public void tearDown() {
        AccountUtils.destroy();
        // The screens of a test stay registered for pay messages; the next test must not reach them.
        MessageCenter.clear();
    }

    /**
     * Polls up to 200 rounds 50 ms apart, idling the main looper each round; the final assertTrue
     * calls the condition once more, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * getNextStartedActivity removes what it returns, so successive calls yield successive starts.
     * Each round idles and sleeps before looking, and after about 10 seconds assertNotNull fails
     * the test.
     */
    private static Intent nextStarted(Activity from) throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** The reader's paid-chapter page: LoadDataTask opens the order screen for chapter 100103 (10 coins). */
    private BuyBookActivity openOrder() throws Exception {
        // A bare Activity is the context LoadDataTask starts the order screen from, so its shadow
        // records that intent.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        Bookbase book = new Bookbase();
        book.setBookId("1001");
        book.setBookName("青石镇旧事");
        Chapter chapter = new Chapter();
        chapter.setId("100103");
        // The second argument is null; the task runs, and nextStarted waits for the order intent
        // it starts.
        new BuyBookActivity.LoadDataTask(reader, null, book, chapter).execute("");
        return Robolectric.buildActivity(BuyBookActivity.class, nextStarted(reader)).setup().get();
    }

    @Test
    public void shortBalanceOpensChargeTypes() throws Exception {
        BuyBookActivity buy = openOrder();
        // The new account's balance is short of the 10-coin price, so pay opens ChargeTypeActivity
        // with the order attached.
        buy.findViewById(R.id.btn_pay).performClick();
        Intent intent = shadowOf(buy).getNextStartedActivity();
        assertEquals(ChargeTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, ((Order) intent.getSerializableExtra("order_data")).needPayPrice);
        ChargeTypeActivity types = Robolectric.buildActivity(ChargeTypeActivity.class, intent).setup().get();
        final GridView grid = (GridView) types.findViewById(R.id.pay_mode_list);
        // Pay modes come from the server, and the grid stays empty until they arrive.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // Alipay, SMS and card; RDO needs a China Mobile SIM and SKY is switched off on the server.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void billingTopUpEndsUnpaid() throws Exception {
        // Top-up from the account screen: no order.
        ChargeTypeActivity types = Robolectric.buildActivity(ChargeTypeActivity.class).setup().get();
        final GridView grid = (GridView) types.findViewById(R.id.pay_mode_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        grid.performItemClick(null, 0, 0); // 支付宝
        Intent intent = shadowOf(types).getNextStartedActivity();
        assertNotNull(intent);
        // The payment step is built from the intent the first grid item started; clicking its
        // first mode ends in a failed payment and the step finishing.
        final AliChargeStep1Activity ali = Robolectric.buildActivity(AliChargeStep1Activity.class, intent).setup().get();
        ((GridView) ali.findViewById(R.id.pay_mode_list)).performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ali.isFinishing();
            }
        });
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // After a fresh login the balance must still be 0.
        assertTrue(AccountUtils.login(app, account[0], account[1]));
        assertEquals(0, AccountUtils.getAmount());
    }

    @Test
    public void smsTopUpHandsTheOrderToTheSmsApp() throws Exception {
        // the new account has no phone: the number typed is bound, then the order is made for it
        assertTrue(AccountUtils.login(app, account[0], account[1]));
        SMSChargeActivity sms = Robolectric.buildActivity(SMSChargeActivity.class).setup().get();
        ((TextView) sms.findViewById(R.id.txt_mobile)).setText("13800138000");
        // Chooses the 100-coin amount before sending.
        sms.findViewById(R.id.radio_btn_100).performClick();
        // The first send binds the typed number to the account, then starts the SMS app with the
        // order.
        sms.findViewById(R.id.btn_send).performClick();
        Intent first = nextStarted(sms);
        assertEquals("13800138000", AccountUtils.getTelNumber());
        // A second send with the now bound number makes a second order.
        sms.findViewById(R.id.btn_send).performClick();
        Intent second = nextStarted(sms);
        assertEquals(Intent.ACTION_SENDTO, first.getAction());
        assertEquals("smsto:1065800883090", first.getDataString());
        // 100 coins cost 2 yuan; each order has its own number.
        assertTrue(first.getStringExtra("sms_body").startsWith("20"));
        assertNotEquals(first.getStringExtra("sms_body"), second.getStringExtra("sms_body"));

        // another number than the bound one is refused
        ((TextView) sms.findViewById(R.id.txt_mobile)).setText("13900139000");
        // A different number is refused with a toast. The second send's intent was already taken
        // by nextStarted, so null here means nothing new was started.
        sms.findViewById(R.id.btn_send).performClick();
        assertEquals("当前手机号和你绑定的手机号不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertTrue(AccountUtils.login(app, account[0], account[1]));
        // The orders were only handed to the SMS app, so the balance stays 0.
        assertEquals(0, AccountUtils.getAmount());
    }

    @Test
    public void downloadSelectedChapters() throws Exception {
        // Earlier downloads of this book are removed, so the hasDownload checks below reflect this
        // test alone.
        FileUtils.deletfDirectory(GlobalConstants.BOOK_PATH + "/1006");
        // Exactly the price of the two 8-coin chapters: 8 + 8 = 16.
        StubServer.credit(account[0], 16);
        Bookbase book = new Bookbase();
        book.setBookId("1006");
        book.setBookName("雾城来信");
        // The book is passed both as an id and as a serialized Bookbase.
        Intent start = new Intent(app, ChapterDownloadActivity.class).putExtra("bookId", "1006").putExtra("book", book);
        ChapterDownloadActivity download = Robolectric.buildActivity(ChapterDownloadActivity.class, start).setup().get();
        final ExpandableListView list = (ExpandableListView) download.findViewById(R.id.list_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        // 100601 is free; the two others cost 8 coins each.
        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).performClick();
        // Children 1 and 2 of the first group are selected, leaving the free child 0 unselected.
        list.getExpandableListAdapter().getChildView(0, 2, false, null, list).performClick();
        // The selection holds paid chapters, so the download screen starts the order screen.
        download.findViewById(R.id.btn_download).performClick();
        BuyBookActivity buy = Robolectric.buildActivity(BuyBookActivity.class, nextStarted(download)).setup().get();
        // The 16 coins cover the 16-coin order, so paying goes through without a charge screen.
        buy.findViewById(R.id.btn_pay).performClick();

        // After payment the download screen opens the reader at the first bought chapter.
        Intent read = nextStarted(download);
        assertEquals("100602", ((ReadIntent) read.getSerializableExtra("ChapterIntent")).getChapterId());
        // Downloads finish in the background after the reader has started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Chapter.hasDownload("1006", "100602") && Chapter.hasDownload("1006", "100603");
            }
        });
        // The free chapter was not selected, so it is not downloaded.
        assertTrue(!Chapter.hasDownload("1006", "100601"));
        ContentService cs = new ContentService(app);
        // Buying put the book on the shelf and recorded both paid chapters.
        assertNotNull(cs.getBook("1006"));
        assertEquals(2, cs.getBookPayedChapters("1006").size());
    }
}
