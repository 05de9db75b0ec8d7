package org.geometerplus.fbreader.formats.m17k;

import android.app.Activity;
import android.widget.Toast;

/**
 * 在后台线程运行的任务，可在界面线程上提示消息
 */
public abstract class RunnableWidthUIMessage implements Runnable {
	private Activity mActivity;

	public RunnableWidthUIMessage(Activity activity) {
		mActivity = activity;
	}

	public void showToastMessageOnUiThread(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
