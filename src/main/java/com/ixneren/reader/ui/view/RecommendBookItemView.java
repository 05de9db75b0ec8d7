/*
 * One recommended-book tile. setData keeps the book, sets its name and starts an asynchronous
 * cover load; a tap runs BookIntroductionActivity's GetRemoteBookIntroductionInfo task with the
 * book id.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;

/**
 * 推荐书：封面和书名，点击打开书籍介绍
 */
public class RecommendBookItemView extends LinearLayout {
	private ImageView ivCover;
	private TextView txtBookName;
	private Bookbase mBook;

	public RecommendBookItemView(Context context) {
		super(context);
		initView();
	}

	public RecommendBookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.bookintroduction_recommend, this);
		ivCover = (ImageView) findViewById(R.id.img_book_cover);
		txtBookName = (TextView) findViewById(R.id.txt_book_name);
		// The whole tile is the click target, not just the cover.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setData has run, a tap does nothing.
				if (mBook != null) {
					new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext()).execute(mBook.getBookId());
				}
			}
		});
	}

	public void setData(Bookbase book) {
		mBook = book;
		txtBookName.setText(book.getBookName());
		// The cover URL is built by UrlManager from the book's image URL and id before it is
		// loaded into ivCover.
		AsyncRecylingImageLoader.loadBookCoverImage(UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId()), ivCover);
	}
}
