/*
 * Shows a form that either creates an account or, when the intent's modify flag is set, edits the
 * stored one. In modify mode a background login with the saved credentials has to succeed before
 * initView binds and prefills the form; a new registration binds the form at once. The register
 * button runs checkUserDatavalidity, then a connectivity check, hides the keyboard and starts
 * UserRegisterAsyncTask, which sends the field values through AccountUtils.regModifyUser and
 * reports the outcome by toast. The isModify flag, set once in onCreate, is read by initView, by
 * the register task's dialog text and by its result handling.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.util.DataValidityTool;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;

public class UserRegisterActivity extends AnalyticsSupportedActivity implements View.OnClickListener {
    private View btnBack;
    private Button btnRegister;
    private TextView txtEmail, txtPasswordConfirm, txtPassword, txtUserName, txtPhoneNumber,
            txtTitleUp, txtTitleDown;
    /**
     * Read once in onCreate from the intent extra, defaulting to false when the extra is absent.
     */
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_layout);
        Intent intent = getIntent();
        isModify = intent.getBooleanExtra(AccountUtils.MODIFY_USER_INFO, false);
        // In modify mode a login with the stored name and password runs first, and initView is
        // called only from its success path, so if the login fails no fields are bound and no
        // click listeners are attached. A new registration binds the form at once.
        if (isModify)
            new LoginAsyncTask(AccountUtils.getUserName(), AccountUtils.getUserPwd(),
                    UserRegisterActivity.this).execute("");
        else
            initView();

    }

    /**
     * Binds every form view and attaches both click listeners, so it has to run before onClick or
     * checkUserDatavalidity read the text fields. In modify mode the saved password is copied into
     * both password boxes, so an untouched form passes the match check.
     */
    private void initView() {
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnBack = findViewById(R.id.btn_back);
        txtTitleUp = (TextView) findViewById(R.id.title);
        txtTitleDown = (TextView) findViewById(R.id.txt_get_order_ok);
        txtUserName = (TextView) findViewById(R.id.txt_username);
        txtPassword = (TextView) findViewById(R.id.txt_password);
        txtPasswordConfirm = (TextView) findViewById(R.id.txt_password_confirm);
        txtEmail = (TextView) findViewById(R.id.txt_email);
        txtPhoneNumber = (TextView) findViewById(R.id.txt_phone_number);
        if (isModify) {
            txtTitleUp.setText("更新");
            btnRegister.setText("提交");
            txtTitleDown.setText("修改您的用户信息");
            txtUserName.setText(AccountUtils.getUserName());
            txtPassword.setText(AccountUtils.getUserPwd());
            txtPasswordConfirm.setText(AccountUtils.getUserPwd());
            String mail = AccountUtils.getEmail();
            // Auto-generated placeholder addresses are not shown to the user
            txtEmail.setText(mail.endsWith("mail.example") ? "" : mail);
            // A null phone number leaves the field with whatever text the layout gives it.
            String phone = AccountUtils.getTelNumber();
            if (phone != null) {
                txtPhoneNumber.setText(phone);
            }
        }
        btnRegister.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Logs in off the main thread behind a progress dialog; success hands control to initView, and
     * failure shows the server message or a default hint.
     */
    public class LoginAsyncTask extends AsyncTask<String, String, Boolean> {
        private String userName;
        private String strPwd;
        private Context context;
        private String errorMsg;
        ProgressDialog pd = null;

        private LoginAsyncTask(String userName, String pwd, Context context) {
            this.userName = userName;
            this.strPwd = pwd;
            this.pd = new ProgressDialog(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("正在获取用户信息..");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                // An ErrorMsgException keeps bRet false and stores its message for onPostExecute
                // to show.
                bRet = AccountUtils.login(UserRegisterActivity.this, userName, strPwd);
            } catch (ErrorMsgException e) {
                errorMsg = e.getLocalizedMessage();
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Exceptions from dismiss are swallowed so the result is still handled, and pd is
            // cleared so a later dismiss is skipped.
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }
            if (result) {
                initView();
            } else {
                if (errorMsg == null || errorMsg.equals("")) {
                    errorMsg = "登录失败,请仔细检查帐户与密码是否输入正确！";
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears:
     * username, then the 6-character minimum for both passwords, then password equality, then
     * email, then phone. For example "abc12" typed twice fails the length rule before equality is
     * tested.
     */
    private boolean checkUserDatavalidity() {
        boolean result = true;
        if (txtUserName.getText().toString().equals("")) {
            result = false;
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (txtPassword.getText().toString().length() < 6
                || txtPasswordConfirm.getText().toString().length() < 6) {
            result = false;
            Toast.makeText(this, "密码长度不少于6位", Toast.LENGTH_SHORT).show();
        } else if (!txtPassword.getText().toString()
                .equals(txtPasswordConfirm.getText().toString())) {
            result = false;
            Toast.makeText(this, "密码两次输入不一致", Toast.LENGTH_SHORT).show();
        } else if (txtEmail.getText().toString().equals("")
                || !DataValidityTool.isEmail(txtEmail.getText().toString())) {
            result = false;
            // A rejected email is cleared so the user types it again.
            txtEmail.setText("");
            Toast.makeText(this, "请输入正确格式的邮箱", Toast.LENGTH_SHORT).show();
        } else if (txtPhoneNumber.getText().toString().equals("")) {
            result = false;
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Sends the form to AccountUtils.regModifyUser; its result is a string array holding a status
     * code first and a message second.
     */
    public class UserRegisterAsyncTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog pd = null;
        private Context mContext;
        private String[] result;

        public UserRegisterAsyncTask(String userName, String pwd, final Context context) {
            this.pd = new ProgressDialog(context);
            if (isModify) {
                this.pd.setMessage("正在更新,请稍后...");
            } else {
                this.pd.setMessage("正在注册,请稍后...");
            }
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            result = AccountUtils.regModifyUser(UserRegisterActivity.this, txtUserName.getText().toString(),
                    txtPassword.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString());
            // The return value is always true; the real outcome travels in the result field.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean finished) {
            try {
                if (this.pd != null) {
                    this.pd.dismiss();
                    this.pd = null;
                }
            } catch (Exception e) {
            }
            // Status "1" shows the message returned in result[1]; status "0" in modify mode
            // confirms the update and closes the screen.
            if (result[0].equals("1")) {
                Toast.makeText(mContext, result[1], Toast.LENGTH_SHORT).show();
            } else if (result[0].equals("0") && isModify) {
                Toast.makeText(UserRegisterActivity.this, "您的个人信息已经成功更新!",
                        Toast.LENGTH_SHORT).show();
                UserRegisterActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            if (checkUserDatavalidity()) {
                if (!AndroidUtils.isOnline(UserRegisterActivity.this)) {
                    Toast.makeText(this, "没有网络连接、请检查手机网络设置。", Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Toggling with HIDE_NOT_ALWAYS hides a keyboard that is open, and the
                    // isActive check limits it to when an input method is in use.
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    new UserRegisterAsyncTask(txtUserName.getText().toString(), txtPassword
                            .getText().toString(), UserRegisterActivity.this).execute("");
                }
            }
        } else if (btnBack == v) {
            finish();
        }
    }
}
