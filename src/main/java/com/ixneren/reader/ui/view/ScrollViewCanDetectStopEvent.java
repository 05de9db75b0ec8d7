/*
 * Each scroll change records the new offset and restarts a 100 ms check. When the check runs, it
 * calls doHandleScrollStop if the offset has not changed since the last record; otherwise it
 * records the offset again and re-posts itself.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that calls doHandleScrollStop() once its scroll position has stayed put for a short
 * while after a scroll or fling.
 */
public class ScrollViewCanDetectStopEvent extends ScrollView {

	private static final int STOP_CHECK_DELAY = 100;

	/**
	 * Holds -1 until the first scroll.
	 */
	private int mLastScrollY = -1;

	private Runnable mStopChecker = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == mLastScrollY) {
				doHandleScrollStop();
			} else {
				mLastScrollY = getScrollY();
				postDelayed(this, STOP_CHECK_DELAY);
			}
		}
	};

	public ScrollViewCanDetectStopEvent(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mLastScrollY = t;
		// Removing the pending check keeps only one checker queued during continuous scrolling.
		removeCallbacks(mStopChecker);
		postDelayed(mStopChecker, STOP_CHECK_DELAY);
	}

	/**
	 * 内容容器
	 */
	protected ViewGroup getContainerView() {
		// Assumes the single child that ScrollView allows is a ViewGroup. The cast throws
		// otherwise, and with no child the result is null.
		return (ViewGroup) getChildAt(0);
	}

	/**
	 * 滚动停止
	 */
	protected void doHandleScrollStop() {
	}
}
