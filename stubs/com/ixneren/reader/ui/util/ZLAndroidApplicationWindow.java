// Stand-in for the reading engine's ZLAndroidApplicationWindow, in the
// package where GlobalApp names it: it keeps the application and the battery level it is given.
package com.ixneren.reader.ui.util;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public class ZLAndroidApplicationWindow {
	private final ZLApplication myApplication;
	private int myBatteryLevel;

	public ZLAndroidApplicationWindow(ZLApplication application) {
		myApplication = application;
	}

	public void setBatteryLevel(int percent) {
		myBatteryLevel = percent;
	}
}
