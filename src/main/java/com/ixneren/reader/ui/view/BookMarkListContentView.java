/*
 * Shows the bookmarks of one shelf book as a list inside ChapterContentActivity and opens the
 * reader at a chosen bookmark. setData stores the book and starts LoadBookMarkTask, which fetches
 * bookmarks through ContentService off the UI thread and appends them to bookMarkData, the list
 * LoadBookMarkAdapter reads from. A tap runs DoReadActionAsyncTask. If the chapter text is already
 * saved, or its price is zero or below, it starts ReadActivity with an intent from
 * setChapterIntent. Otherwise it hands the pay mode to BuyBookActivity.LoadDataTask. A long press
 * asks for confirmation, then deletes the bookmark from the database and from the list.
 */
package com.ixneren.reader.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.BuyBookActivity;
import com.ixneren.reader.ui.ChapterContentActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.util.DateFormatUtil;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.FileUtils;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 书签列表内容
 *
 */

public class BookMarkListContentView extends LinearLayout {
	ListView mListView;

	/**
	 * Owning activity, used as dialog context, to start ReadActivity and to receive the tapped
	 * bookmark through setCheckedData.
	 */
	ChapterContentActivity mOwnActivity;
	LoadBookMarkAdapter myAdapter;
	/**
	 * Backing list shared by the adapter, the loading task and the delete handler; it is changed
	 * only in UI-thread callbacks, each followed by notifyDataSetChanged.
	 */
	List<BookMark> bookMarkData = new ArrayList<BookMark>();

	/**
	 * Null until setData runs; the tap handler and both tasks read its book id, so setData must
	 * come first.
	 */
	private ShelfBook shelfBook;

	public BookMarkListContentView(ChapterContentActivity context) {
		super(context);
		mOwnActivity = context;
		// Inflates into this view itself, so the findViewById calls in initView find the inflated
		// children.
		LayoutInflater.from(mOwnActivity).inflate(R.layout.bookmark_list_content_view, this);

		initView();
	}

	/** 设置当前书籍数据，并启动异步线程读取书签列表*/
	public void setData(ShelfBook book) {
		// Each call starts a new load whose results are added to the current list; the empty
		// string argument is not read by doInBackground.
		shelfBook = book;

		LoadBookMarkTask task = new LoadBookMarkTask();
		task.execute("");
	}

	/**
	 * Packs the chapter id, the bookmark as start position, the directory source type and the
	 * shelf book into a ReadIntent stored as a Serializable under "ChapterIntent"; the caller sets
	 * the target class.
	 */
	private Intent setChapterIntent(String chapterId, BookMark mark) {
		ReadIntent readIntent = new ReadIntent();
		readIntent.setStartPosition(mark);
		readIntent.setChapterId(chapterId);
		readIntent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// CLEAR_TOP closes activities above an existing instance of the target in the task instead
		// of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (shelfBook != null) {
			readIntent.setShelfBook(shelfBook);
		}
		bundle.putSerializable("ChapterIntent", readIntent);
		intent.putExtras(bundle);

		return intent;
	}

	private void initView() {
		mListView = (ListView)findViewById(R.id.chaptercontent_chapterlist);

		myAdapter = new LoadBookMarkAdapter();
		mListView.setAdapter(myAdapter);
		// ListView shows this view whenever the adapter count is zero, including while the first
		// load is still running.
		mListView.setEmptyView(findViewById(R.id.txt_empty_view));
		myAdapter.notifyDataSetChanged();

		//书签列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Builds a minimal Chapter from the bookmark, enough for DoReadActionAsyncTask to
				// check the saved file and the pay mode by book and chapter id.
				Chapter chapter = new Chapter();
				chapter.setBookId(shelfBook.getBookId());
				BookMark bookMark = myAdapter.getItem(position);
				chapter.setId(bookMark.getChapterId());
				chapter.setName(bookMark.getChapterTitle());


				// The activity learns the chosen bookmark before the async check starts.
				mOwnActivity.setCheckedData(bookMark);

				DoReadActionAsyncTask task = new DoReadActionAsyncTask(position, chapter, bookMark);
				task.execute("");
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				// One listener serves both buttons; only BUTTON_POSITIVE ("删除") deletes, the
				// negative button just closes the dialog.
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							// The item is looked up again at confirm time by the position captured
							// at the long press; getItem returns null for an out-of-range
							// position, hence the check.
							BookMark mark = myAdapter.getItem(pos);
							if (mark != null)
							{
								// Deletes from storage, then from the in-memory list, then
								// refreshes so the row disappears.
								DBUtils.getIntstance(mOwnActivity).bookMarkDelegate.delete(mark);
								bookMarkData.remove(mark);
								myAdapter.notifyDataSetChanged();
							}
						}
					}
				};

				new AlertDialog.Builder(mOwnActivity).setMessage("删除标签？").setNegativeButton("取消", l).setPositiveButton("删除", l).show();

				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	/**单本书籍书签列表获取--异步数据*/
	private class LoadBookMarkTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Filled in the background and copied into bookMarkData only in onPostExecute, so the
		 * adapter's list is never touched off the UI thread.
		 */
		private List<BookMark> bookMarks = new ArrayList<BookMark>();
		
		private ProgressDialog mProgressDialog = null;

		/**用于书签列表信息加载*/
		public LoadBookMarkTask() {
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			ContentService cs = new ContentService(getContext());
			List<BookMark> bmList= cs.getBookMarkList(shelfBook.getBookId());

			bookMarks.addAll(bmList);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The dialog comes from onPreExecute; any exception while cancelling it is
				// ignored.
				mProgressDialog.cancel();
			} catch (Exception e) {}

			if (result)
			{
				// Appends to whatever bookMarkData already holds rather than replacing it.
				bookMarkData.addAll(bookMarks);
				myAdapter.notifyDataSetChanged();
			}else
			{
				bookMarkData.clear();
				myAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			// 显示系统自带等待框
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mOwnActivity);
			mProgressDialog.setMessage("正在加载书签...");
			mProgressDialog.setIndeterminate(true);
			// The back key can close the dialog, but nothing cancels the task, so the load still
			// finishes and fills the list.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	/**动态加载显示数据*/
	private class LoadBookMarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bookMarkData.size();
		}

		@Override
		public BookMark getItem(int position) {
			// Out-of-range positions give null instead of an exception.
			if (position >= 0 && position < bookMarkData.size()) {
				return bookMarkData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handlers work from the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnView = convertView;
			ViewHolder viewHolder;
			// Inflates a row only when ListView offers no recycled view; a recycled row reuses the
			// ViewHolder kept in its tag and skips findViewById.
			if (returnView == null) {
				returnView = LayoutInflater.from(getContext()).inflate(R.layout.book_mark_list_item, null);
				viewHolder = new ViewHolder(returnView);
				returnView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)returnView.getTag();
			}

			viewHolder.setData(getItem(position));
			
			return returnView;
		}

		class ViewHolder {
			TextView txtContent;
			TextView txtTitle;
			TextView txtDate;

			ViewHolder(View v) {
				txtContent = (TextView) v.findViewById(R.id.mark_content);
				txtTitle = (TextView) v.findViewById(R.id.mark_chapter_title);
				txtDate = (TextView) v.findViewById(R.id.mark_date);
			}

			BookMark markData;
			void setData(BookMark mark) {
				markData = mark;

				txtContent.setText(mark.getBookMarkContent());
				txtTitle.setText(mark.getChapterTitle());
				String time = DateFormatUtil.formatDate(mark.getDate(), null);
				txtDate.setText(time);
			}
		}
		
	}

	/**获取点击章节数据和状态进行处理*/
	private class DoReadActionAsyncTask extends AsyncTask<String, String, Boolean> {
		/**
		 * When non-empty, onPostExecute shows this text as a toast in place of any other outcome.
		 */
		String errorMsg = "";

		private ProgressDialog mProgressDialog = null;
		private Chapter chapter;
		private int pos;

		/**
		 * Fetched only when the chapter file is not saved locally; it stays null if the file
		 * exists, or if the request throws or returns null.
		 */
		private BookPayMode payMode;
		private BookMark bookMark;

		public DoReadActionAsyncTask(int pos, Chapter chapter, BookMark bm) {
			this.chapter = chapter;
			this.pos = pos;
			this.bookMark = bm;
		}

		@Override
		protected void onPreExecute() {
			// 显示系统自带等待框
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mOwnActivity);
			mProgressDialog.setMessage("正在加载中...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			// Three outcomes. Example: result false with payMode null gives the failure toast,
			// while result false with payMode price 5 starts the purchase task.
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(mOwnActivity, errorMsg, Toast.LENGTH_SHORT).show();
			} else if(result){

				Intent intent = setChapterIntent(chapter.getId(), bookMark);
				intent.setClass(mOwnActivity, ReadActivity.class);
				mOwnActivity.startActivity(intent);
				// The owning activity is finished once ReadActivity is started.
				mOwnActivity.finish();
			} else {
				if (payMode == null) {
					Toast.makeText(mOwnActivity, "加载信息失败，稍候重试！", Toast.LENGTH_SHORT).show();
				} else {
					// The purchase flow gets a Bookbase carrying only the shelf book's id and
					// name.
					Bookbase book = new Bookbase();
					book.setBookId(shelfBook.getBookId());
					book.setBookName(shelfBook.getBookName());

					BuyBookActivity.LoadDataTask task = new BuyBookActivity.LoadDataTask(mOwnActivity, payMode, book, chapter);
					task.execute("");
				}
			}

		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean isFree = false;

			// A saved plain-text file counts as readable without a server call.
			isFree = FileUtils.isFileExist(Chapter.getSaveFilePlainTextPath(shelfBook.getBookId(), chapter.getId()));

			if (!isFree) {
				ContentService cs = new ContentService(mOwnActivity);
				try {
					// A non-numeric chapter id makes parseInt throw; the catch leaves isFree false
					// and payMode null, which leads to the failure toast.
					payMode = cs.getBookPayMode(shelfBook.getBookId(), Integer.parseInt(chapter.getId()));
					if(payMode != null){
						// Example: price 0 gives true and opens the reader; price 20 gives false
						// with payMode kept for the purchase.
						if (payMode.price <= 0) {
							isFree = true;
						} else {
							isFree = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isFree;
		}
	}
}
