package com.ixneren.reader.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.content.AccountUtils;
import com.cyroren.ledushu.R;

/**
 * 忘记账号或密码：显示本机保存的账号与密码(登录、注册时存入 SAVED_USER_INFO)
 *
 */
public class ForgetPwdActivity extends AnalyticsSupportedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_pwd_layout);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SharedPreferences sp = getSharedPreferences(AccountUtils.SAVED_USER_INFO, MODE_PRIVATE);
		String name = sp.getString("name", null);
		TextView txtName = (TextView) findViewById(R.id.txt_nicename);
		TextView txtPwd = (TextView) findViewById(R.id.txt_pwd);
		if (name == null || name.equals("")) {
			txtName.setText("本机没有保存的账号");
			txtPwd.setText("");
		} else {
			txtName.setText("账号:" + name);
			txtPwd.setText("密码:" + sp.getString("password", ""));
		}
	}
}
