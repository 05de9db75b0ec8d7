/*
 * Shows a search screen whose text box and button open SearchResultActivity with the trimmed
 * keyword. Meanwhile, a background task fetches hot words and a ranked book list and fills the
 * panel and list below. When the device is offline at start, or when a load fails before any
 * success, a no-network view appears whose refresh callback runs the same task again. mDataLoaded
 * is shared by all task runs: it picks the progress message and decides whether a failure shows
 * the no-network view.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.view.HotWordView;
import com.ixneren.reader.ui.view.NoNetwokView;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AnalyticsSupportedActivity {

	HotWordView mHotWordPanel;
	private TextView txtKeyword;
	private View btnSearch;
	private LinearLayout mContentListItemView;
	/**
	 * Set to true after the first successful load and never set back to false here.
	 */
	boolean mDataLoaded = false;
	/**
	 * Rank badge backgrounds: one each for ranks 1 to 3, and the last one for every rank from 4
	 * up.
	 */
	private static final int rankBgRes[] = { 
		R.drawable.search_rank_bg_shape1,
		R.drawable.search_rank_bg_shape2,
		R.drawable.search_rank_bg_shape3,
		R.drawable.search_rank_bg_shape4 
	};
	private NoNetwokView noneWorkView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_content_layout);
		initView();
		
		if(AndroidUtils.isOnline(getApplicationContext())){
			LoadDataTask task = new LoadDataTask();
			task.execute("");
		}else{
			noneWorkView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each run has fresh, empty lists, so a refresh never appends to an earlier result.
	 */
	private class LoadDataTask extends AsyncTask<String, String, Boolean> {
		List<Bookbase> mData = new ArrayList<Bookbase>();
		List<String> hotWords = new ArrayList<String>();
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(SearchActivity.this);
			if (!mDataLoaded)
				mProgressDialog.setMessage("正在请求数据...");
			else
				mProgressDialog.setMessage("正在刷新数据...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);

			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean isSuccess = true;

			try {
				// Both requests share one try block: if the book list throws after the hot words
				// arrived, the whole load still counts as failed.
				hotWords.addAll(new ContentService(SearchActivity.this)
						.getHotWords());
				mData.addAll(new ContentService(SearchActivity.this)
						.getSearchBooksList());
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the dialog and views untouched.
			if (isCancelled())
				return;
			super.onPostExecute(result);
			
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}

			if (result) {
				noneWorkView.setVisibility(View.GONE);
				mDataLoaded = true;
				setData(hotWords,mData);
			} else {
				Toast.makeText(SearchActivity.this, "数据加载失败，稍候重试！",
						Toast.LENGTH_SHORT).show();
			}
			
			// After a failed refresh, data from an earlier success stays visible with only the
			// toast; the no-network view appears only when nothing has ever loaded.
			if(!mDataLoaded){
				noneWorkView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setData(List<String> hotWords,List<Bookbase> data){
		mHotWordPanel.setData(hotWords);
		mHotWordPanel.postInvalidate();
		// Rows from an earlier load are dropped first, so the list shows once. Ranks passed on are
		// 1-based.
		mContentListItemView.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			SearchBookListItem item = new SearchBookListItem(SearchActivity.this);
			mContentListItemView.addView(item);
			item.setData(data.get(i), i+1);
		}
	}
	
	 @Override  
	    public void onResume() {    
	       super.onResume();  
	       MobclickAgent.onEvent(this, "sousuo");
	    }  
	private void initView() {
		ScrollView view = (ScrollView) findViewById(R.id.content_scroll_view);
		mHotWordPanel = (HotWordView)findViewById(R.id.txt_hotword_panel) ;
		mHotWordPanel.setActivity(this);
		mContentListItemView = (LinearLayout) findViewById(R.id.rank_content_view);
		txtKeyword = (TextView) findViewById(R.id.txt_input);
		btnSearch = findViewById(R.id.btn_search);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyWord = txtKeyword.getText().toString().trim();
				// Trimming first means input made only of spaces is rejected like empty input.
				if (keyWord.length() < 1)
					Toast.makeText(SearchActivity.this, "关键词不能为空及空格！",
							Toast.LENGTH_SHORT).show();
				else {
					Intent intent = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					intent.putExtra("key_word", keyWord);
					startActivity(intent);
				}
			}
		});
		
		noneWorkView = (NoNetwokView) findViewById(R.id.no_net_view);
		noneWorkView.setListener(new NoNetwokView.doRefreshListener() {
			@Override
			public void doRefresh() {
				LoadDataTask task = new LoadDataTask();
				task.execute("");
			}
		});	
	}
	
	/**
	 * 检索一个热点词，同搜索按钮
	 */
	public void executeSearch(String keyWord) {
		Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
		intent.putExtra("key_word", keyWord);
		startActivity(intent);
	}

	private class SearchBookListItem extends LinearLayout implements View.OnClickListener {
		private TextView txtBookName;
		private TextView txtAuthor;
		private TextView txtBrief;
		private TextView txtRank;
		private ImageView ivCover;
		private View vNewFlag;
		private Bookbase mData;

		public SearchBookListItem(Context context) {
			super(context);
			initView();
		}

		private void initView() {
			// The layout is inflated into this row itself, so the row is the root of the item
			// views.
			LayoutInflater.from(getApplicationContext()).inflate(R.layout.search_rank_list_item_layout, this);
			txtBookName = (TextView) findViewById(R.id.ranking_bookName);
			txtAuthor = (TextView) findViewById(R.id.ranking_bookType);
			txtBrief = (TextView) findViewById(R.id.ranking_brief);
			ivCover = (ImageView) findViewById(R.id.ranking_content_img);
			vNewFlag = findViewById(R.id.iv_new_flag);
			txtRank = (TextView)findViewById(R.id.txt_rank);
			setBackgroundResource(R.drawable.common_selector);
			setOnClickListener(this);
		}
		/**
		 * 
		 * @param data
		 * @param rank 排名索引，从1开始
		 */
		public void setData(Bookbase data,int rank){
			txtBookName.setText(rank+". "+data.getBookName());
			txtAuthor.setText(data.getAuthorPenName());
			mData = data;
			txtBrief.setText(data.getBookDesp());
					
			String coverUrl = UrlManager.getBookCoverImg(data.getCoverImageUrl(),data.getBookId());
			AsyncRecylingImageLoader.loadBookCoverImage(coverUrl, ivCover);
			// Index is rank minus one, capped at 3: rank 2 uses rankBgRes[1], and rank 7 uses
			// rankBgRes[3].
			txtRank.setBackgroundResource(rank<4?rankBgRes[rank-1]:rankBgRes[3]);
			txtRank.setText(rank+"");
		}
		
		@Override
		public void onClick(View v) {
			// mData stays null until setData runs, so a click before then does nothing. Otherwise
			// it starts the book-introduction loader with the book id.
			if(mData!=null){
				BookIntroductionActivity.GetRemoteBookIntroductionInfo task = new BookIntroductionActivity.GetRemoteBookIntroductionInfo(SearchActivity.this);
				task.execute(mData.getBookId());
			}
		}
	}
}
