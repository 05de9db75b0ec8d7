/*
 * Builds one search result row that shows a book's name on the left and its author's pen name on
 * the right, each with the first match of the search keyword coloured. The three-argument
 * constructor stores the book and keyword before the text views are filled. A tap passes the book
 * id to BookIntroductionActivity's remote task.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.cyroren.ledushu.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索-搜索结果-搜索结果item
 * 
 */
public class SearchResultItem extends RelativeLayout implements View.OnClickListener {
	/**
	 * inflate with attachToRoot true returns this view itself, so parentView is the item and not
	 * the layout's own root.
	 */
	private View parentView;
	private Context context;
	private TextView leftView;
	private TextView rightView;
	private Bookbase book;
	private String keyWord;

	public SearchResultItem(Context context, Bookbase searchBook, String keyWord) {
		super(context);
		this.context = context;
		book = searchBook;
		this.keyWord = keyWord;
		initView();
		initLeftView();
		initRightView();
	}

	public SearchResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		// Inflated from a layout there is no book or keyword to show, and both texts stay empty.
		if (book != null && keyWord != null) {
			initLeftView();
			initRightView();
		}
	}

	private void initRightView() {
		SpannableString name = markKeyword(keyWord, book.getAuthorPenName());
		rightView.setText(name);
	}

	private void initLeftView() {
		SpannableString name = markKeyword(keyWord, book.getBookName());
		leftView.setText(name);
	}

	/**
	 * The keyword is matched as literal text, and only its first occurrence is coloured: for
	 * keyword "ab" in "xabab", find() stops at index 1 and the span covers 1 to 3, while the later
	 * "ab" keeps the default colour.
	 */
	private SpannableString markKeyword(String keyword, String nameStr) {
		int keywordLength = keyword.length();
		// 关键词按普通文字匹配
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(nameStr);

		SpannableString name = new SpannableString(nameStr);
		if (m.find()) {
			int start = m.start();
			// The span end uses the keyword's length, which equals the match length because the
			// quoted pattern only matches that exact text.
			name.setSpan(new ForegroundColorSpan(0xff212121), start, start + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return name;
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parentView = layoutInflater.inflate(R.layout.search_result_item, this, true);

		// The selector background gives the whole row its pressed feedback, since the row itself
		// takes the click.
		setBackgroundResource(R.drawable.common_selector);
		leftView = (TextView) findViewById(R.id.search_result_item_left);
		rightView = (TextView) findViewById(R.id.search_result_item_right);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An item inflated from a layout has no book, so a tap on it does nothing.
		if (book == null) return;
		(new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext())).execute(book.getBookId());
	}

}
