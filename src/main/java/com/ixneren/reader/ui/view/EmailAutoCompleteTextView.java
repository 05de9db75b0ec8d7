/*
 * An AutoCompleteTextView with the three standard constructors and no added behaviour, so its
 * suggestions come entirely from the adapter callers set.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 登录账号输入框
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	public EmailAutoCompleteTextView(Context context) {
		super(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
