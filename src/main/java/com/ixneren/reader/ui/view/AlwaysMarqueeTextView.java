/*
 * A TextView that reports itself as focused at all times, which the TextView marquee needs in
 * order to keep scrolling.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：始终当作获得焦点，文字不需真正取得焦点也一直滚动
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returning true unconditionally lets several of these views scroll at once, since none of
	 * them needs real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
