package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.CommonLoadMoreView;
import com.ixneren.reader.ui.view.RankingContentAdapter;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页书籍列表：第一页由启动的 Intent 带来（book_data），点击列表底部加载下一页。
 */
public abstract class CommonBookListActivity extends AnalyticsSupportedActivity implements ILoadData<Bookbase> {
	/** 每页书数 */
	public static final int PAGE_SIZE = 10;

	private ListView mListView;
	private List<Bookbase> mBooks = new ArrayList<Bookbase>();
	private RankingContentAdapter mAdapter;
	private CommonLoadMoreView mLoadMoreView;

	protected abstract String getStrTitle();

	public abstract List<Bookbase> getDataWithPage(int offset, int pageCount) throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_book_list_act);
		((TextView) findViewById(R.id.txt_title)).setText(getStrTitle());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.content_list_view);
		mLoadMoreView = new CommonLoadMoreView(this);
		mListView.addFooterView(mLoadMoreView);
		mAdapter = new RankingContentAdapter(this, mBooks);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.empty_view));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部“加载更多”：从已显示的书数开始取下一页
				if (view == mLoadMoreView && !mLoadMoreView.isLoading()) {
					new LoadMoreDataTask(mBooks.size()).execute("");
				}
			}
		});

		LoadDataStartIntentData startData = (LoadDataStartIntentData) getIntent().getSerializableExtra("book_data");
		if (startData != null) {
			doLoadFinished(true, startData.mBookData, startData.hasNextPage);
		} else {
			new LoadDataTaskWithPage(this, this).execute("");
		}
	}

	@Override
	public void doLoadFinished(boolean success, List<Bookbase> data, boolean hasNextPage) {
		if (!success) return;
		mBooks.addAll(data);
		if (!hasNextPage && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mLoadMoreView);
		}
		mAdapter.notifyDataSetChanged();
	}

	private class LoadMoreDataTask extends AsyncTask<String, String, Boolean> {
		private List<Bookbase> data = new ArrayList<Bookbase>();
		private String errMsg = "数据加载失败，稍后重试！";
		private int offset;

		public LoadMoreDataTask(int offset) {
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			mLoadMoreView.showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				data.addAll(getDataWithPage(offset, PAGE_SIZE));
				return true;
			} catch (Exception e) {
				if (e instanceof ErrorMsgException) {
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mLoadMoreView.hideProgressDialog();
			if (result) {
				doLoadFinished(true, data, data.size() >= PAGE_SIZE);
			} else {
				Toast.makeText(CommonBookListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 取第一页（offset 0），成功后交给 doLoadFinished；失败只提示。
	 */
	public static class LoadDataTaskWithPage extends AsyncTask<String, String, Boolean> {
		private Context mCtx;
		private ILoadData<Bookbase> mLoader;
		private List<Bookbase> data = new ArrayList<Bookbase>();
		private String errMsg = "数据加载失败，稍后重试！";
		private ProgressDialog mProgressDialog;

		public LoadDataTaskWithPage(Context ctx, ILoadData<Bookbase> loader) {
			mCtx = ctx;
			mLoader = loader;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mCtx);
			mProgressDialog.setMessage("正在请求数据...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				data.addAll(mLoader.getDataWithPage(0, PAGE_SIZE));
				return true;
			} catch (Exception e) {
				if (e instanceof ErrorMsgException) {
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result) {
				mLoader.doLoadFinished(true, data, data.size() >= PAGE_SIZE);
			} else {
				Toast.makeText(mCtx, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 启动列表时带过去的第一页
	 */
	public static class LoadDataStartIntentData implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean hasNextPage;
		public List<Bookbase> mBookData = new ArrayList<Bookbase>();
	}
}
