/*
 * Shows a book's directory and acts on taps. init stores the current chapter and shelf book and
 * starts LoadDirectoryTask. That task takes volumes from the directory cache and goes to the
 * server when the cache is empty or a refresh is asked for; when it finishes, it builds a
 * CheckChapterListAdapter and scrolls to the current chapter. A tapped chapter that ChapterPayUtil
 * reports as free opens ReadActivity and closes the directory. Any other chapter is stored on the
 * owning activity, and BuyBookActivity's LoadDataTask starts the purchase. init must run before
 * any tap, because every path reads shelfBook.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyroren.ledushu.R;
import com.ixneren.reader.ui.BuyBookActivity;
import com.ixneren.reader.ui.ChapterContentActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.formats.m17k.ChapterPayUtil;

/**
 * 功能: 目录页，书的分卷和章节；点击免费或已购买的章节开始阅读，收费章节进入购买
 */
public class ChapterContentView extends LinearLayout implements AdapterView.OnItemClickListener {
	ListView mListView;

	ChapterContentActivity mOwnActivity;
	CheckChapterListAdapter myAdapter;

	private String chapterId;
	private ShelfBook shelfBook;

	public ChapterContentView(ChapterContentActivity context) {
		super(context);
		mOwnActivity = context;
		LayoutInflater.from(mOwnActivity).inflate(R.layout.chapter_content_view, this);

		mListView = (ListView) findViewById(R.id.chaptercontent_chapterlist);
		mListView.setOnItemClickListener(this);
	}

	/** 设置书籍和正在读的章节，并读取目录 */
	public void init(String bookName, String chapterId, String chapterName, ShelfBook shelfBook) {
		this.chapterId = chapterId;
		this.shelfBook = shelfBook;

		// doInBackground ignores its parameters; the empty string only satisfies execute.
		new LoadDirectoryTask(false).execute("");
	}

	/** 从服务器重新取目录(连载的新章节) */
	public void doRefreshDirectory() {
		new LoadDirectoryTask(true).execute("");
	}

	private Intent setChapterIntent(String cId) {
		ReadIntent chapter = new ReadIntent();
		chapter.setChapterId(cId);
		chapter.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
		chapter.setShelfBook(shelfBook);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// With CLEAR_TOP, an existing ReadActivity in the task and the activities above it are
		// cleared when the new one starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		bundle.putSerializable("ChapterIntent", chapter);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = myAdapter.getItem(position);
		// Volume header rows are ignored; only Chapter rows react to a tap.
		if (!(item instanceof Chapter)) {
			return;
		}
		Chapter chapter = (Chapter) item;
		// The book id is set on the chapter before the payment check, which receives both the
		// chapter and the book id.
		chapter.setBookId(shelfBook.getBookId());
		if (ChapterPayUtil.isFree(mOwnActivity, shelfBook.getBookId(), chapter)) {
			Intent intent = setChapterIntent(chapter.getId());
			intent.setClass(mOwnActivity, ReadActivity.class);
			mOwnActivity.startActivity(intent);
			mOwnActivity.finish();
		} else {
			// 购买成功后由目录界面打开这一章
			mOwnActivity.setCheckedData(chapter);
			Bookbase book = new Bookbase();
			book.setBookId(shelfBook.getBookId());
			book.setBookName(shelfBook.getBookName());
			new BuyBookActivity.LoadDataTask(mOwnActivity, null, book, chapter).execute("");
		}
	}

	/** 读取目录：先用目录缓存，没有或刷新时从服务器取 */
	private class LoadDirectoryTask extends AsyncTask<String, String, Boolean> {
		private boolean refresh;
		private List<Volume> volumes;
		private String errorMsg = null;
		private ProgressDialog mProgressDialog = null;

		LoadDirectoryTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mOwnActivity);
			mProgressDialog.setMessage(refresh ? "正在刷新目录..." : "正在加载目录...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String bookId = shelfBook.getBookId();
			// The cache lookup runs even on a refresh. Its result is replaced only when the server
			// call succeeds, so a failed refresh still shows the cached volumes.
			volumes = GlobalApp.getInstance().getDirectoryCacheManager().getDirectoryByBookId(bookId);
			if (refresh || volumes.isEmpty()) {
				try {
					// getBookDirectory receives a fresh, empty list.
					volumes = new ContentService(mOwnActivity).getBookDirectory(bookId, new ArrayList<Volume>());
				} catch (ErrorMsgException e) {
					errorMsg = e.getLocalizedMessage();
					// Returning false only adds an error toast. The list is still built from
					// whatever volumes holds.
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception from cancel is ignored so that the list is still filled in.
			try {
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			if (!result) {
				Toast.makeText(mOwnActivity, errorMsg, Toast.LENGTH_SHORT).show();
			}
			myAdapter = new CheckChapterListAdapter(mOwnActivity, volumes, false);
			mListView.setAdapter(myAdapter);
			// 定位到正在读的章节
			List<Object> items = myAdapter.getChapterList();
			// The scan covers the flat list, volume rows included, so i is the ListView position.
			// The first match wins, and with no match the selection is not set.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof Chapter && ((Chapter) items.get(i)).getId().equals(chapterId)) {
					mListView.setSelection(i);
					break;
				}
			}
		}
	}
}
