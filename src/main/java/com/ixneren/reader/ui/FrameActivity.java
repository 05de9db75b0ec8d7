package com.ixneren.reader.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.TabIndictatorView;
import com.ixneren.reader.util.MessageCenter;

/**
 * 主界面：书架、书城、搜索、账号四个标签页，每页是一个 Activity，嵌在本界面中显示（同 TabActivity）。
 * 传入 "tab_activity_id"（标签页 Activity 的类名）时显示该页。
 */
public class FrameActivity extends ActivityGroup {
	public static final String TAB_ACTIVITY_ID = "tab_activity_id";

	private static final String[] TAB_ACTIVITIES = { "BookShelfActivity", "TabHomeActivity", "SearchActivity",
			"AccountActivity" };
	private static final String[] TAB_TITLES = { "书架", "书城", "搜索", "账号" };
	private static final int[] TAB_ICONS = { R.drawable.tab_indicator_shelf_selector,
			R.drawable.tab_indicator_libuary_selector, R.drawable.tab_indicator_search_selector,
			R.drawable.tab_indicator_me_selector };

	private TabIndictatorView[] tabViews = new TabIndictatorView[TAB_ACTIVITIES.length];
	private ViewGroup tabContent;

	/**
	 * 优惠消息数量变化时更新账号页签上的数字
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MessageCenter.MSG_YOUHUI_MSG_COUNT) {
				showYouHuiMessageCount();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabContent = (ViewGroup) findViewById(android.R.id.tabcontent);
		ViewGroup tabs = (ViewGroup) findViewById(android.R.id.tabs);
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			final String tabActivityId = TAB_ACTIVITIES[i];
			tabViews[i] = new TabIndictatorView(this);
			tabViews[i].init(TAB_TITLES[i], TAB_ICONS[i], R.drawable.tab_indicator);
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tabActivityId);
				}
			});
			tabs.addView(tabViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		String tabActivityId = getIntent().getStringExtra(TAB_ACTIVITY_ID);
		// 从有声书列表返回时（selectedTab 为 classify）显示书城的分类页；只读这一次
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(this);
		boolean classify = "classify".equals(sp.readStr("selectedTab"));
		if (classify) {
			sp.saveStr("selectedTab", "");
			tabActivityId = TAB_ACTIVITIES[1];
		}
		showTab(tabActivityId != null ? tabActivityId : TAB_ACTIVITIES[0]);
		if (classify) {
			getLocalActivityManager().getActivity(tabActivityId).findViewById(R.id.tabIndicatorView3).performClick();
		}
		showYouHuiMessageCount();
		MessageCenter.addNewObserver(mHandler);
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mHandler);
		super.onDestroy();
	}

	/**
	 * 显示类名为 tabActivityId 的标签页；标签页 Activity 按类名启动，已启动的沿用
	 */
	private void showTab(String tabActivityId) {
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			if (TAB_ACTIVITIES[i].equals(tabActivityId)) {
				Intent intent = new Intent().setClassName(this,
						FrameActivity.class.getPackage().getName() + "." + tabActivityId);
				View tabView = getLocalActivityManager().startActivity(tabActivityId, intent).getDecorView();
				// 已显示过的标签页留在界面上（同 TabHost），只切换可见性，列表照常收到数据变化
				if (tabView.getParent() == null) {
					tabContent.addView(tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				for (int j = 0; j < tabContent.getChildCount(); j++) {
					tabContent.getChildAt(j).setVisibility(tabContent.getChildAt(j) == tabView ? View.VISIBLE : View.GONE);
				}
				for (int j = 0; j < tabViews.length; j++) {
					tabViews[j].setSelected(j == i);
					tabViews[j].setChecked(j == i);
				}
			}
		}
	}

	private void showYouHuiMessageCount() {
		tabViews[3].setMessageCount(new SystemSettingSharedPreferencesUtils(this).getYouHuiMessageCount());
	}

	/**
	 * 按返回键时先问当前标签页：它不支持退出时返回键不起作用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Activity tab = getLocalActivityManager().getCurrentActivity();
			if (tab instanceof IExitApp && !((IExitApp) tab).isSupportExit()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
