/*
 * A list adapter for ranked books. Each row shows the book's name, author, category and
 * description. The cover image appears only while the "isCheckedCover" setting is true, and that
 * setting defaults to true. Tapping a row opens BookIntroductionActivity with the book's id, and
 * when isFinished is set it also finishes the context, which then has to be an Activity.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;

import java.util.List;

public class RankingContentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so a caller who changes it must notify the adapter.
	 */
	private List<Bookbase> books ;
	private SystemSettingSharedPreferencesUtils sssp ;
	/**
	 * When true, a row tap also closes the hosting activity by casting the context to Activity.
	 */
	private boolean isFinished = false; 
	private LayoutInflater mInflater;
	
	public RankingContentAdapter(Context ctx, List<Bookbase> books) {
		this(ctx, books, false);
	}
	
	public RankingContentAdapter(Context ctx, List<Bookbase> books, boolean isFinished){
		super();
		this.context = ctx;
		this.books = books;
		// The cover setting is read on every getView, so a change to it shows up the next time
		// rows are bound.
		sssp = new SystemSettingSharedPreferencesUtils(this.context);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isFinished = isFinished;
	}
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row stays bound to this index. Setting holder.position below does not affect which
		// book a tap opens.
		final Bookbase book = books.get(position);
		ItemHolder holder;
		if(convertView == null) {
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.ranking_content_item, null);
			holder.bookImg = (ImageView) convertView.findViewById(R.id.ranking_content_img);
			holder.bookName = (TextView) convertView.findViewById(R.id.ranking_bookName);
			holder.bookAuthor = (TextView) convertView.findViewById(R.id.ranking_bookAuthor);
			holder.bookType = (TextView) convertView.findViewById(R.id.ranking_bookType);
			holder.bookNum = (TextView) convertView.findViewById(R.id.ranking_bookNum);
			holder.picLayout = (FrameLayout) convertView.findViewById(R.id.picLayout);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// For a null entry, the row keeps whatever text, cover and listener it was last bound
		// with.
		if (book != null) {
			holder.bookName.setText(book.getBookName());
			holder.bookAuthor.setText("作者:" + book.getAuthorPenName());
			holder.bookType.setText("分类:" + book.getCategoryName());
			holder.bookNum.setText(book.getBookDesp());
			holder.position = position;
			boolean flag = sssp.readBool("isCheckedCover", true);
			if (flag) {
				holder.picLayout.setVisibility(View.VISIBLE);
				ImageView v = holder.bookImg;
				// UrlManager builds the cover address from the stored cover path and the book id.
				String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId());
				AsyncRecylingImageLoader.loadBookCoverImage(coverUrl, v);
			} else {
				holder.picLayout.setVisibility(View.GONE);
			}

			// The click listener is attached whatever the cover setting, so a recycled row opens
			// its own book.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The book is read from the list when the tap happens, so if the list changed
					// after binding, the tap opens whatever book is now at this index.
					Bookbase bb = books.get(position);
					Intent intent = new Intent(context,BookIntroductionActivity.class);
					intent.putExtra("bookId", bb.getBookId());
					context.startActivity(intent);
					if(isFinished){
						((Activity) context).finish();
					}
				}
			});
		}
		return convertView;
	}
	
	private class ItemHolder {
		private ImageView bookImg;
		private TextView bookName;
		private TextView bookAuthor;
		private TextView bookType;
		private TextView bookNum;
		private FrameLayout picLayout;
		int position;
	}
}
