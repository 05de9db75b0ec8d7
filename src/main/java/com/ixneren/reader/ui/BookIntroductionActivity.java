/*
 * Shows a book's introduction page with the title, an info view, up to three recommended books,
 * comments and a back button. onCreate takes one of three paths. A VIEW intent without the ixneren
 * scheme builds a ShelfBook from its extras, replaces any shelf row for that id with a temporary
 * one, appends the id to a comma-separated preference list and loads the introduction in
 * LoadIntroductionBookFromLocal. Otherwise, when online, it renders a book and pay mode passed in
 * the intent or fetches them with GetRemoteBookInfo, and loads recommendations; when offline it
 * shows a no-network tip. A main-looper handler registered with MessageCenter closes the screen on
 * a pay-success message and is removed in onDestroy.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.BookIntroductionCommentView;
import com.ixneren.reader.ui.view.BookIntroductionInfoView;
import com.ixneren.reader.ui.view.RecommendBookItemView;
import com.ixneren.reader.ui.view.TimerManager;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.List;

public class BookIntroductionActivity extends AnalyticsSupportedActivity
		implements View.OnClickListener {
	/**
	 * Taken from the "bookId" extra, then replaced by the URI segment or by the VIEW bundle's id
	 * when those paths apply.
	 */
	private String bookId = null;
	/**
	 * The introduction currently shown; set by the local task, by the remote task on success, or
	 * from the serialized "book_data" extra.
	 */
	private IntroductionBook book;

	private ImageView topBackBtn;
	private TextView topBarTitle;

	/**
	 * Read from the "higherName" extra; here it is only written to the log.
	 */
	private String higherName;

	private BookIntroductionInfoView infoView;
	private View vNoNetTip;
	private View vBookDetail;
	
	private SystemSettingSharedPreferencesUtils sssp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sssp = new SystemSettingSharedPreferencesUtils(this);
		setContentView(R.layout.bookintroduction_act);
		// Runs before the intent is inspected so the back button, recommend views, progress bar
		// and comment view are bound on every path.
		initView();
		Intent intent = getIntent();
		vNoNetTip = findViewById(R.id.system_nonetwork);
		vBookDetail = findViewById(R.id.v_book_detail);
		higherName = intent.getStringExtra("higherName");
		bookId = intent.getStringExtra("bookId");
		topBarTitle = (TextView) findViewById(R.id.bookintrodution_top_title);
		
		infoView = (BookIntroductionInfoView) findViewById(R.id.bookintrodution_infoview);
		infoView.setActivity(this);

		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		boolean comeFromOtherApp = false;
		String scheme = getIntent().getScheme();
		if (scheme != null && scheme.equals("ixneren")) {
			String data = getIntent().getDataString();
			// the book id is the fourth "/"-separated segment of the data URI
			if (data != null) {
				String[] segments = data.split("/");
				if (segments.length > 3) {
					bookId = segments[3];
				}
			}
			comeFromOtherApp = true;
		} 
		
		// A VIEW intent with the ixneren scheme is handled by the online or offline branches
		// below, not this one.
		if (Intent.ACTION_VIEW.equals(action) && !comeFromOtherApp) {
			TimerManager.getInstance(this).start();
			ShelfBook book = new ShelfBook();
			book.setBookId(bundle.getString("bookId"));
			book.setBookName(bundle.getString("bookname"));
			book.setAuthorPenname(bundle.getString("author"));
			book.setCoverImageUrl(bundle.getString("coverUrl"));
			book.setChapterCount(bundle.getString("chapterCount"));
			book.setLastUpdateChapterDate(bundle.getString("lastUpdateDate"));
			bookId = book.getBookId();
			// If the shelf already holds this id, its chapter and unread counts replace the extras
			// and the old row is deleted, so the insert below leaves one row for the id; the
			// carried non-null unread count is then kept by insertDefaultBook.
			ShelfBook originalBook = DBUtils.getIntstance(
					getApplicationContext()).bookShelfDelegate.getBook(book
					.getBookId());
			if (originalBook != null) {
				book.setChapterCount(originalBook.getChapterCount());
				book.setUnReadChapterCount(originalBook.getUnReadChapterCount());
				DBUtils.getIntstance(getApplicationContext()).bookShelfDelegate.delBookById(bookId);
			}
			insertDefaultBook(book);
			
			SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(this);
			String needAddBookIds = sp.readStr("needAddToShelfBookIdsKey");
			// Example: stored "7,9" and bookId "12" gives "7,9,12"; a missing or empty value gives
			// just "12". An id already in the list is appended again.
			if(needAddBookIds != null && !needAddBookIds.equals(""))
				needAddBookIds = new StringBuilder(needAddBookIds).append(",").append(bookId).toString();
			else
				needAddBookIds = bookId;
			sp.saveStr("needAddToShelfBookIdsKey", needAddBookIds);
			
			initView();
			// Both outcomes hide the no-network tip and show the details; only the offline one
			// logs.
			if (AndroidUtils.isOnline(this)) {
				vNoNetTip.setVisibility(View.GONE);
				vBookDetail.setVisibility(View.VISIBLE);
			} else {
				vNoNetTip.setVisibility(View.GONE);
				vBookDetail.setVisibility(View.VISIBLE);
				LogUtil.d(this, "From Intent higherName = " + higherName);
			}
			new LoadIntroductionBookFromLocal().execute("");
		} else if(AndroidUtils.isOnline(this)) {
			initView();
			vNoNetTip.setVisibility(View.GONE);
			vBookDetail.setVisibility(View.VISIBLE);
			LogUtil.d(this, "From Intent higherName = " + higherName);
			IntroductionBook srcBook = (IntroductionBook) getIntent()
					.getSerializableExtra("book_data");
			BookPayMode bookpayMode = (BookPayMode) getIntent()
					.getSerializableExtra("book_pay_mode");
			// Both serialized extras must be present to render without a fetch; if either is
			// missing the book is fetched by id, and an empty id fetches nothing.
			if (srcBook != null && bookpayMode != null) {
				updateView(srcBook, bookpayMode);
				// Hides the three recommend slots until LoadRecommendBookTask, started below on
				// this path too, posts its list.
				updateRecommnedBook(null);
				this.book = srcBook;
				
			} else if (bookId != null && bookId.length() > 0) {
				new GetRemoteBookInfo().execute(bookId);
			}
			new LoadRecommendBookTask().execute("");
			// Only this online path hands the id to the comment view.
			commentView.setBookId(bookId);
			LogUtil.d(this, "From Intent bookId = " + bookId);
		} else {
			// Offline, only the back button is wired; no task is started.
			vNoNetTip.setVisibility(View.VISIBLE);
			vBookDetail.setVisibility(View.GONE);
			topBackBtn = (ImageView) findViewById(R.id.bookintrodution_top_back);
			topBackBtn.setOnClickListener(this);
		}
		
        // Bound to the main looper so clearing the pay mode and finishing run on the UI thread
        // whichever thread posts the message.
        mChargeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // charge succeeded
                case AutoFinishedActivity.MSG_PAY_SUCCESS:
                	infoView.setBookPayMode(null);
                	finish();
                }
            }
        };
        
        // Must be paired with removeObserver in onDestroy, which uses the same mChargeHandler
        // instance.
        MessageCenter.addNewObserver(mChargeHandler);
	}
	
	private void doTryRead() {
		Intent intent = setReadingShelfBookIntent(book.getShelfBook());
		intent.setClass(this, ReadActivity.class);
		startActivity(intent);
	}

	/**
	 * Wraps the shelf book in a ReadIntent with an empty chapter id and the book-introduction
	 * source type; the caller sets the target class.
	 */
	private Intent setReadingShelfBookIntent(ShelfBook book) {
		ReadIntent chapterIntent = new ReadIntent();
		chapterIntent.setChapterId("");
		chapterIntent.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
		Bundle mBundle = new Bundle();
		Intent mIntent = new Intent();

		chapterIntent.setShelfBook(book);

		mBundle.putSerializable("ChapterIntent", chapterIntent);
		mIntent.putExtras(mBundle);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return mIntent;
	}
	
	/**
	 * Marks the row as temporary and, unless an unread count was carried over from an earlier row,
	 * counts every chapter as unread. The create date is stored as a millisecond string.
	 */
	public void insertDefaultBook(ShelfBook sb) {
		sb.setTempFlag(true);
		sb.setCreateDate(System.currentTimeMillis() + "");
		if (sb.getUnReadChapterCount() == null)
			sb.setUnReadChapterCount(sb.getChapterCount());
		sb.setLastReadTime(System.currentTimeMillis());
		// Inserts without checking for an existing row; onCreate deletes any earlier row for the
		// id first.
		DBUtils.getIntstance(getApplicationContext()).bookShelfDelegate.insertBook(sb);
	}
	
	/**
	 * Created in onCreate and kept so onDestroy can unregister the exact handler that was
	 * registered.
	 */
	private Handler mChargeHandler;

	/**
	 * 按键盘上的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back key down, a screen opened by a VIEW intent returns to the shelf tab; the screen
		// finishes either way and the event is still passed to super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (Intent.ACTION_VIEW.equals((getIntent().getAction()))) {
				startShelfActivity();
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void startShelfActivity() {
		// CLEAR_TOP reuses a FrameActivity already in the task, closing activities above it; the
		// extra selects the shelf tab by class simple name.
		Intent mMainTabBar = new Intent(this, FrameActivity.class);
		mMainTabBar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mMainTabBar.putExtra("tab_activity_id",
				BookShelfActivity.class.getSimpleName());
		startActivity(mMainTabBar);
		finish();
	}

	/**
	 * Bound in initView, which must run before updateRecommnedBook touches them.
	 */
	RecommendBookItemView vBook1;
	RecommendBookItemView vBook2;
	RecommendBookItemView vBook3;
	BookIntroductionCommentView commentView;

	/**
	 * Fills the slots in list order with the first three items; items past the third are ignored.
	 * Example: a list of two shows vBook1 and vBook2 and hides vBook3; null or empty hides all
	 * three.
	 */
	private void updateRecommnedBook(List<Bookbase> recommendBooks) {
		if (recommendBooks != null) {
			Bookbase book1 = null;
			Bookbase book2 = null;
			Bookbase book3 = null;
			if (recommendBooks.size() > 0)
				book1 = recommendBooks.get(0);
			if (recommendBooks.size() > 1)
				book2 = recommendBooks.get(1);
			if (recommendBooks.size() > 2)
				book3 = recommendBooks.get(2);

			if (book1 != null) {
				vBook1.setVisibility(View.VISIBLE);
				vBook1.setData(book1);
			} else {
				vBook1.setVisibility(View.GONE);
			}

			if (book2 != null) {
				vBook2.setVisibility(View.VISIBLE);
				vBook2.setData(book2);
			} else {
				vBook2.setVisibility(View.GONE);
			}

			if (book3 != null) {
				vBook3.setVisibility(View.VISIBLE);
				vBook3.setData(book3);
			} else {
				vBook3.setVisibility(View.GONE);
			}
		} else {
			vBook1.setVisibility(View.GONE);
			vBook2.setVisibility(View.GONE);
			vBook3.setVisibility(View.GONE);
		}
	}

	/**
	 * mode may be null, as on the local-load path.
	 */
	private void updateView(IntroductionBook book, BookPayMode mode) {
		topBarTitle.setText(book.getBookName());
		infoView.setData(book, mode);
	}

	private void initView() {
		topBackBtn = (ImageView) findViewById(R.id.bookintrodution_top_back);
		topBackBtn.setOnClickListener(this);
		topBackBtn.setVisibility(View.VISIBLE);

		vBook1 = (RecommendBookItemView) findViewById(R.id.v_shelf_book1);
		vBook2 = (RecommendBookItemView) findViewById(R.id.v_shelf_book2);
		vBook3 = (RecommendBookItemView) findViewById(R.id.v_shelf_book3);

		pb = (ProgressBar) findViewById(R.id.pb);
		commentView = (BookIntroductionCommentView) findViewById(R.id.bookintrodution_commentview);
	}

	@Override
	public void onClick(View view) {
		if (view == topBackBtn) {
			// finish() only schedules the close, so startShelfActivity below still launches the
			// shelf.
			finish();
			if (Intent.ACTION_VIEW.equals((getIntent().getAction()))) {
				startShelfActivity();
			}
		}
	}

	private ProgressBar pb;

	/**
	 * Any exception while loading is swallowed and leaves recommendBooks null, so onPostExecute
	 * hides all three slots; the Boolean result is always true and unused.
	 */
	private class LoadRecommendBookTask extends
			AsyncTask<String, Integer, Boolean> {
		List<Bookbase> recommendBooks = null;

		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ContentService cs = new ContentService(
						getApplicationContext());
				recommendBooks = cs.getTuiJianBooksList();
			} catch (Exception e2) {
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb.setVisibility(View.GONE);
			updateRecommnedBook(recommendBooks);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single refresh item with id Menu.FIRST; selecting it re-fetches the book by id.
		menu.add(Menu.NONE, Menu.FIRST, 1, "刷新").setIcon(R.drawable.menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			LogUtil.d(this, "onOptionsItemSelected() bookId=" + bookId);
			if (bookId != null && bookId.length() > 0)
				new GetRemoteBookInfo().execute(bookId);
			break;
		default:
			break;
		}
		// Returns false even after handling the refresh item.
		return false;
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mChargeHandler);
		super.onDestroy();
	}
	
	/**
	 * Writes the activity's book field from the background thread and renders it with no pay mode;
	 * on ErrorMsgException book is null and nothing is rendered, though the dialog still closes.
	 */
	class LoadIntroductionBookFromLocal extends AsyncTask<String, String, Boolean> {
		ProgressDialog pd = null;
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				book = new ContentService(BookIntroductionActivity.this
						.getApplicationContext())
						.getBookIntroductionByBookId(bookId);
			} catch (ErrorMsgException e) {
				book = null;
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Exceptions from dismiss, such as when the window is already gone, are ignored.
			try {
				pd.dismiss();
			} catch (Exception e) {}
			if (book != null) {
				updateView(book, null);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.pd = new ProgressDialog(BookIntroductionActivity.this);
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();
		}
	}

	/**
	 * Fetches the pay mode and then the introduction for the id given to execute; its own book
	 * field shadows the activity's and is copied over only on success.
	 */
	private class GetRemoteBookInfo extends
			AsyncTask<String, Integer, IntroductionBook> {
		IntroductionBook book;
		String errorMsg = "";
		private ProgressDialog mProgressDialog = null;
		BookPayMode payMode = null;

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(BookIntroductionActivity.this);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(true);
			// touch屏幕可取消
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected IntroductionBook doInBackground(String... params) {
			String bookId = params[0];
			ContentService cs = new ContentService(getApplicationContext());
			// If the fetch below throws anything other than ErrorMsgException, this empty
			// IntroductionBook is returned, but errorMsg is set, so it is not rendered.
			book = new IntroductionBook();
			try {
				// A pay-mode failure is only logged and leaves payMode null; the introduction
				// fetch still runs.
				payMode = cs.getBookPayMode(bookId, 0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				book = cs.getRemoteBookIntroductionByBookId(bookId);
			} catch (ErrorMsgException e1) {
				errorMsg = e1.getLocalizedMessage();
				e1.printStackTrace();
			} catch (Exception e) {
				errorMsg = "数据格式错误";
				e.printStackTrace();
			}
			return book;
		}

		@Override
		protected void onPostExecute(IntroductionBook result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			// errorMsg starts empty, so any message from the fetch shows a toast and skips
			// rendering, leaving whatever was shown before.
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(BookIntroductionActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (result != null) {
				book = result;
				BookIntroductionActivity.this.updateView(book, payMode);
				BookIntroductionActivity.this.book = book;
			}
		}
	}

	/**
	 * Lets other screens fetch a book and then open this activity with it. If
	 * needFinishedAfterLoadData is true, the context must be an Activity, because it is cast to
	 * finish it after the launch.
	 */
	public static class GetRemoteBookIntroductionInfo extends
			AsyncTask<String, Integer, IntroductionBook> {
		IntroductionBook book;
		String errorMsg = "";
		private ProgressDialog mProgressDialog = null;
		BookPayMode payMode = null;
		private Context mCtx;
		boolean needFinishedAfterLoadData = false;

		public GetRemoteBookIntroductionInfo(Context ctx) {
			this(ctx, false);
		}

		public GetRemoteBookIntroductionInfo(Context ctx,
				boolean needFinishedAfterLoadData) {
			this.mCtx = ctx;
			this.needFinishedAfterLoadData = needFinishedAfterLoadData;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mCtx);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(false);
			// touch屏幕可取消
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected IntroductionBook doInBackground(String... params) {
			String bookId = params[0];
			ContentService cs = new ContentService(mCtx);
			book = new IntroductionBook();
			try {
				payMode = cs.getBookPayMode(bookId, 0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				// The return value is not used, and failures are only logged.
				cs.getVolume(bookId);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				book = cs.getRemoteBookIntroductionByBookId(bookId);
			} catch (ErrorMsgException e1) {
				errorMsg = e1.getLocalizedMessage();
				e1.printStackTrace();
			} catch (Exception e) {
				errorMsg = "数据格式错误";
				e.printStackTrace();
			}
			return book;
		}

		@Override
		protected void onPostExecute(IntroductionBook result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(mCtx, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			} else if (result != null) {
				book = result;
				Intent intent = new Intent(mCtx, BookIntroductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bookId", book.getBookId());
				intent.putExtra("higherName", "作品集");
				// When payMode is null because its fetch failed, onCreate's online path finds one
				// extra missing and fetches the book again by id instead of rendering these
				// extras.
				intent.putExtra("book_pay_mode", payMode);
				intent.putExtra("book_data", book);
				mCtx.startActivity(intent);
				// Runs only after startActivity, so the calling screen closes once the
				// introduction page is launched.
				if (needFinishedAfterLoadData)
					((Activity) mCtx).finish();
			}
		}
	}
}
