package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeRecord;
import com.ixneren.readerapi.entity.ReadIntent;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static int seq;
    private Context ctx;

    @Before
    public void setUp() {
        StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
        AccountUtils.logout();
        // one offer fetcher, as in the app: earlier tests' Applications each started their own
        MessageCenter.clear();
        AccountUtils.destroy();
        AccountUtils.init();
    }

    @After
    public void tearDown() {
        AccountUtils.destroy();
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A new account through the app's own register path; logged in when asked. */
    private String newUser(boolean login) throws Exception {
        String name = "acct" + System.nanoTime() % 100000 + "_" + (++seq);
        assertEquals("0", AccountUtils.regModifyUser(ctx, name, "secret1", "a@b.example", "13800000000")[0]);
        if (login) {
            assertTrue(AccountUtils.login(ctx, name, "secret1"));
        }
        return name;
    }

    @Test
    public void loginChecksFieldsAndPassword() throws Exception {
        String name = newUser(false);
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(a, R.id.txt_username, "");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(toast("提交内容不能为空！"));

        type(a, R.id.txt_username, name);
        type(a, R.id.txt_pwd, "wrong11");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> toast("密码错误，请重新输入"));

        type(a, R.id.txt_pwd, "secret1");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> a.findViewById(R.id.user_id) != null);
        assertEquals(name, ((TextView) a.findViewById(R.id.user_id)).getText().toString());

        // the avatar picker: an icon of the first page is saved on the server and locally
        a.findViewById(R.id.v_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(4).performClick();
        waitFor(() -> a.getSharedPreferences(AccountUtils.SAVED_USER_INFO, 0).getInt("head_bg", 0) == 4);

        a.findViewById(R.id.v_check_new_version).performClick();
        waitFor(() -> toast("已是最新版本！"));

        // offers fetched in the background show as a badge and a marquee; the offers link resets
        // the badge
        MessageCenter.broadcast(Message.obtain(null, 1027));
        TextView badge = (TextView) a.findViewById(R.id.new_flag);
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertTrue(((TextView) a.findViewById(R.id.txt_marquee_info)).getText().toString().contains("江南烟雨录"));
        a.findViewById(R.id.v_youhui_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void fastRegisterThenLogout() throws Exception {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        a.findViewById(R.id.btn_fast_register).performClick();
        waitFor(() -> toast("注册成功"));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains("账号:" + AccountUtils.getUserName()));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast("登录成功"));

        String name = AccountUtils.getUserName();
        a.findViewById(R.id.v_exit).performClick();
        assertTrue(toast("退出成功!"));
        assertNotNull(a.findViewById(R.id.btn_login));

        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        assertEquals("账号:" + name, ((TextView) f.findViewById(R.id.txt_nicename)).getText().toString());
    }

    @Test
    public void registersNewUserBesideTheLastOne() throws Exception {
        String last = newUser(true);
        AccountUtils.logout();
        UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_register).performClick();
        assertTrue(toast("用户名不能为空"));

        String name = "书友 小林" + System.nanoTime() % 100000;
        // a password with the characters that join or end a query reaches the server whole
        String pwd = "s&c+r#2%";
        type(a, R.id.txt_username, name);
        type(a, R.id.txt_password, pwd);
        type(a, R.id.txt_password_confirm, pwd);
        type(a, R.id.txt_email, "reg@mail.example");
        type(a, R.id.txt_phone_number, "13900000000");
        a.findViewById(R.id.btn_register).performClick();
        waitFor(() -> name.equals(AccountUtils.getUserName()));
        assertTrue(AccountUtils.login(ctx, last, "secret1"));
        assertTrue(AccountUtils.login(ctx, name, pwd));

        // editing the profile: the form comes filled in after a fresh login
        Intent modify = new Intent().putExtra(AccountUtils.MODIFY_USER_INFO, true);
        UserRegisterActivity m = Robolectric.buildActivity(UserRegisterActivity.class, modify).setup().get();
        waitFor(() -> name.equals(((TextView) m.findViewById(R.id.txt_username)).getText().toString()));
        type(m, R.id.txt_email, "new@mail.example");
        m.findViewById(R.id.btn_register).performClick();
        waitFor(() -> toast("您的个人信息已经成功更新!") && m.isFinishing());
        assertEquals("new@mail.example", AccountUtils.getEmail());
    }

    @Test
    public void listsChargeRecordsAndOffers() throws Exception {
        StubServer.credit(newUser(true), 500);
        ChargeRecordActivity c = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
        ListView records = (ListView) c.findViewById(R.id.content_list_view);
        waitFor(() -> records.getAdapter().getCount() == 1);
        assertEquals("充值", ((ChargeRecord) records.getAdapter().getItem(0)).getChargeType());

        YouHuiActionListActivity list = Robolectric.buildActivity(YouHuiActionListActivity.class).setup().get();
        ListView offers = (ListView) list.findViewById(R.id.content_list_view);
        waitFor(() -> offers.getAdapter().getCount() == 2);
        offers.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        YouHuiActionDetailActivity d = Robolectric.buildActivity(YouHuiActionDetailActivity.class, open).setup().get();
        d.findViewById(R.id.v_delete).performClick();
        waitFor(d::isFinishing);
        assertTrue(toast("删除成功!"));
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals(1, offers.getAdapter().getCount());
    }

    @Test
    public void listsBoughtBooksAndTheirChapters() throws Exception {
        StubServer.credit(newUser(true), 100);
        assertTrue(AccountUtils.amountPay(ctx, "1001", 100103, 20));
        PayedActivity p = Robolectric.buildActivity(PayedActivity.class).setup().get();
        ListView books = (ListView) p.findViewById(R.id.content_list_view);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1);
        books.performItemClick(null, 0, 0);
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals("1001", detail.getStringExtra("bookId"));

        BookOrderDetailActivity o = Robolectric.buildActivity(BookOrderDetailActivity.class, detail).setup().get();
        ExpandableListView orders = (ExpandableListView) o.findViewById(R.id.list_content);
        waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 1);
        orders.performItemClick(null, 0, 0);
        waitFor(() -> orders.isGroupExpanded(0));
        assertEquals(2, orders.getExpandableListAdapter().getChildrenCount(0));
        orders.getExpandableListAdapter().getChildView(0, 1, true, null, orders).performClick();
        ReadIntent read = (ReadIntent) shadowOf(o).getNextStartedActivity().getSerializableExtra("ChapterIntent");
        assertEquals("100104", read.getChapterId());

        // the book's contents (two volumes, so volume rows at 0 and 4) mark the bought chapters
        PayedChapterActivity c = Robolectric.buildActivity(PayedChapterActivity.class, detail).setup().get();
        ListView contents = (ListView) c.findViewById(R.id.chaptercontent_chapterlist);
        waitFor(() -> contents.getAdapter() != null);
        assertFalse("已购买".equals(((Chapter) contents.getAdapter().getItem(2)).getDesc()));
        assertEquals("已购买", ((Chapter) contents.getAdapter().getItem(3)).getDesc());
        assertEquals("已购买", ((Chapter) contents.getAdapter().getItem(5)).getDesc());
    }

    @Test
    public void settingsSaveAndClearCache() throws Exception {
        SystemSettingActivity s = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        s.findViewById(R.id.system_isOpenWifi).performClick();
        assertEquals("yes", new SystemSettingSharedPreferencesUtils(ctx).readStr("isAllowWifi"));
        File cached = new File(GlobalConstants.CACHE_PATH, "x.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        s.findViewById(R.id.clearBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertTrue(toast("清除成功"));
    }

    @Test
    public void weChatResultToasts() throws Exception {
        Intent resp = new Intent().putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        Activity w = startWeChatCallback(resp);
        assertTrue(toast("分享成功") && w.isFinishing());
        Intent req = new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 3);
        w = startWeChatCallback(req);
        assertEquals(FrameActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    /** WeChat starts its callback from outside by name: <the app's package>.wxapi.WXEntryActivity. */
    @SuppressWarnings("unchecked")
    private Activity startWeChatCallback(Intent intent) throws Exception {
        intent.setClassName(ctx.getPackageName(), ctx.getPackageName() + ".wxapi.WXEntryActivity");
        ActivityInfo info = ctx.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertTrue(info.exported);
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(info.targetActivity);
        return Robolectric.buildActivity(target, intent).setup().get();
    }
}
