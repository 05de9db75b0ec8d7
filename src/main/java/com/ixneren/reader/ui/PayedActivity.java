/*
 * Shows the user's purchase records as a paged list. onCreate fetches the first page on a
 * background task behind a cancellable progress dialog. That task and the load-more task both pass
 * their rows to doLoadFinished on the UI thread, which appends them to the adapter and adds or
 * removes the load-more footer. Tapping the footer fetches the next page, starting at the current
 * item count. Tapping a record opens either the per-chapter order detail screen or the reader. The
 * list, adapter and footer are shared fields that both tasks update.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.CommonLoadMoreView;
import com.ixneren.reader.ui.view.PayedBookAdapter;
import com.ixneren.readerapi.entity.BookOrderRecordSummary;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class PayedActivity extends AnalyticsSupportedActivity implements ILoadData<BookOrderRecordSummary> {

	/**
	 * Row count asked for on every request. A page that returns at least this many rows is taken
	 * to mean another page may follow.
	 */
	private static final int pageSize = 20;
	View emptyView;
	private ListView payedList;
	private PayedBookAdapter listAdapter;
	private CommonLoadMoreView loadingMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_payed_list_act);
		initView();
		// The argument string is ignored by doInBackground. Only the first page, at offset 0, is
		// loaded here.
		new GetPayedListAsyncTask().execute("");
	}

	private void initView() {
		loadingMoreView = new CommonLoadMoreView(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = findViewById(R.id.empty_view);
		payedList = (ListView) findViewById(R.id.content_list_view);
		listAdapter = new PayedBookAdapter(this);
		payedList.setEmptyView(emptyView);
		payedList.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		payedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// ListView positions count header views first. Header taps are ignored, and list
				// rows are mapped to adapter indexes by subtracting the header count.
				if (position < payedList.getHeaderViewsCount()) {
					return;
				} else if (position >= payedList.getHeaderViewsCount() + listAdapter.getCount()) {
					if (!loadingMoreView.isLoading()) {
						new LoadMoreDataTask(PayedActivity.this, listAdapter.getCount()).execute("");
					}
					return;
				}
				BookOrderRecordSummary summary = listAdapter.getItem(position - payedList.getHeaderViewsCount());
				// Records charged per chapter open the order detail screen with the bookId and
				// bookName extras. Any other charge type builds a ShelfBook and opens the reader
				// directly.
				if (summary.getChargeType() == BookOrderRecordSummary.ChargeType.ChargeType_CHAPTER) {
					Intent intent = new Intent(PayedActivity.this, BookOrderDetailActivity.class);
					intent.putExtra("bookId", summary.getBookId());
					intent.putExtra("bookName", summary.getBookName());
					startActivity(intent);
				} else {
					// Only the id and name are copied from the summary into the ShelfBook.
					ShelfBook book = new ShelfBook();
					book.setBookId(summary.getBookId());
					book.setBookName(summary.getBookName());
					Intent intent = setReadingShelfBookIntent(book);
					intent.setClass(getApplicationContext(), ReadActivity.class);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.btn_goto_bookstore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PayedActivity.this, FrameActivity.class);
				// NEW_TASK with CLEAR_TOP brings an existing FrameActivity forward and clears the
				// activities above it. The extra names the home tab, and this screen then
				// finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab_activity_id", TabHomeActivity.class.getSimpleName());
				startActivity(intent);
				finish();
			}
		});
	}

	private class GetPayedListAsyncTask extends AsyncTask<String, String, List<BookOrderRecordSummary>> {

		ProgressDialog pd = null;
		private String errorMsg;

		private GetPayedListAsyncTask() {
			pd = new ProgressDialog(PayedActivity.this);
			pd.setMessage("正在获取已购买记录...");
		}

		@Override
		protected void onPreExecute() {
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// cancel(false) does not interrupt the running request. AsyncTask then calls
					// onCancelled instead of onPostExecute, so the list is not filled.
					cancel(false);
				}
			});
			pd.show();
		}

		@Override
		protected List<BookOrderRecordSummary> doInBackground(String... strings) {
			// A failed request gives null and its message, which onPostExecute shows.
			List<BookOrderRecordSummary> list = new ArrayList<BookOrderRecordSummary>();
			try {
				list.addAll(new ContentService(getApplicationContext())
						.getBookOrderRecordSummary(0, pageSize));
			} catch (ErrorMsgException e) {
				e.printStackTrace();
				errorMsg = e.getLocalizedMessage();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<BookOrderRecordSummary> result) {
			if (isCancelled()) return;
			// The dismissal is wrapped so an exception from the dialog cannot stop the rows from
			// being shown.
			try {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				// A full page of 20 rows turns on the load-more footer; fewer rows means the list
				// is complete.
				doLoadFinished(true, result, result.size() >= pageSize ? true : false);
			} else {
				// A null result with no message shows nothing.
				if (errorMsg != null && errorMsg.length() > 0)
					Toast.makeText(PayedActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches one page starting at offset. On success it hands the rows to doLoadFinished; on
	 * failure it shows errMsg.
	 */
	private class LoadMoreDataTask extends AsyncTask<String, String, Boolean> {
		List<BookOrderRecordSummary> data = new ArrayList<BookOrderRecordSummary>();
		/**
		 * Default text, replaced only when the exception is an ErrorMsgException.
		 */
		private String errMsg = "数据加载失败，稍后重试！";
		private Context mCtx;
		private boolean hasNextPage = true;
		private int offset = 0;

		public LoadMoreDataTask(Context ctx, int offset) {
			this.mCtx = ctx;
			this.offset = offset;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				List<BookOrderRecordSummary> bookData = new ContentService(getApplicationContext())
						.getBookOrderRecordSummary(offset, pageSize);
				// For example, offset 20 returning 7 rows sets hasNextPage to false, so
				// doLoadFinished removes the footer.
				hasNextPage = bookData.size()>=pageSize?true:false;
				data.addAll(bookData);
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
		protected void onPreExecute() {
			// Puts the footer into its progress state before the request starts.
			loadingMoreView.showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled())
				return;
			loadingMoreView.hideProgressDialog();
			if (result) {
				doLoadFinished(result, data, hasNextPage);
			} else {
				Toast.makeText(mCtx, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public List<BookOrderRecordSummary> getDataWithPage(int offset, int pageSize) throws Exception {
		return null;
	}

	@Override
	public void doLoadFinished(boolean success, List<BookOrderRecordSummary> data, boolean hasNextPage) {
		if (!success) return;
		// Records the list position of the first new row before appending. With 20 rows and no
		// headers this gives 20, so the list lands on the start of the new page.
		int scrollPos = listAdapter.getCount() + payedList.getHeaderViewsCount();
		listAdapter.addData(data);
		if (hasNextPage) {
			// The footer is added at most once, however many pages arrive.
			if (payedList.getFooterViewsCount() <= 0) {
				payedList.addFooterView(loadingMoreView);
				// A newly added footer starts in its idle state rather than showing progress.
				loadingMoreView.hideProgressDialog();
			}
		} else {
			if (payedList.getFooterViewsCount() > 0) {
				payedList.removeFooterView(loadingMoreView);
			}
		}
		// Setting the adapter again resets the list's scroll position. setSelection then moves it
		// back to scrollPos.
		payedList.setAdapter(listAdapter);
		payedList.setSelection(scrollPos);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a reader intent with an empty chapter id and the book-introduction source type. The
	 * ReadIntent travels as the serializable extra "ChapterIntent", and the caller sets the target
	 * class.
	 */
	private Intent setReadingShelfBookIntent(ShelfBook shelfBook) {
		ReadIntent chapterIntent = new ReadIntent();
		chapterIntent.setChapterId("");
		chapterIntent.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);

		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		chapterIntent.setShelfBook(shelfBook);
		bundle.putSerializable("ChapterIntent", chapterIntent);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
