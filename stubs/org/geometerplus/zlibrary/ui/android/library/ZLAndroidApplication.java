// Stand-in for the reading engine's ZLAndroidApplication (the engine's Android Application): a plain
// Application with the two hooks that the app's Application overrides.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public class ZLAndroidApplication extends Application {
	/**
	 * Called when the engine's application object is made; the app creates its window here.
	 */
	public void init(ZLApplication zlApplication) {
	}

	/**
	 * Called with the battery charge in percent.
	 */
	public void setBatteryLevel(int percent) {
	}
}
