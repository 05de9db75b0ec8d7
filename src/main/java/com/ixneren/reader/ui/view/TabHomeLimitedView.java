/*
 * Shows a home-tab list of time-limited books fetched from the content service. init() records an
 * analytics event and, until a load succeeds, runs LoadDataTask in the background with a progress
 * dialog. On success, setData copies the books into mData, the list that LimitedAdapter reads, and
 * refreshes the ListView. Tapping a row starts the book-introduction lookup for that book's ID,
 * and doRefresh forces a new fetch.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.reader.ui.TabHomeActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabHomeLimitedView extends LinearLayout implements TabHomeActivity.TabHomeContentView {

	private TabHomeActivity mOwnActivity;
	private ListView contentListView;

	/**
	 * Shared with LimitedAdapter. setData changes its contents instead of replacing the list, so
	 * the adapter keeps reading the same instance.
	 */
	private List<Bookbase> mData = new ArrayList<Bookbase>();
	private LimitedAdapter myAdapter;

	/**
	 * Becomes true after a successful fetch and suppresses reloads in init(). doRefresh resets it.
	 */
	private boolean dataLoaded;

	public TabHomeLimitedView(TabHomeActivity context) {
		super(context);
		// initView uses getContext() rather than mOwnActivity, so running it before the field is
		// assigned is harmless.
		initView();
		mOwnActivity = context;
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate( R.layout.common_list_content_layout, this);
		contentListView = (ListView) findViewById(R.id.content_list_view);
		myAdapter = new LimitedAdapter();
		contentListView.setAdapter(myAdapter);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext()).execute(myAdapter.getItem(position).getBookId());
			}
		});
		// With no books loaded, including after a failed load, the list shows the layout's empty
		// view.
		contentListView.setEmptyView(findViewById(R.id.empty_view));
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void init() {
		MobclickAgent.onEvent(this.getContext(), "xianmian");
		if (!dataLoaded) {
			new LoadDataTask().execute("");
		}
	}

	private class LoadDataTask extends AsyncTask<String, String, Boolean> {
		List<Bookbase> data = new ArrayList<Bookbase>();
		private ProgressDialog mProgressDialog = null;
		private String errMsg = "操作失败，稍候重试！";

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess;
			try {
				List<Bookbase> bookData = new ContentService(mOwnActivity).getXianMianList();
				data.addAll(bookData);
				isSuccess = true;
			} catch (Exception e) {
				if (e instanceof ErrorMsgException) {
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
				isSuccess = false;
			}
			// Returns false for any exception. errMsg changes only when the exception is an
			// ErrorMsgException.
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mOwnActivity);
			if (!dataLoaded) {
				mProgressDialog.setMessage("正在请求数据...");
			} else {
				mProgressDialog.setMessage("正在刷新数据...");
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				super.onPostExecute(result);
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
				// On failure the previous books stay in mData, and the activity shows its
				// no-network view along with a toast.
				if (result) {
					dataLoaded = true;
					setData(data);
					mOwnActivity.hideNoNetworkView();
				} else {
					mOwnActivity.showNoneNetworkView();
					Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Copies the new books into mData and notifies the adapter. An empty result clears the list,
	 * which brings up the empty view.
	 */
	private void setData(List<Bookbase> data) {
		mData.clear();
		mData.addAll(data);
		myAdapter.notifyDataSetChanged();
	}

	private class LimitedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Bookbase getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated. Recycled rows reuse the ViewHolder kept in their tag and
			// are simply rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.limited_book_item_view, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView txtBookName, txtBookBrief, txtBookType, txtXmDays;
			ImageView ivCover;
			Bookbase bookData;

			public ViewHolder(View v) {
				txtBookName = (TextView) v.findViewById(R.id.ranking_bookName);
				txtBookBrief = (TextView) v.findViewById(R.id.ranking_brief);
				txtBookType = (TextView) v.findViewById(R.id.ranking_bookType);
				ivCover = (ImageView) v.findViewById(R.id.ranking_content_img);
				txtXmDays = (TextView) v.findViewById(R.id.txt_xm_days);
			}

			public void setData(Bookbase data) {
				bookData = data;
				txtBookName.setText(data.getBookName());
				txtBookBrief.setText(data.getBookDesp());
				// Shows the remaining free days returned by getXmDays inside a fixed label.
				txtXmDays.setText("剩"+data.getXmDays()+"天");
				// The cover is loaded asynchronously from a URL built from the book's cover path
				// and book ID. Binding the image view on every getView lets recycled rows show the
				// current book's cover.
				AsyncRecylingImageLoader.loadBookCoverImage(UrlManager.getBookCoverImg(data.getCoverImageUrl(), data.getBookId()),
						ivCover);
				txtBookType.setText("作者："+data.getAuthorPenName());
			}
		}
	}

	@Override
	public void doRefresh() {
		dataLoaded = false;
		init();
	}
}
