package com.ixneren.reader.ui.view;

import android.content.Context;

/**
 * Process-wide timer handle. Its callers only start it and nothing in the app reads or schedules
 * on it, so start() has no work to do.
 */
public class TimerManager {
	private static TimerManager sInstance;

	private TimerManager() {
	}

	public static synchronized TimerManager getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new TimerManager();
		}
		return sInstance;
	}

	public void start() {
	}
}
