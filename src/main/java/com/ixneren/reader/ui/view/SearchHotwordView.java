/*
 * Shows the list of hot search words and turns a tap on one into a search. Construction inflates
 * the layout and starts a GetRemoteData task. Its background step asks ContentService for the
 * words. Its UI-thread step then appends one of two things to the hotwords container: a
 * three-column grid of the words, or a no-network view when the fetch left the list null. Taps
 * from the grid, and from the TextViews built by the row-based layouts, all end in
 * ISearchCallBack.serachKey, so the callback must be set before the user can tap.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.SearchResultActivity;
import com.ixneren.reader.ui.util.AndroidUtils17k;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.List;

/**
 * 搜索-热点词语
 * 
 */
public class SearchHotwordView extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Container that every variant appends to: the grid, the no-network view, or rows of
	 * TextViews.
	 */
	private LinearLayout hotWordsView;
	private GridView hotWordView;
	private ContentService contentService;
	/**
	 * Receives the tapped word; nothing checks it for null, so it has to be set through
	 * setISearchCallBack before any word can be tapped.
	 */
	private ISearchCallBack searchCallBack;

	public void setISearchCallBack(ISearchCallBack searchCallBack) {
		this.searchCallBack = searchCallBack;
	}

	public SearchHotwordView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SearchHotwordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		contentService = new ContentService(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.search_hotword, this, true);
		hotWordsView = (LinearLayout) findViewById(R.id.hotwords);
		// execute returns at once and the words arrive later on the UI thread, so the caller may
		// still set the callback after construction.
		new GetRemoteData().execute("获取热点词");
	}

	/**
	 * 网络异常，显示异常信息
	 */
	public void updateHotwordView() {
		// Appends rather than replaces, so this view follows whatever the container already holds.
		hotWordsView.addView(AndroidUtils17k.getHasnoNetWorkView(context));
	}

	@SuppressWarnings("unused")
	private void updateView(List<String> hotWords) {
		LogUtil.d(SearchResultActivity.class, "hotWords.size() = " + hotWords.size());

		final float textSize = context.getResources().getDimension(R.dimen.search_hotward_textsize);
		// 要绘制文字的LinearLayout
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);

		int hotWordSize = hotWords.size();
		float linespacing = context.getResources().getDimension(R.dimen.search_hotword_linespacing);

		// Words go into the horizontal row ll; once the row holds the per-width count, it is added
		// to the container and a fresh row is started. At SCREEN_WIDTH 480 with seven words, rows
		// close after the third and sixth words, and the seventh goes in the final row added when
		// i reaches the last index.
		for (int i = 0; i < hotWordSize; i++) {
			String hotWord = hotWords.get(i);
			TextView hotWordView = new TextView(context);
			hotWordView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));// 设置控件宽高
			hotWordView.setText(hotWord);
			hotWordView.setSingleLine();
			hotWordView.setTextSize(textSize);
			hotWordView.setTextColor(Color.BLACK);

			hotWordView.setPadding((int) context.getResources().getDimension(R.dimen.search_hotward_padding_left),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_top),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_right),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_bottom));

			// The tag carries the word so onClick can read it back from whichever view was tapped.
			hotWordView.setTag(hotWord);
			hotWordView.setOnClickListener(this);

			ll.addView(hotWordView);

			// 一行放满后换到新的一行，每行个数取决于屏幕宽度
			int count = ll.getChildCount();
			// Words per row: 3 at width 480, 4 at 320, 5 at 240, and 3 for any other width.
			if (KConstants.SCREEN_WIDTH == 480) {
				if (count % 3 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else if (KConstants.SCREEN_WIDTH == 320) {
				if (count % 4 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else if (KConstants.SCREEN_WIDTH == 240) {
				if (count % 5 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else {
				if (count % 3 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			}

			// 最后一个不够了，直接添加
			if (i == hotWordSize - 1) {
				hotWordsView.addView(ll);
			}
		}
	}

	@SuppressWarnings("unused")
	private void updateView2(List<String> hotWords) {
		LogUtil.d(SearchResultActivity.class, "hotWords.size() = " + hotWords.size());

		final float textSize = context.getResources().getDimension(R.dimen.search_hotward_textsize);
		int wordLength = 0;// the word's length
		// 要绘制文字的LinearLayout
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);

		int hotWordSize = hotWords.size();
		float linespacing = context.getResources().getDimension(R.dimen.search_hotword_linespacing);
		float margin = context.getResources().getDimension(R.dimen.search_layout_margin);
		AndroidUtils.getDisplayMetrics(context);

		for (int i = 0; i < hotWordSize; i++) {
			String hotWord = hotWords.get(i);
			TextView hotWordView = new TextView(context);
			hotWordView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));// 设置控件宽高
			hotWordView.setText(hotWord);
			hotWordView.setTextSize(textSize);

			hotWordView.setTextColor(Color.BLACK);
			hotWordView.setPadding((int) context.getResources().getDimension(R.dimen.search_hotward_padding_left),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_top),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_right),
					(int) context.getResources().getDimension(R.dimen.search_hotward_padding_bottom));

			hotWordView.setTag(hotWord);
			hotWordView.setOnClickListener(this);

			// wordLength adds an estimate per word of characters times text size plus twice the
			// line spacing, truncated to int each time; a 4-character word at text size 14 with
			// spacing 5 adds 56 + 10 = 66.
			wordLength = (int) (wordLength + (hotWord.length() * textSize + 2 * linespacing));
			ll.addView(hotWordView);

			// 一行放满后换到新的一行，每行个数取决于屏幕宽度
			int count = ll.getChildCount();
			// Row breaks here use the same per-width counts as updateView, not wordLength.
			if (KConstants.SCREEN_WIDTH == 480) {
				if (count % 3 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else if (KConstants.SCREEN_WIDTH == 320) {
				if (count % 4 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else if (KConstants.SCREEN_WIDTH == 240) {
				if (count % 5 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			} else {
				if (count % 3 == 0) {
					hotWordsView.addView(ll);
					ll = new LinearLayout(context);
				}
			}

			// 最后一个不够了，直接添加
			if (i == hotWordSize - 1) {
				hotWordsView.addView(ll);
			}
		}
	}

	/**
	 * Builds a fresh three-column GridView backed by an ArrayAdapter over the given list and
	 * appends it to the container. The click handler looks the word up by position in that same
	 * list, so the list must not change while the grid shows it.
	 */
	public void updateHotwordView(final List<String> hotWords) {
		hotWordView = new GridView(context);
		hotWordView.setFocusable(false);
		hotWordView.setFocusableInTouchMode(true);
		hotWordView.setNumColumns(3);
		hotWordView.setBackgroundColor(Color.TRANSPARENT);
		// This ArrayAdapter constructor needs the quick_search_hotword layout to be a single
		// TextView, which it fills with each word's toString.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.quick_search_hotword, hotWords);
		hotWordView.setAdapter(adapter);
		hotWordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchCallBack.serachKey(hotWords.get(position));
			}
		});

		hotWordsView.addView(hotWordView);
	}

	/**
	 * 获取热点词
	 * 
	 */
	private class GetRemoteData extends AsyncTask<String, Integer, String> {
		/**
		 * Written on the worker thread and read in onPostExecute on the UI thread; it stays null
		 * when getHotWords throws or returns null.
		 */
		private List<String> hotWords;

		@Override
		protected String doInBackground(String... params) {
			// Any exception is printed and swallowed, and the task's own result is always null, so
			// the outcome travels only through hotWords.
			try {
				// 获取热点词
				hotWords = contentService.getHotWords();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A non-null list, even an empty one, takes the grid path; only a null list shows the
			// no-network view.
			if (hotWords != null) {
				updateHotwordView(hotWords);
			} else {
				updateHotwordView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the word back from the tag set when the TextView was built.
		searchCallBack.serachKey(v.getTag().toString());
		LogUtil.d(context, "you click hostword is [" + v.getTag().toString() + "]");
	}
}
