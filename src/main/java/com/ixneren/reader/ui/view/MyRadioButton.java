/*
 * A compound radio control. It inflates the radio_btn layout into itself, which gives an image and
 * a title, and shows its checked state by swapping between two drawables. The view never toggles
 * itself; callers change the state through setChecked and read it with isChecked.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.ledushu.R;

public class MyRadioButton extends LinearLayout {
	
	private Context mContext;
	private ImageView radioView;
	private TextView txtTitle;
	private boolean isChecked;
	
	public MyRadioButton(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public MyRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView()
	{
		
		LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this layout, which is what
		// lets the findViewById calls below find them.
		li.inflate(R.layout.radio_btn, this);
		radioView = (ImageView)findViewById(R.id.image_radio);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		// Starting out unchecked makes the image match the boolean field from the start.
		setChecked(false);
	}
	
	/**
	 * Takes a string resource id, not literal text.
	 */
	public void setTitle(int title){
		txtTitle.setText(title);
	}
	
	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
		if(isChecked){
			radioView.setImageResource(R.drawable.sms_charge_radio_checked);
		}else{
			radioView.setImageResource(R.drawable.sms_charge_radio_unchecked);
		}
	}
	
	public boolean isChecked(){
		return this.isChecked;
	}
}
