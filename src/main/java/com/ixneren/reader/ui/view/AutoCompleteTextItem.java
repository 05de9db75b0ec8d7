/*
 * A single text item that inflates the autocomplete layout into itself and shows whatever string
 * is passed to setText.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.ledushu.R;

public class AutoCompleteTextItem extends LinearLayout{

	private TextView autocompletetext;
	private Context context;
	private String text;
	
	public AutoCompleteTextItem(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public AutoCompleteTextItem(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.autocompleteitem, this, true);
		autocompletetext = (TextView)findViewById(R.id.autocompletetext);
	}
	
	/**
	 * Keeps the string in a field and shows it in the inflated TextView, which each constructor
	 * has already looked up through initView.
	 */
	public void setText(String text){
		this.text=text;
		autocompletetext.setText(text);
	}
}
