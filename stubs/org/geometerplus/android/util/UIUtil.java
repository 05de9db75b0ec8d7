// Stand-in for the reading engine's UIUtil (the engine's Android helpers): runWithMessage runs an action
// in the background under a progress dialog, then the post action on the UI thread.
package org.geometerplus.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

public abstract class UIUtil {
	/** The engine's messages by resource key; an unknown key shows itself. */
	private static String getMessage(String key) {
		// Only this key has text in the stub; the engine looks every key up in its resource files.
		if ("loadingBook".equals(key)) {
			return "正在加载...";
		}
		return key;
	}

	public static void runWithMessage(final Activity activity, final String key, final Runnable action, final Runnable postAction, final boolean minPriority) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final ProgressDialog progress = ProgressDialog.show(activity, null, getMessage(key), true, false);
				final Thread runner = new Thread() {
					public void run() {
						try {
							action.run();
						} finally {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										progress.dismiss();
									} catch (Exception e) {
									}
									if (postAction != null) {
										postAction.run();
									}
								}
							});
						}
					}
				};
				if (minPriority) {
					runner.setPriority(Thread.MIN_PRIORITY);
				}
				runner.start();
			}
		});
	}
}
