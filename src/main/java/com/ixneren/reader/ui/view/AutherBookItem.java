/*
 * Shows one book as a clickable row with two text fields, filled from an optional ShelfBook. A
 * click on the row or on either text opens BookIntroductionActivity for that book. Every
 * constructor runs initView, which fills the texts once through initData. So the book must be
 * given to the constructor, because nothing fills the texts later.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.readerapi.entity.ShelfBook;
import com.cyroren.ledushu.R;

import java.text.SimpleDateFormat;

public class AutherBookItem extends RelativeLayout implements View.OnClickListener{

	private Context context;
	private View parentView;
	private TextView leftView,rightView;
	private ShelfBook book;
	
	public AutherBookItem(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * This is the only constructor that sets the book, and it assigns the field before initView so
	 * that initData can read it.
	 */
	public AutherBookItem(Context context, ShelfBook book) {
		super(context);
		this.context = context;
		this.book = book;
		initView();
	}
	
	public AutherBookItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, inflate returns this view, so parentView is the item
		// itself and its listener covers the whole row.
		parentView = inflater.inflate(R.layout.autherbook_item,this,true);
		leftView = (TextView)findViewById(R.id.autherbook_bookname);
		leftView.setOnClickListener(this);
		rightView = (TextView)findViewById(R.id.autherbook_autherpename);
		rightView.setOnClickListener(this);
		parentView.setOnClickListener(this);
		initData();
	}
	
	/**
	 * Without a book (built from a layout or the context alone) both texts stay empty. The
	 * right-hand view shows the raw last-update value, not formatDateString output.
	 */
	private void initData(){
		if (book == null) return;
		leftView.setText(book.getBookName());
		rightView.setText(book.getLastUpdateChapterDate());
	}
	
	/**
	 * Reads origin as epoch milliseconds and formats it as year-month-day in the default time
	 * zone. A null origin gives an empty string, and non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private String formatDateString(String origin) {
		String result = "";
		if (origin == null) {
			result = "";
		} else {
			SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
			long longtime = Long.parseLong(origin);
			result = formator.format(longtime);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// Items built without a book ignore clicks rather than start an empty introduction screen.
		if (book == null) return;
		Intent intent = new Intent(context, BookIntroductionActivity.class);
	
		intent.putExtra("bookId", book.getBookId());
		intent.putExtra("higherName", "作品集");
		context.startActivity(intent);
	}

}
