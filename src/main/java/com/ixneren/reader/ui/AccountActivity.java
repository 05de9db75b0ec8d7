/*
 * Shows the reader's account screen, switching on every resume between a login form and an account
 * panel depending on whether AccountUtils reports a login. The login form fills in saved
 * credentials and starts LoginAsyncTask or FastRegAsyncTask. A successful login swaps in the
 * account panel, whose entries open other activities, check for and download an update, or open a
 * two-page avatar picker. An avatar choice is sent to the server by SetHeadBgTask and, on success,
 * stored in AccountUtils and in the SAVED_USER_INFO preferences that onCreate reads back. While
 * the panel is shown, mHandler is registered with MessageCenter so offer-count broadcasts keep the
 * badge and marquee current; logout and onDestroy unregister it.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.AlwaysMarqueeTextView;
import com.ixneren.reader.ui.view.CircularImage;
import com.ixneren.reader.ui.view.CustomIndicator;
import com.ixneren.reader.ui.view.EmailAutoCompleteTextView;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.Util;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each network step runs in an inner AsyncTask that shows a ProgressDialog built on this activity
 * and updates this activity's views from onPostExecute on the main thread.
 */
public class AccountActivity extends AnalyticsSupportedActivity {

    /**
     * Shows the avatar picked by an index into headBgResourceList; initAccountData sets it, and
     * setHeadBg sets it again after a successful change.
     */
    private CircularImage headImageView;
    /**
     * Scrolls the first entry of AccountUtils.YouHuiData; it is hidden whenever that list is
     * empty.
     */
    private AlwaysMarqueeTextView mMarqueeTextView;

    private TextView txtBalance;

    /**
     * Unread offer badge: hidden at 0, the plain number from 1 to 99, and ".." above 99.
     */
    private TextView txtNewMsg;

    private TextView txtUserName;
    private View vCharge;

    private View vModify;
    private View vPayed;
    private View vCheckUpdate;
    private View vChargeRecord;
    private View vYouHui;
    private View vHelp;

    private View vAbout;
    private View btnLogout;
    /**
     * The indicator and mPager are replaced each time the avatar dialog opens; the page listener
     * reads whichever indicator was set last.
     */
    private CustomIndicator indicator;
    private ViewPager mPager;

    /**
     * This handler receives MessageCenter broadcasts; MSG_YOUHUI_MSG_COUNT refreshes the offer badge
     * and the marquee.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 优惠消息更新
                case MessageCenter.MSG_YOUHUI_MSG_COUNT:
                    // Example: a count of 0 hides the badge, 5 shows "5", and 150 shows ".."
                    // because the text would not fit.
                    txtNewMsg.setVisibility(sssp.getYouHuiMessageCount() > 0 ? View.VISIBLE
                            : View.GONE);
                    txtNewMsg.setText(sssp.getYouHuiMessageCount() > 99 ? ".."
                            : "" + sssp.getYouHuiMessageCount());

                    // Only the first offer in the list is shown; the rest are reachable through
                    // YouHuiActionListActivity.
                    if (AccountUtils.YouHuiData.isEmpty()) {
                        mMarqueeTextView.setVisibility(View.GONE);
                    } else {
                        // Html.fromHtml turns the font tags into colour spans: a red label, then
                        // the offer text and its date range in white.
                        String strContent = "<font color=\"#FF0000\">最新优惠：</font><font color=\"#FFFFFF\">"
                                + AccountUtils.YouHuiData.get(0).getContent()
                                + " 有效期:"
                                + AccountUtils.YouHuiData.get(0).getStartDate()
                                + "至"
                                + AccountUtils.YouHuiData.get(0).getEndDate()
                                + "</font>";
                        mMarqueeTextView
                                .setText(Html.fromHtml(strContent));
                        mMarqueeTextView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Created in onCreate, so it is set before onResume builds any view that reads the offer
     * count.
     */
    SystemSettingSharedPreferencesUtils sssp;

    // 可选头像
    private static final int[] headBgResourceList = new int[] {
            R.drawable.nan1, R.drawable.nan2, R.drawable.nan3, R.drawable.nan4,
            R.drawable.nan5, R.drawable.nan6, R.drawable.nan7, R.drawable.nan8,
            R.drawable.nan9, R.drawable.nv1, R.drawable.nv2, R.drawable.nv3,
            R.drawable.nv4, R.drawable.nv5, R.drawable.nv6, R.drawable.nv7,
            R.drawable.nv8, R.drawable.nv9,

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sssp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
        SharedPreferences sp = getSharedPreferences(
                AccountUtils.SAVED_USER_INFO, MODE_PRIVATE);
        // Loads the saved avatar index (default 0) into AccountUtils before onResume draws the
        // panel, so the panel and the picker both start on the stored choice.
        final int headIndex = sp.getInt("head_bg", 0);
        AccountUtils.setHeadBg(headIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends one analytics event each time the screen comes to the front.
        MobclickAgent.onEvent(this, "zhanghu");

        // Runs on every resume, so the layout is rebuilt and every listener is attached again; a
        // login-state change made while another activity was in front is picked up on return.
        initView();
    }

    private void initView() {
        // The login check alone decides which of the two layouts is installed.
        if (!AccountUtils.isLogined()) {
            // 显示登录界面
            showLoginView();
        } else {
            // 显示用户信息管理界面
            showAccountInfoView();
        }
    }

    /**
     * Must run after setContentView(R.layout.account_info_layout), because every lookup here
     * targets that layout; it also registers mHandler with MessageCenter for offer-count
     * broadcasts.
     */
    private void initAccountInfoView() {
        MessageCenter.addNewObserver(mHandler);
        this.txtNewMsg = (TextView) findViewById(R.id.new_flag);
        txtNewMsg.setVisibility(sssp.getYouHuiMessageCount() > 0 ? View.VISIBLE
                : View.GONE);
        // Same badge rule as the MSG_YOUHUI_MSG_COUNT branch of mHandler, applied once at setup.
        txtNewMsg.setText(sssp.getYouHuiMessageCount() > 99 ? ".." : "" + sssp.getYouHuiMessageCount());
        this.headImageView = (CircularImage) findViewById(R.id.cover_user_photo);
        this.txtUserName = (TextView) findViewById(R.id.user_id);
        this.txtBalance = (TextView) findViewById(R.id.user_balance);
        this.vCharge = findViewById(R.id.v_charge);
        vCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        ChargeTypeActivity.class);
                startActivity(intent);
            }
        });

        // 头像事件
        this.findViewById(R.id.v_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom avatar picker; the choice is saved only after the server
                // accepts it.
                showSelectHeadDialog();
            }
        });
        // 修改信息
        this.vModify = findViewById(R.id.v_modify_usr_info);
        vModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        UserRegisterActivity.class);
                // The MODIFY_USER_INFO extra is what separates this launch from the plain
                // registration started by the login form's register button.
                intent.putExtra(AccountUtils.MODIFY_USER_INFO, true);
                startActivity(intent);
            }

        });

        this.vPayed = findViewById(R.id.v_payed);
        vPayed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        PayedActivity.class);
                startActivity(intent);
            }

        });

        this.vCharge = findViewById(R.id.v_charge);
        vCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        ChargeTypeActivity.class);
                startActivity(intent);
            }

        });

        this.vCheckUpdate = findViewById(R.id.v_check_new_version);
        vCheckUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The string argument is ignored; doInBackground reads nothing from params.
                new CheckUpdateTask().execute("");
            }

        });

        this.vChargeRecord = findViewById(R.id.v_charge_records);
        vChargeRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        ChargeRecordActivity.class);
                startActivity(intent);
            }

        });

        this.vYouHui = findViewById(R.id.v_youhui_action);
        vYouHui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zeroes the stored count before broadcasting, so every registered handler, this
                // one included, sees 0 and hides the badge.
                sssp.setYouHuiMessageCount(0);
                MessageCenter.broadcast(Message.obtain(null,
                        MessageCenter.MSG_YOUHUI_MSG_COUNT));
                Intent intent = new Intent(AccountActivity.this,
                        YouHuiActionListActivity.class);
                startActivity(intent);
            }

        });

        vHelp = findViewById(R.id.v_help);
        vHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        HelpActivity.class);
                startActivity(intent);
            }
        });

        vAbout = findViewById(R.id.v_about);
        vAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        AboutActivity.class);
                startActivity(intent);
            }
        });

        btnLogout = findViewById(R.id.v_exit);
        this.btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After logout, initView re-checks the login state and installs the login layout.
                AccountUtils.logout();
                Toast.makeText(AccountActivity.this, "退出成功!",
                        Toast.LENGTH_SHORT).show();
                initView();

                // Unregisters after the switch, because the login layout has no badge or marquee
                // for mHandler to update.
                MessageCenter.removeObserver(mHandler);
            }
        });

        // The marquee setup below mirrors mHandler so the text is already correct before the first
        // broadcast arrives.
        this.mMarqueeTextView = (AlwaysMarqueeTextView) this
                .findViewById(R.id.txt_marquee_info);

        // This mirrors the MSG_YOUHUI_MSG_COUNT branch of mHandler so the marquee is already correct before the
        // first broadcast arrives.
        if (AccountUtils.YouHuiData.isEmpty()) {
            mMarqueeTextView.setVisibility(View.GONE);
        } else {
            String strContent = "<font color=\"#FF0000\">最新优惠：</font><font color=\"#FFFFFF\">"
                    + AccountUtils.YouHuiData.get(0).getContent()
                    + " 有效期:"
                    + AccountUtils.YouHuiData.get(0).getStartDate()
                    + "至"
                    + AccountUtils.YouHuiData.get(0).getEndDate()
                    + "</font>";
            mMarqueeTextView
                    .setText(Html
                            .fromHtml(strContent));

            mMarqueeTextView.setVisibility(View.VISIBLE);
        }

        this.mMarqueeTextView.requestFocus();
        // Opens the same offer list as vYouHui, but unlike that entry it leaves the unread count
        // unchanged.
        this.mMarqueeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        YouHuiActionListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers the case where the activity ends without a logout while the account panel is
        // still registered.
        MessageCenter.removeObserver(mHandler);
    }

    /**
     * Needs txtUserName, txtBalance and headImageView from initAccountInfoView;
     * RrefreshAccountInfoAsyncTask calls it again after a refreshed login to redraw the name,
     * balance and avatar.
     */
    public void initAccountData() {
        this.txtUserName.setText(AccountUtils.getUserName());
        // The balance is shown between a white label and a white unit, with the amount itself in a
        // light tan colour.
        String strBlance = "<font color=\"#FFFFFF\">帐户余额：</font><font color=\"#F3D6AC\">"
                + AccountUtils.getAmount()
                + "</font><font color=\"#FFFFFF\">铜币</font>";
        this.txtBalance.setText(Html.fromHtml(strBlance));

        // The modulo keeps any stored index inside the 18-entry list: 20 maps to 2 (nan3), and a
        // negative value such as -3 gives -3 in Java, which the next line replaces with 0.
        int id = AccountUtils.getHeadBg() % headBgResourceList.length;
        this.headImageView.setImageResource(headBgResourceList[id < 0 ? 0 : id]);
    }

    /**
     * The order matters: the layout first, then the view lookups, then the data that fills those
     * views, and last the optional background refresh.
     */
    private void showAccountInfoView() {
        // 界面
        setContentView(R.layout.account_info_layout);
        initAccountInfoView();
        // 数据
        initAccountData();

        // 刷新登录接口
        if (AccountUtils.isNeedRefresh()
                && AndroidUtils.isOnline(getApplicationContext())) {
            // The flag is cleared before the task starts, so later resumes do not launch a second
            // refresh while one is running or after it has finished.
            AccountUtils.setNeedRefresh(false);
            new RrefreshAccountInfoAsyncTask().execute("");
        }
    }

    /**
     * userInfo holds the new account name at index 0 and the password at index 1, as produced by
     * FastRegAsyncTask.
     */
    private void showFastRegInfo(final String[] userInfo) {
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    // Logs straight in with the generated credentials, which on success switches
                    // this activity to the account panel.
                    new LoginAsyncTask(userInfo[0], userInfo[1])
                            .execute("");
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    // Cancelling closes the whole activity, leaving the new account unused until
                    // the user logs in later.
                    finish();
                }
            }
        };
        // setCancelable(false) means the dialog can only be closed through its two buttons, so one
        // of the two branches above always runs.
        new AlertDialog.Builder(this).setMessage(
                "\t注册成功\n" + "\t您的初始账户信息如下:\n" + "\t账号:" + userInfo[0] + "\n" + "\t密码:"
                        + userInfo[1] + "\n" + "\t登录后请自行修改账户信息.").setTitle("温馨提示：")
                .setPositiveButton("登录", l).setNegativeButton("取消", l)
                .setCancelable(false).show();
    }

    private void showLoginView() {
        setContentView(R.layout.account_login_layout);
        // This local txtUserName is the login field; it hides the account panel field of the same
        // name inside this method.
        final EmailAutoCompleteTextView txtUserName = (EmailAutoCompleteTextView) findViewById(R.id.txt_username);
        final TextView txtPwd = (TextView) findViewById(R.id.txt_pwd);

        // Prefills both fields from the SAVED_USER_INFO preferences; a missing key returns null
        // and leaves the field empty.
        SharedPreferences sp = getSharedPreferences(AccountUtils.SAVED_USER_INFO, MODE_PRIVATE);
        String savedName = sp.getString("name", null);
        if (savedName != null)
            txtUserName.setText(savedName);

        String savedPwd = sp.getString("password", null);
        if (savedPwd != null)
            txtPwd.setText(savedPwd);

        TextView vForgetPwd = (TextView) findViewById(R.id.get_pass_txt);
        vForgetPwd.setText(Html.fromHtml("<u>忘记账号或密码</u>"));
        vForgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        ForgetPwdActivity.class);
                startActivity(intent);
            }

        });

        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this,
                        UserRegisterActivity.class);
                startActivity(intent);
            }
        });

        Button btnFastRegister = (Button) findViewById(R.id.btn_fast_register);
        btnFastRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new FastRegAsyncTask().execute("");

            }
        });

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are required; an empty one stops the attempt with a toast and no
                // network call.
                if (txtUserName.getText().toString().equals("")
                        || txtPwd.getText().toString().equals("")) {
                    Toast.makeText(AccountActivity.this, "提交内容不能为空！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the progress dialog and the result toast are not
                    // covered.
                    imm.hideSoftInputFromWindow(txtPwd.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The entered text is captured now, so edits made while the task runs do not
                    // change the attempt.
                    new LoginAsyncTask(txtUserName.getText().toString(),
                            txtPwd.getText().toString()).execute("");

                }
            }
        });
    }

    /**
     * Runs on the check-update entry: it compares the installed versionCode with the server's
     * VersionInfo and either offers DownloadUpdateTask or reports that the app is up to date.
     */
    class CheckUpdateTask extends AsyncTask<String, String, Boolean> {

        private VersionInfo versionInfo = null;

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AccountActivity.this);
            pd.setTitle("提示");
            pd.setMessage("正在检测更新..");
            // Touching outside only closes the dialog; the task keeps running and still shows its
            // result afterwards.
            pd.setCanceledOnTouchOutside(true);
            pd.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // When offline the task returns false at once, and onPostExecute shows the same "up to
            // date" toast it uses for a current version.
            boolean isOnline = AndroidUtils.isOnline(AccountActivity.this);
            if (!isOnline) {
                return false;
            } else if (isOnline) {
                // Falls back to 1 if the package lookup fails, so almost any server version then
                // counts as newer.
                int versionCode = 1;
                try {
                    versionCode = getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                try {
                    // A failed fetch leaves versionInfo null, and the method returns false below.
                    versionInfo = new ContentService(getApplicationContext())
                            .getVersionInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (versionInfo != null) {
                    // Example: installed versionCode 12 against server 13 gives true; 13 against
                    // 13 gives false.
                    return versionCode < versionInfo.versionCode ? true : false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A cancelled task shows nothing, not even the "up to date" toast.
            if (isCancelled())
                return;

            try {
                // Errors from dismissing are swallowed, so the result is still shown.
                pd.dismiss();
            } catch (Exception e) {
            }
            if (result) {
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            // The download is only started when Util.sdcardReady passes, because
                            // the APK is written under GlobalConstants.CACHE_PATH.
                            if (!Util.sdcardReady(AccountActivity.this)) {
                                Toast.makeText(getApplicationContext(),
                                        "无法检测到手机扩展卡，这会导致程序部分功能无法使用",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // 下载新的应用
                                new DownloadUpdateTask(AccountActivity.this)
                                        .execute();
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                };
                String strTip = "检测到有新版本，建议您立即更新!";
                TextView txtView = new TextView(AccountActivity.this);
                txtView.setText(Html.fromHtml(strTip));
                txtView.setTextSize(16);
                txtView.setTextColor(Color.WHITE);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                txtView.setLayoutParams(lp);
                txtView.setGravity(Gravity.CENTER);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        AccountActivity.this);
                dialogBuilder.setView(txtView);
                dialogBuilder.setPositiveButton("立即更新", l);

                // A type of 1 or less adds a "later" button; with a larger type only the update
                // button is offered.
                if (versionInfo.type <= 1)
                    dialogBuilder.setNegativeButton("以后再说", l);

                dialogBuilder.setTitle("自动更新");
                dialogBuilder.show();
            } else {
                Toast.makeText(AccountActivity.this, "已是最新版本！",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Downloads the update APK to a fixed cache file, keeps it only if its package name and
     * signatures match the installed app, then hands it to the system installer.
     */
    private class DownloadUpdateTask extends AsyncTask<String, String, Boolean> {

        private Context mContext;
        private ProgressDialog pd;

        /**
         * mContext is used to start the installer and to show the failure toast.
         */
        public DownloadUpdateTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AccountActivity.this);
            pd.setTitle("提示");
            pd.setMessage("正在准备下载..");
            pd.setCanceledOnTouchOutside(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled())
                return;

            try {
                pd.dismiss();
            } catch (Exception e) {
            }

            if (result) {
                Intent intent = new Intent();
                // NEW_TASK lets the installer be started from the stored context regardless of the
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // This path must stay identical to the one doInBackground writes, since nothing
                // else passes the file along.
                File file = new File(GlobalConstants.CACHE_PATH + "/"
                        + UrlManager.CNID + ".apk");
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext,
                        "下载新版本失败,请检查网络及手机扩展卡是否正常。", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Progress strings go to onProgressUpdate, which writes them into the dialog on the
            // main thread.
            publishProgress("正在下载.. 进度0%");
            String apkUrl = UrlManager.getUpdateUrl();
            boolean bRet = false;
            try {
                URL myURL = new URL(apkUrl);
                URLConnection conn = myURL.openConnection();
                // Five-second limits for both connecting and each read; a timeout surfaces as an
                // IOException, so the task returns false.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                conn.connect();
                InputStream input = conn.getInputStream();
                // URLConnection reports -1 when the server sends no length, and percentages are
                // published only when the total is positive.
                long totalSize = conn.getContentLength();
                long downloadSize = 0;

                File cacheDir = new File(GlobalConstants.CACHE_PATH + "/");
                if (!cacheDir.exists())
                    cacheDir.mkdirs();


                File destFile = new File(GlobalConstants.CACHE_PATH + "/"
                        + UrlManager.CNID + ".apk");
                // A file left from an earlier download is removed, so the installer never sees a
                // mix of old and new bytes.
                if (destFile.exists())
                    destFile.delete();

                destFile.createNewFile();

                FileOutputStream dos = new FileOutputStream(destFile);

                // Reads in 100 KB chunks; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[1024 * 100];
                int len = 0;
                while (true) {
                    len = input.read(buffer);
                    downloadSize += len;
                    if (len < 0)
                        break;
                    dos.write(buffer, 0, len);
                    // Example: 512000 bytes read of 1024000 gives (512000*100)/1024000 = 50, shown
                    // as "进度50%".
                    int progress = (int) ((downloadSize * 100) / totalSize);
                    if (totalSize > 0)
                        publishProgress("正在下载.. 进度" + progress + "%");
                }
                dos.flush();
                dos.close();
                input.close();
                // The file is kept only if its signatures match the installed app's; otherwise it
                // is deleted and the task reports failure.
                bRet = isSignedAsInstalledApp(destFile);
                if (!bRet)
                    destFile.delete();
            } catch (IOException e) {
                bRet = false;
                e.printStackTrace();
            } catch (Exception e) {
            }
            // This final message is published on success and failure alike, just before
            // onPostExecute replaces the dialog with the result.
            publishProgress("正在下载.. 进度100%");
            return bRet;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first string of each publishProgress call is shown.
            pd.setMessage(values[0]);
        }

        /**
         * Returns false if the archive cannot be parsed, carries no signatures, or names a
         * different package; otherwise it compares its signatures with those of the installed
         * package.
         */
        private boolean isSignedAsInstalledApp(File apk) {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(
                    apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName))
                return false;
            try {
                PackageInfo installed = pm.getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // Arrays.equals compares the arrays element by element, so the count and the order
                // of the signatures must both match.
                return Arrays.equals(installed.signatures, archive.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Logs in with the given credentials; on success it swaps to the account panel, otherwise it
     * shows the server's message or a default one.
     */
    public class LoginAsyncTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg;
        ProgressDialog pd = null;
        private String userName;
        private String strPwd;

        /**
         * The dialog is built here but only shown in onPreExecute; cancelling it does not stop the
         * login request.
         */
        private LoginAsyncTask(String userName, String pwd) {
            this.userName = userName;
            this.strPwd = pwd;
            pd = new ProgressDialog(AccountActivity.this);
            pd.setMessage("正在登录..");
        }

        @Override
        protected void onPreExecute() {
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                // A server-side refusal arrives as ErrorMsgException, whose message is kept for
                // the toast.
                bRet = AccountUtils.login(AccountActivity.this, userName,
                        strPwd);
            } catch (ErrorMsgException e) {
                errorMsg = e.getLocalizedMessage();
                bRet = false;
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }

            if (result) {
                Toast.makeText(AccountActivity.this, "登录成功", Toast.LENGTH_SHORT)
                        .show();
                showAccountInfoView();
            } else {
                // A null or empty server message is replaced with a generic wrong-credentials
                // hint.
                if (errorMsg == null || errorMsg.equals(""))
                    errorMsg = "登录失败,请仔细检查帐户与密码是否输入正确！";
                Toast.makeText(AccountActivity.this, errorMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This task runs fast registration; on success the result holds the new account name at index
     * 0, the password at index 1 and the uid at index 2; on failure it is {"1", error message}.
     */
    public class FastRegAsyncTask extends AsyncTask<String, String, String[]> {
        private String errorMsg;
        ProgressDialog pd = null;

        /**
         * The progress dialog is created with the task and shown in onPreExecute.
         */
        private FastRegAsyncTask() {
            pd = new ProgressDialog(AccountActivity.this);
            pd.setMessage("正在注册..");
        }

        @Override
        protected void onPreExecute() {
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The whole registration runs in AccountUtils.fastRegister; this task only shows
            // progress and routes the array it returns.
            return AccountUtils.fastRegister(AccountActivity.this);
        }

        @Override
        protected void onPostExecute(String[] result) {
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }
            // 注册成功
            if (result != null && result.length == 3) {
                Toast.makeText(AccountActivity.this, "注册成功", Toast.LENGTH_SHORT)
                        .show();
                // A three-element result is treated as success and goes to the dialog that offers
                // an immediate login.
                showFastRegInfo(result);
            }
            // 注册失败
            else {
                // Any other result is a failure, and its second element is used as the message.
                errorMsg = result != null ? result[1] : null;
                Toast.makeText(AccountActivity.this, errorMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in again in the background with the stored name and password to refresh the account
     * data after showAccountInfoView finds a refresh is needed.
     */
    private class RrefreshAccountInfoAsyncTask extends
            AsyncTask<String, String, Boolean> {
        private String errorMsg;
        ProgressDialog pd = null;

        private RrefreshAccountInfoAsyncTask() {
            pd = new ProgressDialog(AccountActivity.this);
            pd.setMessage("正在刷新账户信息...");
        }

        @Override
        protected void onPreExecute() {
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                // Uses the credentials AccountUtils already holds, so the user is not asked for
                // them again.
                bRet = AccountUtils.login(AccountActivity.this,
                        AccountUtils.getUserName(), AccountUtils.getUserPwd());
            } catch (ErrorMsgException e) {
                errorMsg = e.getLocalizedMessage();
                bRet = false;
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }
            // On failure nothing is shown and the panel keeps the data it already displays.
            if (result) {
                initAccountData();
            }
        }
    }

    /**
     * The argument is an index into headBgResourceList, not a drawable id; it is stored in
     * AccountUtils and under "head_bg", which onCreate reads at the next start.
     */
    private void setHeadBg(int resId) {
        AccountUtils.setHeadBg(resId);
        SharedPreferences sp = getSharedPreferences(
                AccountUtils.SAVED_USER_INFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes back the value AccountUtils reports, so the stored index matches whatever
        // AccountUtils kept.
        editor.putInt("head_bg", AccountUtils.getHeadBg());
        editor.commit();

        // Same modulo mapping as initAccountData, so the picker and the panel show the same
        // drawable for a given index.
        int id = AccountUtils.getHeadBg() % headBgResourceList.length;
        this.headImageView.setImageResource(headBgResourceList[id < 0 ? 0 : id]);
    }

    /**
     * Sends the chosen avatar index to the server and applies it locally only after the server
     * accepts it.
     */
    private class SetHeadBgTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg;
        ProgressDialog pd = null;
        private int resId;

        private SetHeadBgTask(int id) {
            this.resId = id;
            pd = new ProgressDialog(AccountActivity.this);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(false) does not interrupt the request already in flight, but a
                    // cancelled AsyncTask skips onPostExecute, so the local avatar is left
                    // unchanged.
                    SetHeadBgTask.this.cancel(false);
                }
            });
            pd.setMessage("正在设置头像...");
        }

        @Override
        protected void onPreExecute() {
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                // The index is sent as a decimal string, e.g. 7 becomes "7".
                bRet = new ContentService(getApplicationContext())
                        .setHeadBg("" + resId);
            } catch (ErrorMsgException e) {
                errorMsg = e.getLocalizedMessage();
                bRet = false;
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }
            if (isCancelled())
                return;

            if (result) {
                // Only a confirmed change reaches local state and the preferences.
                setHeadBg(resId);
            } else {
                if (errorMsg == null || errorMsg.equals(""))
                    errorMsg = "设置失败！";
                Toast.makeText(AccountActivity.this, errorMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Serves the picker pages held in listViews, adding each page's own view to the pager and
     * removing it again.
     */
    private class HelpViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));// 删除页卡
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Always two pages once showSelectHeadDialog has filled the list.
            return listViews.size();// 返回页卡的数量
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 添加页卡
            // The page view is its own key, which is what isViewFromObject compares.
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return (view == obj);// 判断页卡对应的view是否可用
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        } // 页面恢复

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved or restored.
            return null;
        } // 页面保存

        @Override
        public void startUpdate(View container) {
        } // 开始更新页面
    }

    /**
     * Holds the picker's pages; showSelectHeadDialog clears and refills it each time the dialog
     * opens.
     */
    private List<View> listViews = new ArrayList<>();

    /**
     * The icon that is highlighted now, so the next tap can clear its background before
     * highlighting the new one.
     */
    View rsView = null;

    /**
     * Builds a two-page grid of the 18 avatars, marks the current one in red, and shows it in a
     * full-width dialog at the bottom of the screen.
     */
    private void showSelectHeadDialog() {
        // 界面
        View contentView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.set_head_layout, null);
        mPager = (ViewPager) contentView.findViewById(R.id.pager);
        indicator = (CustomIndicator) contentView.findViewById(R.id.indicator);

        // Clears the state from the last opening, so the highlight and the pages reflect only this
        // dialog.
        rsView = null;
        listViews.clear();

        int resId = 0;
        LinearLayout pageView = (LinearLayout) LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.select_head_bg_layout,
                null);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the avatar index set in the loops below.
                int resId = (Integer) v.getTag();
                if (rsView != null) {
                    // 0xFFFFFF as an int has alpha 0, so the old highlight becomes fully
                    // transparent rather than white.
                    rsView.setBackgroundColor(0xFFFFFF);
                }
                v.setBackgroundColor(Color.RED);
                v.invalidate();
                rsView = v;

                // The highlight moves at once, before the server answers; if SetHeadBgTask fails
                // it shows a toast but leaves the highlight on the tapped icon.
                new SetHeadBgTask(resId).execute("");
            }
        };

        // Two pages of nine icons each take resId from 0 to 17, which covers all 18 entries of
        // headBgResourceList; the loop adds i to R.id.v_head_1, so the nine image ids in
        // select_head_bg_layout (v_head_1..v_head_9) must be consecutive integers.
        for (int i = 0; i < 9; i++, resId++) {
            ImageView headView = (ImageView) pageView.findViewById(R.id.v_head_1 + i);
            headView.setOnClickListener(l);
            headView.setTag(resId);
            headView.setImageResource(headBgResourceList[resId]);
            // Marks the icon whose index equals the stored avatar, so the dialog opens on the
            // current choice.
            if (resId == AccountUtils.getHeadBg()) {
                headView.setBackgroundColor(Color.RED);
                rsView = headView;
            } else
                headView.setBackgroundColor(0xFFFFFF);
        }

        listViews.add(pageView);

        // A fresh inflation gives the second page its own nine ImageViews with the same ids.
        pageView = (LinearLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.select_head_bg_layout, null);

        // resId continues from 9, so this page covers indices 9 to 17.
        for (int i = 0; i < 9; i++, resId++) {
            ImageView headView = (ImageView) pageView.findViewById(R.id.v_head_1 + i);
            headView.setTag(resId);
            headView.setOnClickListener(l);
            headView.setImageResource(headBgResourceList[resId]);
            if (resId == AccountUtils.getHeadBg()) {
                headView.setBackgroundColor(Color.RED);
                rsView = headView;
            } else
                headView.setBackgroundColor(0xFFFFFF);
        }

        listViews.add(pageView);

        mPager.setAdapter(new HelpViewPagerAdapter());
        // The page listener keeps the dot indicator in step with the pager.
        mPager.setOnPageChangeListener(listener);

        // The dialog is built on the activity, not the application context, because a Dialog needs
        // an activity window token.
        final Dialog builder = new Dialog(this, R.style.dialog_noboder);
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(contentView);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

        Window window = builder.getWindow();

        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.head_style);
        // The width is the full screen width, taken from the deprecated Display.getWidth.
        lp.width = d.getWidth(); // 宽度为屏幕宽度
        // The height comes from a dimension resource, so the pager keeps a fixed height across
        // screens.
        lp.height = getResources().getDimensionPixelSize(
                R.dimen.head_vp_height);

        window.setAttributes(lp);
        builder.show();
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the indicator position within the page count, 0 or 1 here.
            indicator.setCurrentPosition(position % listViews.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Only calls the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
