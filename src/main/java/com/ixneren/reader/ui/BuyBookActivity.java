/*
 * Shows a purchase screen for a book. LoadDataTask runs from a caller activity. It fetches the pay
 * mode from ContentService when none is given, then logs in again with credentials saved in shared
 * preferences to read the current balance. After that it starts BuyBookActivity with the pay mode,
 * book, chapter and balance as intent extras. onCreate reads those extras back, and initView adds
 * one purchase view chosen by payMode.mode. RefreshBalanceTask repeats the login to refresh the
 * balance and runs initView again.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.BuyBookModeBatchView;
import com.ixneren.reader.ui.view.BuyBookModeChapterView;
import com.ixneren.reader.ui.view.BuyBookModeFullBookView;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ContentService;
import com.cyroren.ledushu.R;

public class BuyBookActivity extends AutoFinishedActivity {
	/**
	 * Pay options from the intent; initView writes the account amount into its yue field before
	 * handing it to the purchase views.
	 */
	private BookPayMode payMode;
	private Bookbase bookData;
	/**
	 * May be null; in mode 1 a null chapter selects the batch-count form of the chapter view.
	 */
	private Chapter payChapter;

	private LinearLayout contentView;
	private TextView txtUserName;
	private TextView txtBalance;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_book_content_layout);

		// All four extras are put by LoadDataTask.onPostExecute, so these keys must match the ones
		// used there.
		payMode = (BookPayMode) getIntent()
				.getSerializableExtra("pay_mode");
		bookData = (Bookbase) getIntent().getSerializableExtra("book_data");
		payChapter = (Chapter) getIntent().getSerializableExtra(
				"pay_chapter_data");
		// Falls back to 0 when the extra is missing.
		int balance = getIntent().getIntExtra("balance", 0);

		// initView reads payMode.mode and writes payMode.yue, so payMode must be non-null by this
		// point.
		initView();

		// Runs after initView, so the balance passed in the intent replaces the amount initView
		// read from AccountUtils.
		txtBalance.setText("余额：" + balance + "铜币");
	}

	private void initView() {
		contentView = (LinearLayout) findViewById(R.id.content_view);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyBookActivity.this.finish();
			}
		});

		txtUserName = (TextView) findViewById(R.id.txt_user);
		txtBalance = (TextView) findViewById(R.id.txt_balance);

		txtUserName.setText(" " + AccountUtils.getUserName());
		txtBalance.setText("余额：" + AccountUtils.getAmount() + "铜币");

		// Stores the current account amount in the pay mode, so the purchase views receive it
		// together with the pay options.
		payMode.yue = AccountUtils.getAmount();

		// Mode 1 builds a BuyBookModeChapterView and mode 2 a BuyBookModeFullBookView; any other
		// value leaves contentView without a purchase view.
		if (payMode.mode == 1) {
			if (payChapter == null) {
				if (payChapter != null) {
					BuyBookModeBatchView v = new BuyBookModeBatchView(this);
					v.setData(this, payMode, bookData, payChapter);
					contentView.addView(v, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					// With no chapter given, the view is set up from the pay mode's batch chapter
					// count and price instead of a single chapter.
					BuyBookModeChapterView v = new BuyBookModeChapterView(this);
					v.setData(this, payMode, bookData,
							payMode.batchPayChapterCount, payMode.price);
					contentView.addView(v, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			} else {
				// A specific chapter was passed, so the view is set up for that one chapter.
				BuyBookModeChapterView v = new BuyBookModeChapterView(this);
				v.setData(this, payMode, bookData, payChapter);
				contentView.addView(v, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			}
		} else if (payMode.mode == 2) {
			BuyBookModeFullBookView v = new BuyBookModeFullBookView(this);
			v.setData(this, bookData, payMode);
			contentView.addView(v, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	// 刷新铜板数量
	private class RefreshBalanceTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog mProgressDialog = null;
		/**
		 * Amount read after a successful login; onPostExecute shows it only when doInBackground
		 * returned true.
		 */
		private int mBalance;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = true;
			try {
				// Logs in again with the name and password saved under SAVED_USER_INFO so that
				// AccountUtils holds a fresh amount; missing keys come back as null and are passed
				// on unchanged.
				SharedPreferences sp = getSharedPreferences(
						AccountUtils.SAVED_USER_INFO, Context.MODE_PRIVATE);
				String savedName = sp.getString("name", null);
				String savedPwd = sp.getString("password", null);

				isSuccess = AccountUtils.login(getApplicationContext(),
						savedName, savedPwd);
				if (isSuccess) {
					mBalance = AccountUtils.getAmount();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during the login counts as a failed refresh.
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(BuyBookActivity.this);
			mProgressDialog.setMessage("正在刷新数据...");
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
					// initView runs again after the dialog closes, adding a purchase view to
					// contentView and resetting both labels; exceptions here are swallowed so the
					// result below is still reported.
					initView();
				} catch (Exception e) {

				}

				// Set after initView, so the freshly read amount replaces the one initView wrote.
				if (result) {
					txtBalance.setText("余额：" + mBalance + "铜币");
				} else {
					Toast.makeText(BuyBookActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Gathers what the purchase screen needs off the main thread, then opens BuyBookActivity; the
	 * activity passed in serves as context for the dialog, the network service, the preferences
	 * and the start call.
	 */
	public static class LoadDataTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Set only when the pay mode fetch fails; a failed login leaves it empty.
		 */
		String errorMsg = "";
		private ProgressDialog mProgressDialog = null;

		private int balance;
		private Activity mCtx = null;

		private Bookbase book;
		private Chapter chapter;
		private BookPayMode payMode;

		public LoadDataTask(Activity ctx, BookPayMode payMode,
				Bookbase book, Chapter chapter) {
			mCtx = ctx;
			this.book = book;
			this.chapter = chapter;
			this.payMode = payMode;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A pay mode supplied by the caller skips the network fetch.
			if (payMode == null) {
				try {

					// Stays 0 when there is no chapter or its id is not an integer; for example,
					// an id of "12a" fails to parse and 0 is sent.
					int chapterId = 0;

					if (chapter != null) {
						try {
							chapterId = Integer.parseInt(chapter.getId());
						} catch (Exception e) {

						}
					}

					ContentService contentService = new ContentService(mCtx);
					payMode = contentService.getBookPayMode(book.getBookId(),
							chapterId);
				} catch (Exception e) {
					// If the fetch fails, its message is shown and no purchase screen opens.
					e.printStackTrace();
					errorMsg = e.getLocalizedMessage();
				}
			}

			// The login runs even when the pay mode fetch failed, and its outcome becomes the task
			// result.
			boolean isSuccess = true;
			try {
				SharedPreferences sp = mCtx.getSharedPreferences(
						AccountUtils.SAVED_USER_INFO, Context.MODE_PRIVATE);
				String savedName = sp.getString("name", null);
				String savedPwd = sp.getString("password", null);

				isSuccess = AccountUtils.login(mCtx.getApplicationContext(),
						savedName, savedPwd);
				if (isSuccess) {
					balance = AccountUtils.getAmount();
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mCtx);
			mProgressDialog.setMessage("正在获取信息...");
			mProgressDialog.setIndeterminate(true);
			// When the user cancels, only the dialog closes; no cancel listener is set, so the
			// task keeps running and still reaches onPostExecute.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Exceptions from closing the dialog are ignored so that the result handling below
				// still runs.
				mProgressDialog.cancel();
			} catch (Exception e) {

			}

			// An exception without a message yields null here; that counts as no error, and the
			// login result alone decides whether the screen opens.
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(mCtx.getApplicationContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				if (result) {
					Intent intent = new Intent(mCtx, BuyBookActivity.class);
					intent.putExtra("pay_mode", payMode);
					intent.putExtra("book_data", book);
					intent.putExtra("pay_chapter_data", chapter);
					// The balance goes both into the pay mode and into its own extra.
					payMode.yue = balance;
					intent.putExtra("balance", balance);
					AutoFinishedActivity.startAutoFinishedAcitivty(mCtx,
							intent);
				}
			}
		}
	}
}
