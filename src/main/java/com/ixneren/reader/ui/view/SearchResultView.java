/*
 * Lists books found for a keyword and loads more of them on demand. The first page comes in
 * through the constructor and is copied into searchAllBooks. A tappable footer starts
 * LoadMoreTask, which asks ContentService for count more books from offset start. It then appends
 * them, rebuilds the adapter over the whole list and scrolls back to where the new books begin.
 * start always equals the number of books held, so each request continues where the last one
 * ended.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-搜索结果
 * 
 */
public class SearchResultView extends LinearLayout {

	private Context context;
	/**
	 * Holds the first page only when the three-argument constructor supplies it; the other
	 * constructors show an empty list.
	 */
	private List<Bookbase> allBooks = new ArrayList<Bookbase>();

	private String keyWord;
	private ListView resultList;

	private ContentService contentService;
	/**
	 * Offset for the next request: set to the first page's size, then kept equal to
	 * searchAllBooks.size().
	 */
	private int start = 0;
	/**
	 * Page size; a reply shorter than this is taken as the last page.
	 */
	private int count = 20;
	/**
	 * Every book shown so far; later pages are appended here and the adapter is rebuilt over it.
	 */
	private List<Bookbase> searchAllBooks;
	private SearchResultAdapter searchResultAdapter;
	private LinearLayout v;
	private View footerView;

	public SearchResultView(Context context) {
		super(context);
		this.context = context;
		contentService = new ContentService(context);
		searchAllBooks = new ArrayList<Bookbase>();
		initView();
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		contentService = new ContentService(context);
		searchAllBooks = new ArrayList<Bookbase>();
		initView();
	}

	public SearchResultView(Context context, List<Bookbase> books, String keyWord) {
		super(context);
		this.context = context;
		this.allBooks = books;
		this.keyWord = keyWord;
		contentService = new ContentService(context);
		searchAllBooks = new ArrayList<Bookbase>();
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = (LinearLayout) layoutInflater.inflate(R.layout.search_result, this);

		resultList = (ListView) v.findViewById(R.id.search_result_list);
		// The footer is added before updateView calls setAdapter, the order older Android versions
		// of ListView require for footers.
		footerView = getView();
		resultList.addFooterView(footerView);
		updateView(allBooks);
	}

	private void updateView(List<Bookbase> books) {
		start = books.size();

		searchAllBooks.clear();
		searchAllBooks.addAll(books);

		LogUtil.d(context, "updateView allBooks.size() = " + allBooks.size());
		// The first adapter is built over the passed list rather than the copy in searchAllBooks;
		// LoadMoreTask replaces it with one over searchAllBooks.
		searchResultAdapter = new SearchResultAdapter(context, books, keyWord);
		resultList.setAdapter(searchResultAdapter);
		searchResultAdapter.notifyDataSetChanged();
	}

	private OnClickListener loadMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new LoadMoreTask().execute("");
		}
	};

	public View getView() {
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ranking_loadmore, null);
		v.setOnClickListener(loadMoreListener);
		return v;
	}

	/**
	 * 点击加载更多
	 * 
	 */
	private class LoadMoreTask extends AsyncTask<String, Integer, List<Bookbase>> {
		private ProgressDialog pd;
		private List<Bookbase> searchBook;
		private boolean offline;

		protected void onPostExecute(List<Bookbase> result) {
			try {
				// The dialog is cancelled inside its own try block, so a failure there does not
				// stop the new page from being shown.
				pd.cancel();
			} catch (Exception e) {
			}
			if (offline) {
				Toast.makeText(context, "没有网络链接!", 300).show();
			}
			// A null result (offline or failed request) or an empty one leaves the list and the
			// footer as they are.
			if (result != null && result.size() > 0) {
				searchAllBooks.addAll(result);
				start = searchAllBooks.size();
				searchResultAdapter = new SearchResultAdapter(context, searchAllBooks, keyWord);
				// Fewer than count books means there is no further page, so the footer is removed
				// and no more loads can be started.
				if (result.size() < count) {
					if (footerView != null)
						resultList.removeFooterView(footerView);
				}
				resultList.setAdapter(searchResultAdapter);
				searchResultAdapter.notifyDataSetChanged();
				// Scrolls to the last book of the previous page: with 20 books held and 20 more
				// loaded, start is 40 and the selection is 40 - 20 - 1 = 19.
				resultList.setSelection(start - result.size() - 1);
			}
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage("正在加载数据...");
			pd.show();
		}

		@Override
		protected List<Bookbase> doInBackground(String... params) {
			try {
				// When offline no request is made, searchBook stays null, and onPostExecute shows
				// only the toast.
				if (AndroidUtils.isOnline(context)) {
					searchBook = contentService.getRemoteSearchResultByKeyWord(keyWord, start, count);
				} else {
					offline = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return searchBook;
		}
	}

}
