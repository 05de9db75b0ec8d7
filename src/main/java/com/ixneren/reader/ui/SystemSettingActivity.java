/*
 * Settings screen that binds two checkboxes to stored preferences and offers a clear-data dialog.
 * initView attaches the listeners before initData loads the stored values. onCheckedChanged writes
 * every toggle straight back: the cover option as a boolean under "isCheckedCover", and the wifi
 * option as the string "yes" or "no" under "isAllowWifi".
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.TimerManager;
import com.cyroren.ledushu.R;

/**
 * 设置界面

 */
public class SystemSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button backTo;
	// 是否显示书籍封面
	private CheckBox system_isAllowPic; 
	// WiFi 开关
	private CheckBox system_isOpenWifi; 
	// 清除数据
	private TextView clearBtn;
	private boolean isAllowPic = false;
	private byte selected = 0x00;
	private TimerManager tm2 = null;

	/**
	 * 配置文件数据处理类
	 */
	private SystemSettingSharedPreferencesUtils sssp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sssp = new SystemSettingSharedPreferencesUtils(this);
		setContentView(R.layout.system_setting_act);
		initView();
		// Because the listeners are already attached, a loaded value that differs from the
		// layout's initial check state fires onCheckedChanged and saves that value again. For
		// example, with nothing stored and the box unchecked in the layout, the default true is
		// applied and then written.
		initData();
	}

	public void initView() {
		system_isAllowPic = (CheckBox) findViewById(R.id.system_isAllowPic);
		system_isOpenWifi = (CheckBox) findViewById(R.id.system_isOpenWifi);
		backTo = (Button) findViewById(R.id.backTo);
		clearBtn = (TextView) findViewById(R.id.clearBtn);

		backTo.setOnClickListener(this);
		system_isAllowPic.setOnCheckedChangeListener(this);
		system_isOpenWifi.setOnCheckedChangeListener(this);
		clearBtn.setOnClickListener(this);
	}

	public void initData() {
		isAllowPic = sssp.readBool("isCheckedCover", true);
		system_isAllowPic.setChecked(isAllowPic);

		String state = sssp.readStr("isAllowWifi");
		// Any stored value other than "yes", including no value at all, leaves the wifi box
		// unchecked.
		if (state != null && state.equals("yes"))
			system_isOpenWifi.setChecked(true);
		else
			system_isOpenWifi.setChecked(false);

	}

	@Override
	public void onClick(View v) {
		if (v == backTo) {
			finish();
		} else if (v == clearBtn) {
			CommonDialog.showClearDataDialog(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == system_isAllowPic) {
			sssp.saveBool("isCheckedCover", isChecked);
		} else if (buttonView == system_isOpenWifi) {
			if (isChecked) {
				sssp.saveStr("isAllowWifi", "yes");
			} else {
				sssp.saveStr("isAllowWifi", "no");
			}
		}
		buttonView.setChecked(isChecked);
	}
}
