/*
 * Shows one book of a search ranking with its name, author, cover and rank number, and opens the
 * book's introduction when tapped. setData must run before any tap, since the click reads the book
 * it stored.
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
 * 排行item view
 * 
 */
public class SearchTopBookItemView extends LinearLayout implements View.OnClickListener {

	private Bookbase mBook;
	private TextView txtBookName, txtAuthor;
	private ImageView ivCover;

	public SearchTopBookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchTopBookItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_top_rank_item_layout, this);
		txtBookName = (TextView) findViewById(R.id.txt_book_name);
		txtAuthor = (TextView) findViewById(R.id.txt_author);
		ivCover = (ImageView) findViewById(R.id.ranking_content_img);
		setOnClickListener(this);
	}

	public void setData(Bookbase book, int rank) {
		mBook = book;
		txtBookName.setText(book.getBookName());
		txtAuthor.setText(book.getAuthorPenName());
		// The cover URL is built from the book's cover path and its id, then loaded asynchronously
		// into the image view.
		String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId());
		AsyncRecylingImageLoader.loadBookCoverImage(coverUrl, ivCover);
		TextView txtRank = (TextView) findViewById(R.id.txt_rank);
		// Concatenating with an empty string turns the rank into text; TextView.setText with a
		// bare int would treat it as a string resource id.
		txtRank.setText("" + rank);

	}

	/**
	 * mBook is null until setData runs, so a tap before that throws.
	 */
	@Override
	public void onClick(View view) {
		(new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext())).execute(mBook.getBookId());
	}
}
