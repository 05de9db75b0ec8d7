/*
 * A row of dot ImageViews configured from XML. Count, size, margin and both drawables come from
 * the CustomIndicator styleable, with defaults. initViews rebuilds the dots from mCount and marks
 * the first one, and setCurrentPosition swaps drawables by index.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyroren.ledushu.R;

/**
 * A row of page dots; the dot at the current position shows selected_icon, the others normal_icon.
 */
public class CustomIndicator extends LinearLayout {
	private int mCount;
	private int mWidth;
	private int mHeight;
	private int mMargin;
	private int mNormalIcon;
	private int mSelectedIcon;

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
		mCount = a.getInt(R.styleable.CustomIndicator_count, 0);
		// The defaults 12 and 4 are raw pixels, not dp.
		mWidth = a.getDimensionPixelSize(R.styleable.CustomIndicator_width, 12);
		mHeight = a.getDimensionPixelSize(R.styleable.CustomIndicator_height, 12);
		mMargin = a.getDimensionPixelSize(R.styleable.CustomIndicator_margin, 4);
		mNormalIcon = a.getResourceId(R.styleable.CustomIndicator_normal_icon, R.drawable.banner_dian_blur);
		mSelectedIcon = a.getResourceId(R.styleable.CustomIndicator_selected_icon, R.drawable.banner_dian_focus);
		// All values were copied into fields before the TypedArray is recycled.
		a.recycle();
		initViews();
	}

	/**
	 * Only stores the number. Call initViews afterwards to rebuild the dots.
	 */
	public void setCount(int count) {
		mCount = count;
	}

	/**
	 * 按个数重建圆点，第一个选中
	 */
	public void initViews() {
		removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(mWidth, mHeight);
			lp.leftMargin = mMargin;
			lp.rightMargin = mMargin;
			addView(dot, lp);
		}
		setCurrentPosition(0);
	}

	/**
	 * A position outside 0 to count-1 leaves every dot normal, and with a count of 0 the loop does
	 * nothing.
	 */
	public void setCurrentPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? mSelectedIcon : mNormalIcon);
		}
	}
}
