/*
 * Shows the paged list of purchase records for one book, each expandable into the chapters it
 * bought, and opens the reader on a tapped chapter. onCreate reads the book id and name from the
 * launching intent, then LoadingDataAsyncTask fetches the first page of records. Pages are
 * appended to the shared mData list through doLoadFinished, and mHasNextPage decides whether a
 * trailing load-more group row appears. Tapping that row starts LoadMoreBookOrderDataTask, while
 * LoadChapterData fetches chapters for a record in batches of 20 and expands its group. Each task
 * shows a cancelable progress dialog, and cancelling the dialog cancels the task.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.CommonLoadMoreView;
import com.ixneren.readerapi.entity.BookOrderRecord;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class BookOrderDetailActivity extends AnalyticsSupportedActivity implements ILoadData<BookOrderRecord> {

	/**
	 * Used both as the request size for a page of records and as the threshold for deciding
	 * another page exists: a page of 50 or more sets the next-page flag, fewer clears it.
	 */
	private final static int pagesize = 50;

	/**
	 * Records held so far, in load order; the adapter reads it directly and doLoadFinished appends
	 * to it on the UI thread.
	 */
	private List<BookOrderRecord> mData = new ArrayList<BookOrderRecord>();

	/**
	 * When true, the adapter reports one extra group past the records, rendered as a load-more
	 * row.
	 */
	private boolean mHasNextPage = false;

	private String bookId;

	private String bookName;

	private BookOrderAdapter dataApdater;

	private ExpandableListView dataListView;

	private View emptyView;

	BookPayMode payMode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_order_detail_act);
		// Both extras are read before the first task starts, because the loading tasks and the
		// chapter rows rely on bookId.
		bookId = getIntent().getStringExtra("bookId");
		bookName = getIntent().getStringExtra("bookName");
		initView();

		new LoadingDataAsyncTask().execute("");
	}

	private void initView() {
		dataListView = (ExpandableListView) findViewById(R.id.list_content);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = findViewById(R.id.v_empty);

		dataApdater = new BookOrderAdapter();
		dataListView.setAdapter(dataApdater);
		// The empty view is shown by the list while the adapter reports no groups, for instance
		// before the first page arrives.
		dataListView.setEmptyView(emptyView);
		dataApdater.notifyDataSetChanged();

		dataListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click so the list does not expand or collapse the
				// group itself; only the final branch leaves that to the list.
				boolean ret = true;
				BookOrderRecord br = dataApdater.getGroup(groupPosition);
				if (br != null && br.hasLoadedChapterData()) {
					new LoadChapterData(groupPosition, br).execute();
				} else if (br == null) {
					new LoadMoreBookOrderDataTask(getApplicationContext(),
							dataApdater.getGroupCount() - 1).execute("");
				} else {
					ret = false;
				}
				return ret;
			}
		});
	}

	private Intent setChapterIntent(ShelfBook shelfBook, String id) {
		ReadIntent intent = new ReadIntent();
		intent.setChapterId(id);
		intent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);

		Bundle bundle = new Bundle();
		Intent open = new Intent();
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setShelfBook(shelfBook);
		bundle.putSerializable("ChapterIntent", intent);
		open.putExtras(bundle);
		return open;
	}

	/**
	 * Returns null; the page loading in this screen goes through the AsyncTask classes below
	 * instead.
	 */
	@Override
	public List<BookOrderRecord> getDataWithPage(int offset, int count)
			throws Exception {
		return null;
	}

	@Override
	public void doLoadFinished(boolean isFinished,
			List<BookOrderRecord> result, boolean hasNextPage) {
		mHasNextPage = hasNextPage;
		// The position is computed before the new records are appended and after the next-page
		// flag is updated, so with 50 records held and a new full page it is 50 + 1 = 51 plus any
		// header rows.
		int loc = dataApdater.getGroupCount() + dataListView.getHeaderViewsCount();
		mData.addAll(result);
		// The adapter is set again before the selection so the list scrolls to loc against the
		// enlarged data.
		dataListView.setAdapter(dataApdater);
		dataListView.setSelection(loc);
		dataApdater.notifyDataSetChanged();
	}

	class BookOrderAdapter extends BaseExpandableListAdapter{

		@Override
		public Chapter getChild(int groupPosition, int childPosition) {
			BookOrderRecord rec = getGroup(groupPosition);
			if (rec != null) {
				List<Chapter> collections = rec.getChapterData();
				if (childPosition >= 0 && childPosition < collections.size()) {
					return collections.get(childPosition);
				}
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// While a record's chapters are not fully loaded, one extra child is counted; getChild
			// returns null for it and getChildView draws a load-more row, so 20 loaded chapters
			// give 21 rows.
			return mData.get(groupPosition).getChapterData().size()+ (mData.get(groupPosition).hasChapterDataLoadedFully() ? 0 : 1);
		}

		@Override
		public BookOrderRecord getGroup(int groupPosition) {
			// Any position past the records, such as the load-more row, maps to null rather than
			// throwing.
			return groupPosition < mData.size() ? mData.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return mData.size() + (mHasNextPage ? 1 : 0);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChapterViewHolder holder = null;
			// child rows are always inflated anew, never recycled
			convertView = getLayoutInflater().inflate(
					R.layout.book_order_chapter_item, null);
			holder = new ChapterViewHolder(convertView);
			convertView.setTag(holder);
			Chapter data = getChild(groupPosition, childPosition);
			// Only one of the two halves is visible: the chapter content when getChild found a
			// chapter, the load-more strip when it returned null.
			holder.vContent.setVisibility(data != null ? View.VISIBLE : View.GONE);
			holder.vLoadMore.setVisibility(data == null ? View.VISIBLE : View.GONE);
			holder.groupId = groupPosition;

			if (data != null) {
				holder = (ChapterViewHolder) convertView.getTag();
				holder.data = data;
				holder.btnChecked.setVisibility(View.GONE);
				holder.txtDownloadFlag
						.setVisibility(Chapter.hasDownload(bookId, data.getId()) ? View.VISIBLE
								: View.GONE);
				holder.txtFreeFlag.setVisibility(View.GONE);
				holder.txtTitle.setText(data.getName());
			}

			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			BookOrderRecord data = getGroup(groupPosition);
			if (data != null) {
				// Record rows and the load-more row share one group view type, so a recycled view
				// of the other kind is dropped and a new one is built.
				if (convertView instanceof CommonLoadMoreView) convertView = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.book_order_group_item, null);
					GroupViewHolder holder = new GroupViewHolder(convertView);
					convertView.setTag(holder);
				}
				GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
				holder.txtTitle.setText("订购" + data.getChapterCount() + "章");
				holder.txtAmount.setText(data.getCharge()+"铜币");
				holder.txtDate.setText(data.getDate());
			}else{
				// A recycled record row cannot act as the load-more view, so only a
				// CommonLoadMoreView is reused here.
				if (!(convertView instanceof CommonLoadMoreView)) convertView = null;
				if (convertView == null) convertView = new CommonLoadMoreView(getApplicationContext());
				CommonLoadMoreView loadingView = (CommonLoadMoreView) convertView;
				loadingView.hideProgressDialog();
			}

			return convertView;
		}

	}

	/**
	 * Caches the title, amount and date views of a record row so getGroupView does not look them
	 * up again.
	 */
	class GroupViewHolder {

		TextView txtTitle;
		TextView txtAmount;
		TextView txtDate;

		public GroupViewHolder(View convertView) {
			txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
		}

	}

	/**
	 * Holds one chapter row's views together with the group position and chapter it currently
	 * shows; the click listeners read these fields when they fire.
	 */
	class ChapterViewHolder {

		TextView txtFreeFlag;
		TextView txtDownloadFlag;
		TextView txtTitle;
		ImageView btnChecked;

		View vLoadMore;
		View vContent;
		int groupId;

		Chapter data;

		public ChapterViewHolder(View convertView) {
			txtDownloadFlag = (TextView) convertView
					.findViewById(R.id.chapter_download_status);
			txtTitle = (TextView) convertView.findViewById(R.id.chapter_title);
			btnChecked = (ImageView) convertView.findViewById(R.id.btn_checked);
			txtFreeFlag = (TextView) convertView
					.findViewById(R.id.chapterlist_free_flag);
			vLoadMore = convertView.findViewById(R.id.txt_load_more);
			vContent = convertView.findViewById(R.id.content_view);
			vLoadMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads the next batch of chapters for the group recorded when the row was
					// drawn.
					new LoadChapterData(groupId, dataApdater.getGroup(groupId)).execute("");
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShelfBook book = new ShelfBook();
					book.setBookId(bookId);
					book.setBookName(bookName);
					// The reader receives a ShelfBook built from this screen's book id and name
					// plus the tapped chapter's id.
					Intent it = setChapterIntent(book, data.getId());
					it.setClass(getApplicationContext(), ReadActivity.class);
					BookOrderDetailActivity.this.startActivity(it);
				}
			});

		}

	}

	/**
	 * Loads the first page of records; its offset is the current record count, which is zero on
	 * the first run.
	 */
	private class LoadingDataAsyncTask extends AsyncTask<String, String, Boolean> {

		String errorMsg = "数据加载失败！";

		private ProgressDialog mProgressDialog = null;

		List<BookOrderRecord> data = new ArrayList<BookOrderRecord>();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(BookOrderDetailActivity.this);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task, and onPostExecute then skips
							// its work.
							cancel(true);
						}
					});
			mProgressDialog.show();

		}


		@Override
		protected Boolean doInBackground(String... params) {

			try {
				data.addAll(new ContentService(getApplicationContext())
						.getBookOrderRecordDetail(
								bookId, mData.size(), pagesize));
				return true;
			} catch (ErrorMsgException e) {
				e.printStackTrace();
				// An ErrorMsgException replaces the default message with its own text, which is
				// shown as a toast on failure.
				errorMsg = e.getLocalizedMessage();
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (result != null && result) {
					// A page of at least pagesize records is taken to mean more pages exist.
					doLoadFinished(true, data, data.size() >= pagesize);
				} else if (errorMsg != null && errorMsg.length() > 0) {
					Toast.makeText(BookOrderDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}


	/**
	 * Fetches the page that follows the records already shown, starting at the offset given by the
	 * group click handler.
	 */
	private class LoadMoreBookOrderDataTask extends
			AsyncTask<String, String, Boolean> {

		List<BookOrderRecord> data = new ArrayList<BookOrderRecord>();

		private String errMsg = "数据加载失败，稍候重试！";

		private boolean hasNextPage = false;

		private int offset = 0;

		private ProgressDialog mProgressDialog = null;

		/**
		 * Application context passed in by the caller, used only for the failure toast.
		 */
		private Context mCtx;

		public LoadMoreBookOrderDataTask(Context ctx, int offset) {
			this.mCtx = ctx;
			this.offset = offset;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				List<BookOrderRecord> bookData = new ContentService(
						getApplicationContext()).getBookOrderRecordDetail(
						bookId, offset, BookOrderDetailActivity.pagesize);
				hasNextPage = bookData.size() >= BookOrderDetailActivity.pagesize;
				data.addAll(bookData);
				return true;
			} catch (Exception e) {
				// Every exception marks the load as failed, but only an ErrorMsgException supplies
				// its own message; others keep the default text.
				if (e instanceof ErrorMsgException) {
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
			}

			return false;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(BookOrderDetailActivity.this);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgressDialog.show();
		}


		@Override
		protected void onPostExecute(Boolean result) {

			if (!this.isCancelled()) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (result) {
					doLoadFinished(result, data, hasNextPage);
				} else {
					Toast.makeText(mCtx, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

		}

	}


	/**
	 * Fetches the next batch of chapters for one record and appends them to that record's chapter
	 * list.
	 */
	private class LoadChapterData extends
			AsyncTask<String, String, Boolean> {
		String errorMsg = "数据加载失败！";

		private ProgressDialog mProgressDialog = null;

		List<Chapter> data = new ArrayList<Chapter>();

		BookOrderRecord orderData;

		int groupPos;


		public LoadChapterData(int gp, BookOrderRecord data) {
			this.orderData = data;
			this.groupPos = gp;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(BookOrderDetailActivity.this);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			mProgressDialog.show();
		}


		@Override
		protected Boolean doInBackground(String... params) {
			try {
				data.addAll(new ContentService(getApplicationContext())
						.getBookOrderChapter("" + orderData.getId(), orderData.getChapterData().size(), 20));
				return true;
			} catch (ErrorMsgException e) {
				errorMsg = e.getLocalizedMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (result != null && result) {
					// The chapters are appended on the UI thread, and expanding the group makes
					// the list show the new rows.
					orderData.getChapterData().addAll(data);
					dataListView.expandGroup(groupPos);
				} else if (errorMsg != null && errorMsg.length() > 0) {
					Toast.makeText(BookOrderDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
