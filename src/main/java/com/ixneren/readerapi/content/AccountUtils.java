/*
 * Keeps the signed-in account as process-wide static state (name, password, email, telephone, uid,
 * balance, avatar index, login flag) together with a cache of paid books. It also offers blocking
 * server calls that register, log in, charge the balance and check purchases. The register and
 * login calls copy the resulting account fields into the SAVED_USER_INFO preferences, and
 * openLoginDialog reads them back to prefill its fields. The dialogs and the two AsyncTask classes
 * run those blocking calls off the UI thread and report the outcome with a toast or a callback.
 * init starts a background handler thread that marks the paid-book cache stale after a payment and
 * polls discount records every thirty minutes; destroy expects init to have run first, because it
 * uses the thread and handler that init created.
 */
package com.ixneren.readerapi.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixneren.reader.ui.AutoFinishedActivity;
import com.ixneren.reader.ui.UserRegisterActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.YouHuiActionRecord;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.DownloadBookTaskManager;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

/**
 * @ClassName: AccountUtils
 * @Description: 账户数据
 *
 */
public class AccountUtils {

    public static String MODIFY_USER_INFO = "MODIFY_USER_INFO";
    /**
     * Name of the private preferences file shared by fastRegister, regModifyUser, login and
     * openLoginDialog; the keys written are name, password, telephone, head_bg and uid.
     */
    public static String SAVED_USER_INFO = "SAVED_USER_INFO";

    private static String userName = "";
    private static String userPwd = "";
    private static String email = "";
    private static int amount = 0;
    /**
     * -1 stands for no account; it is the start value and logout puts it back.
     */
    private static int uid = -1;
    private static String telNumber = "";
    private static int headBg;
    /**
     * Starts true so the first check asks for a reload; the handler built in init sets it true
     * again whenever a payment-success message arrives.
     */
    private static boolean needRefresh = true;
    /**
     * Paid-book cache kept unique by book id in addPayedBooks, and emptied by setNeedRefresh(true)
     * and by logout.
     */
    private static Vector<IntroductionBook> books = new Vector<>();

    /**
     * Returns the cache field itself, so callers read and change the same vector that
     * addPayedBooks fills.
     */
    public static Vector<IntroductionBook> getPayedBooks() {
        return books;
    }

    public static void addPayedBooks(IntroductionBook mBook) {
        // Linear scan by book id: a book whose id is already cached is ignored, so adding the same
        // id twice leaves one entry.
        for(int i = 0; i < books.size(); i++) {
            if(books.elementAt(i).getBookId().equals(mBook.getBookId())) {
                return;
            }
        }

        books.add(mBook);
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    public static void setNeedRefresh(boolean needRefresh) {
        AccountUtils.needRefresh = needRefresh;
        // Marking the cache stale also empties it, so readers see an empty list until books are
        // added again; passing false leaves the cache as it is.
        if(needRefresh){
            books.clear();
        }
    }

    /**
     * Set by setLogin and fastRegister, cleared by logout.
     */
    private static boolean isLogin;

    public static String getTelNumber() {
        // A stored number ending with the server host suffix is reported as null, so callers such
        // as saveTelephoneNumber treat it as no number at all.
        if (telNumber!=null&&telNumber.endsWith("bookhost.example")){
            return null;
        }
        return telNumber;
    }

    /**
     * 获取我的书架头像
     *
     * @return
     */
    public static int getHeadBg() {
        return headBg;
    }

    /**
     * 设置我的书架头像
     *
     * @return
     */
    public static void setHeadBg(int id) {
        headBg = id;
    }

    /**
     * 设置我的书架头像
     *
     * @return
     */
    public static void setHeadBg(String id) {
        // Non-numeric input, null included, falls back to avatar 0: "3" gives 3, while "abc" gives
        // 0.
        try {
            headBg = Integer.parseInt(id);
        } catch (Exception ex) {
            headBg = 0;
        }
    }

    public static void setTelNumber(String tel) {
        telNumber = tel;
    }

    public static int getUid() {
        return uid;
    }

    public static void setUid(int id) {
        uid = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        AccountUtils.email = email;
    }

    public static int getAmount() {
        return amount;
    }

    public static void setAmount(int amount) {
        AccountUtils.amount = amount;
    }

    public static String getUserPwd() {
        return userPwd;
    }

    public static void setUserPwd(String userPwd) {
        AccountUtils.userPwd = userPwd;
    }

    public static void setLogin(boolean isLogin) {
        AccountUtils.isLogin = isLogin;
    }

    public static boolean isLogined() {
        return isLogin;
    }

    /**
     * @throws ErrorMsgException
     * @Function: AccountUtils.getSmsOrderInfo
     * @Description: 获取短信订购信息
     *
     * @param price
     * @param phone
     */
    public static String[] getSmsOrderInfo(Context mContext, String price,
                                           String phone) throws ErrorMsgException {
        // The package lookup failure below is only logged, so in that case the method returns null
        // instead of throwing.
        String[] nRet = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            String strChannelId = appInfo.metaData.getString("UMENG_CHANNEL");

            // The request carries the channel id from the app meta-data, the current uid, the
            // price as the key, and the phone number.
            String sendUrl = "http://user.bookhost.example/rest/cc/item?channelId="
                    + strChannelId + "&uid=" + getUid() + "&key=" + price
                    + "&mobile=" + phone;
            Log.v("getOrderMes", "sendMsg:" + sendUrl.length());
            String JStr = new ConnectUtil(mContext).get(sendUrl);
            nRet = JSONHandle.parseJSONGetOrderInfo(JStr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器不可用");
        } catch (SocketException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络超时");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * Sends the whole profile plus the device IMSI and IMEI; element 0 of the result is "0" on
     * success, and every failure caught here returns {"1", message}.
     */
    public static String[] regModifyUser(Context mContext, String userName,
                                         String password, String email, String telephone) {
        String[] result = null;
        try {
            String imsi = AndroidUtils.getImsi(mContext);
            String imei = AndroidUtils.getIMEI(mContext);
            String url = UrlManager.getModifyUserUrl(userName, password, email,
                    telephone, imsi, imei);
            String jstr = new ConnectUtil(mContext).get(url);
            result = JSONHandle.parseRegisterResponseMsg(jstr);

            // Memory and preferences change only on success; because the telephone is saved
            // through getTelNumber, a number with the host suffix is stored as null.
            if (result[0].equals("0")) {
                AccountUtils.setUserName(userName);
                AccountUtils.setUserPwd(password);
                AccountUtils.setEmail(email);
                AccountUtils.setTelNumber(telephone);

                SharedPreferences sp = mContext.getSharedPreferences(
                        SAVED_USER_INFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("name", AccountUtils.getUserName());
                ed.putString("password", AccountUtils.getUserPwd());
                ed.putString("telephone", AccountUtils.getTelNumber());
                ed.putInt("head_bg", AccountUtils.getHeadBg());
                // commit writes synchronously, which is acceptable because the method already
                // blocks on the network and so runs off the UI thread.
                ed.commit();
            }
        } catch (UnknownHostException e) {
            result = new String[]{"1", "网络错误、稍后重试"};
            e.printStackTrace();
        } catch (ErrorMsgException ex) {
            ex.printStackTrace();
            result = new String[]{"1", ex.getLocalizedMessage()};
        } catch (IOException e) {
            result = new String[]{"1", "网络错误、稍后重试"};
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            result = new String[]{"1", "网络错误、稍后重试"};
        }
        return result;
    }

    /**
     * @Function: AccountUtils.fastRegister
     * @Description: 快速注册
     *
     * @return String[]{userName, userPwd, uid}，失败时为 {"1", 错误信息}
     */
    public static String[] fastRegister(Context mContext) {
        // Registers from the device IMSI and IMEI alone, then logs the new account in and resets
        // the avatar to 0 before saving it.
        String[] result = null;
        try {
            String imsi = AndroidUtils.getImsi(mContext);
            String imei = AndroidUtils.getIMEI(mContext);
            String url = UrlManager.getFastRegister(imsi, imei);
            String jstr = new ConnectUtil(mContext).get(url);
            result = JSONHandle.parseFastRegisterResponseMsg(jstr);
            // On success the parsed array is {name, password, uid}, so index 2 must hold an
            // integer string; the same array is returned to the caller.
            AccountUtils.setUserName(result[0]);
            AccountUtils.setUserPwd(result[1]);
            AccountUtils.setUid(Integer.valueOf(result[2]));
            AccountUtils.setLogin(true);
            AccountUtils.setHeadBg(0);
            SharedPreferences sp = mContext.getSharedPreferences(
                    SAVED_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("name", AccountUtils.getUserName());
            ed.putString("password", AccountUtils.getUserPwd());
            ed.putInt("uid", AccountUtils.getUid());
            // No telephone entry is written here, so any telephone saved for an earlier account
            // stays in the preferences.
            ed.putInt("head_bg", 0);
            ed.commit();
        } catch (UnknownHostException e) {
            result = new String[]{"1", "网络错误、稍后重试"};
            e.printStackTrace();
        } catch (ErrorMsgException ex) {
            ex.printStackTrace();
            result = new String[]{"1", ex.getLocalizedMessage()};
        } catch (IOException e) {
            result = new String[]{"1", "网络错误、稍后重试"};
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            result = new String[]{"1", "网络错误、稍后重试"};
        }
        return result;
    }

    /**
     * @Function: AccountUtils.login
     * @Description: 登陆接口
     *
     * @return
     * @throws ErrorMsgException
     */
    public static boolean login(Context mContext, String strUserName,
                                String strPwd) throws ErrorMsgException {
        try {
            // Preferences are written from the static fields, not from strUserName and strPwd, and
            // they are written whether bRet is true or false.
            String sendUrl = UrlManager.getLogin(strUserName, strPwd);

            String JStr = new ConnectUtil(mContext)
                    .get(sendUrl);
            boolean bRet = JSONHandle.parseLoginResponseMsg(JStr);

            SharedPreferences sp = mContext.getSharedPreferences(
                    SAVED_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("name", AccountUtils.getUserName());
            ed.putString("password", AccountUtils.getUserPwd());
            ed.putString("telephone", AccountUtils.getTelNumber());
            ed.putInt("head_bg", AccountUtils.getHeadBg());
            ed.putInt("uid", AccountUtils.getUid());
            ed.commit();
            return bRet;
        } catch (JSONException e) {
            // Every failure reaches the caller as ErrorMsgException with a user-facing message,
            // which LoginAsyncTask shows in a toast.
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        }
    }

    /**
     * @throws ErrorMsgException
     * @Function: AccountUtils.amountPay
     * @Description: 余额支付
     *
     * @return
     */
    public static boolean amountPay(Context mContext, String bookid,
                                    int unionChapterId, int amount) throws ErrorMsgException {
        // Charges the balance for one chapter; for example bookid "12", chapter 5 and amount 30
        // end the request with "&bookId=12&chapterId=5&amount=30". It returns false when the
        // package lookup fails, since that exception is only logged.
        boolean bRet = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            String strChannelId = appInfo.metaData.getString("UMENG_CHANNEL");
            StringBuilder sendUrl = new StringBuilder(
                    "http://user.bookhost.example/rest/user/charge?channelId=")
                    .append(strChannelId).append("&uid=").append(getUid());
            sendUrl.append("&bookId=").append(bookid);
            sendUrl.append("&chapterId=").append(unionChapterId);
            sendUrl.append("&amount=").append(amount);
            String JStr = new ConnectUtil(mContext)
                    .get(sendUrl.toString());
            bRet = JSONHandle.parseAmountPayResponseMsg(JStr);
        } catch (JSONException e) {
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * @param mContext
     * @param bookid
     * @param amount
     * @return
     * @throws ErrorMsgException
     * @Fun AccountUtils.amountAdd
     * @Desc 向账户扣费接口提交请求，与 amountPay 相同
     */
    public static boolean amountAdd(Context mContext, String bookid,
                                    int unionChapterId, int amount) throws ErrorMsgException {
        // Builds exactly the same charge request and parses it with the same response parser as
        // amountPay, so both give the same result for the same arguments.
        boolean bRet = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            String strChannelId = appInfo.metaData.getString("UMENG_CHANNEL");
            StringBuilder sendUrl = new StringBuilder(
                    "http://user.bookhost.example/rest/user/charge?channelId=")
                    .append(strChannelId).append("&uid=").append(getUid());
            sendUrl.append("&bookId=").append(bookid);
            sendUrl.append("&chapterId=").append(unionChapterId);
            sendUrl.append("&amount=").append(amount);
            String JStr = new ConnectUtil(mContext)
                    .get(sendUrl.toString());
            bRet = JSONHandle.parseAmountPayResponseMsg(JStr);
        } catch (JSONException e) {
            throw new ErrorMsgException("网络错误、请稍后重试");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public static void logout() {
        // Only the login flag, the name, the uid and the book cache are reset; password, email,
        // telephone, balance, avatar, needRefresh and the saved preferences stay as they were, so
        // openLoginDialog still prefills the old credentials.
        AccountUtils.isLogin = false;
        AccountUtils.userName = "";
        // 退出后不再带旧账号的 uid，否则随后注册会改写旧账号
        AccountUtils.uid = -1;
        books.clear();
    }

    public static boolean saveTelephoneNumber(Context mContext, String telephone) {
        // Compares against getTelNumber, so a host-suffix number counts as unset and is always
        // sent again; an unchanged number returns true with no request.
        if (AccountUtils.getTelNumber() == null
                || !AccountUtils.getTelNumber().equals(telephone)) {

            // Runs the network call synchronously, so this method must not be called on the main
            // thread.
            String[] result = AccountUtils.regModifyUser(mContext,
                    AccountUtils.getUserName(), AccountUtils.getUserPwd(),
                    AccountUtils.getEmail(), telephone);
            // Any result other than "0", including the {"1", message} failure arrays, counts as
            // failure.
            if (!result[0].equals("0")) {
                return false;
            }
        }
        return true;
    }

    public static void showLoginDialog(final Context mContext) {
        // 创建对话框
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                        // 需要设置初始化字符，否则其内容为空
                .setMessage("亲，还没有登录哈。")
                .setIcon(android.R.drawable.stat_sys_warning)

                        // 设置确认按钮
                .setPositiveButton("登录",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                openLoginDialog(mContext);
                                dialog.dismiss();
                            }
                        })
                        // 设置取消按钮
                .setNegativeButton("注册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(mContext, UserRegisterActivity.class);
                                mContext.startActivity(intent);
                            }
                        })
                .create();// 创建
        // 显示对话框
        dialog.show();
    }

    public static void openLoginDialog(final Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog closes on an outside touch without logging in, which is the same as pressing
        // cancel.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_noboder);// 创建Dialog并设置样式主题
        dialog.setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.login_charger_act, null);
        final EditText name = (EditText) v.findViewById(R.id.txt_uername);
        final EditText pwd = (EditText) v.findViewById(R.id.txt_pwd);

        SharedPreferences sp = mContext.getSharedPreferences(SAVED_USER_INFO,
                Context.MODE_PRIVATE);
        // A null default leaves a field empty when no account has been saved yet.
        String i_uname = sp.getString("name", null);
        if (i_uname != null) {
            name.setText(i_uname);
        }
        String i_pwd = sp.getString("password", null);
        if (i_pwd != null) {
            pwd.setText(i_pwd);
        }

        Button login = (Button) v.findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissed before the task starts, so the task's progress dialog is the only one
                // on screen.
                dialog.dismiss();
                // The string passed to execute is ignored by doInBackground.
                new LoginAsyncTask(mContext, name.getText().toString(), pwd
                        .getText().toString()).execute("");
            }
        });

        Button cancle = (Button) v.findViewById(R.id.cancle);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Returns null when the device is offline, because no request is made then. Checked failures
     * are rethrown as they are, and any other exception is logged and also gives null.
     */
    public static List<Bookbase> getPayedBookList(Context context)
            throws UnknownHostException, IOException, JSONException,
            ErrorMsgException {
        List<Bookbase> Booklist = null;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String url = UrlManager.getPayedBooks();
            Log.v("getPayedBookList", "getPayedBookList url = " + url);
            if (AndroidUtils.isOnline(context)) {
                String JStr = new ConnectUtil(context).get(url);
                Booklist = JSONHandle.getJSONBookList(JStr);
            }
        } catch (ErrorMsgException | IOException | JSONException msg) {
            throw msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Booklist;
    }


    /**
     * The constructor is private, so only openLoginDialog in this class creates the task; the
     * progress dialog is built in the constructor, which therefore has to run on the UI thread.
     */
    public static class LoginAsyncTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog pd = null;
        private String userName;
        private String strPwd;
        private Context context;
        /**
         * Set in doInBackground on the worker thread and read in onPostExecute on the UI thread;
         * AsyncTask makes the write visible across that hand-off.
         */
        private String errorMsg;

        private LoginAsyncTask(Context context, String userName, String pwd) {
            this.context = context;
            this.userName = userName;
            this.strPwd = pwd;
            pd = new ProgressDialog(context);
            pd.setMessage("正在登录..");
        }

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                bRet = AccountUtils.login(context, userName, strPwd);
            } catch (ErrorMsgException e) {
                errorMsg = e.getLocalizedMessage();
                bRet = false;
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissal is guarded because it can fail once the hosting window is gone; pd is
            // nulled so it is never dismissed twice.
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception ex) {

            }
            if (result) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            } else {
                // A missing or empty server message is replaced with a generic wrong-credentials
                // text, so the toast is never blank.
                if (null == errorMsg || errorMsg.equals("")) {
                    errorMsg = "登录失败,请仔细检查帐户与密码是否输入正确！";
                }
                Toast.makeText(context, errorMsg,
                         Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Both methods run on the UI thread from onPostExecute, and any ErrorMsgException they throw
     * is caught and logged there.
     */
    public interface HasPayedCallBack {
        void hasPayed() throws ErrorMsgException;

        void notHasPayed() throws ErrorMsgException;
    }

    /**
     * Checks whether productId has been bought, first from the local download records and then
     * from the server, and passes the answer to the callback.
     */
    public static class hasPayedAsyncTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog pd = null;
        HasPayedCallBack callBack;
        private String errorMsg;
        private String productId;
        private Context mContext;

        public hasPayedAsyncTask(Context context, String productid, HasPayedCallBack callBack) {
            mContext = context;
            this.productId = productid;
            this.callBack = callBack;
            pd = new ProgressDialog(mContext);
            pd.setMessage("正在验证购买记录...");
        }

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            // 本地已有购买记录时不再请求服务器
            boolean record = DownloadBookTaskManager.getInstance(mContext).hasBuyBookRecord(productId);
            if (record) {
                bRet = true;
            } else {
                try {
                    String url = UrlManager.isPay(productId);
                    String jstr = new ConnectUtil(mContext).get(url);
                    Log.v("Has pay", jstr);
                    // If any request or parse step fails, bRet stays false, so the callback hears
                    // notHasPayed.
                    bRet = JSONHandle.IsHasPay(jstr);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ErrorMsgException e) {

                    errorMsg = e.getLocalizedMessage();
                    bRet = false;

                }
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

                // result is never null because doInBackground returns a boxed primitive; the
                // choice of callback follows only that boolean.
                if (result) {
                    callBack.hasPayed();
                } else {
                    callBack.notHasPayed();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds only the records fetched by the latest poll, because each poll clears the list before
     * filling it; it is written on the background handler thread.
     */
    public static List<YouHuiActionRecord> YouHuiData = new ArrayList<>();

    /**
     * Must run before destroy; the first poll is scheduled ten seconds after the thread starts.
     */
    public static void init() {
        bgThread = new HandlerThread("account_bg_thread");
        bgThread.start();
        // 后台线程：支付成功标记需刷新，MSG_UPADATE_YOUHUI_MSG 拉取优惠记录并每 30 分钟重复一次
        mHandler = new Handler(bgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AutoFinishedActivity.MSG_PAY_SUCCESS) {
                    AccountUtils.needRefresh = true;
                } else if (msg.what == MessageCenter.MSG_UPADATE_YOUHUI_MSG) {
                    YouHuiData.clear();
                    SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
                    try {
                        // Passes the saved creation date to the request; a failed request is
                        // logged and leaves the list empty for this round.
                        YouHuiData.addAll(new ContentService(GlobalApp.getInstance()).getYouHuiRecords(ssp.getYouHuiMessageCreateDate()));
                    } catch (ErrorMsgException e) {
                        e.printStackTrace();
                    }
                    if (!YouHuiData.isEmpty()) {
                        // The first record's generate date becomes the saved date that the next
                        // poll passes.
                        ssp.setYouHuiMessageCreate(YouHuiData.get(0).getGenerateDate());
                    }
                    // The saved count keeps growing across polls: a stored 3 plus 2 new records
                    // becomes 5.
                    ssp.setYouHuiMessageCount(ssp.getYouHuiMessageCount() + YouHuiData.size());
                    // Reschedules itself every 1800000 ms, that is 30 minutes, even when the fetch
                    // failed, so polling continues until destroy.
                    this.sendEmptyMessageDelayed(MessageCenter.MSG_UPADATE_YOUHUI_MSG,
                            1800000L);
                    MessageCenter.broadcast(Message.obtain(null,
                            MessageCenter.MSG_YOUHUI_MSG_COUNT));
                }
            }
        };
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MessageCenter.MSG_UPADATE_YOUHUI_MSG),
                10000L);
        // Registering the handler as an observer lets MSG_PAY_SUCCESS broadcasts reach it and set
        // needRefresh.
        MessageCenter.addNewObserver(mHandler);
    }

    private static HandlerThread bgThread = null;
    private static Handler mHandler = null;

    public static void destroy() {
        // The observer is removed first so no broadcast is routed to the handler after its looper
        // quits; quit also drops the pending poll message.
        MessageCenter.removeObserver(mHandler);
        bgThread.quit();
        bgThread = null;
        mHandler = null;
    }
}
