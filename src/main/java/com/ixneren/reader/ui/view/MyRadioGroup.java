/*
 * A plain helper, not a view, that makes the added MyRadioButtons mutually exclusive by setting
 * each button's click listener.
 */
package com.ixneren.reader.ui.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组 MyRadioButton：点中一个即选中它，其它的取消选中
 */
public class MyRadioGroup {
	private List<MyRadioButton> buttons = new ArrayList<MyRadioButton>();
	private MyRadioButton checkedButton;

	public void addButton(final MyRadioButton button) {
		buttons.add(button);
		// This replaces any click listener the button already had.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(button);
			}
		});
	}

	/**
	 * A button not in the group unchecks every group button yet is recorded as checked. null
	 * unchecks all of them and makes the id NO_ID.
	 */
	public void setChecked(MyRadioButton button) {
		for (MyRadioButton b : buttons) {
			b.setChecked(b == button);
		}
		checkedButton = button;
	}

	/**
	 * 选中按钮的 id，没有选中时为 View.NO_ID
	 */
	public int getCheckRadioButtonId() {
		return checkedButton == null ? View.NO_ID : checkedButton.getId();
	}
}
