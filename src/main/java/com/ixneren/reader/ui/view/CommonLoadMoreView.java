/*
 * A footer whose mLoading flag always matches what it shows: both methods switch the progress bar
 * and the text together and set the flag.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.ledushu.R;

/**
 * List footer: "点击加载更多" while idle, a progress bar while a page loads.
 */
public class CommonLoadMoreView extends LinearLayout {
	private View mProgress;
	private TextView mText;
	private boolean mLoading = false;

	public CommonLoadMoreView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.loadmore, this);
		mProgress = findViewById(R.id.pb);
		mText = (TextView) findViewById(R.id.loadmore_text);
		// The footer starts in the idle state with the flag false.
		hideProgressDialog();
	}

	/**
	 * Returns true from showProgressDialog until hideProgressDialog.
	 */
	public boolean isLoading() {
		return mLoading;
	}

	public void showProgressDialog() {
		mLoading = true;
		mProgress.setVisibility(View.VISIBLE);
		mText.setText("正在加载...");
	}

	public void hideProgressDialog() {
		mLoading = false;
		mProgress.setVisibility(View.GONE);
		mText.setText("点击加载更多");
	}
}
