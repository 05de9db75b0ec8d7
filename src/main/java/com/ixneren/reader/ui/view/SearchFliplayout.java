package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.ixneren.readerapi.entity.Bookbase;

import java.util.List;

/**
 * 搜索页面：第一页为热点词(SearchHotwordView)，检索后翻到结果页(SearchResultView)。
 * 宿主界面实现 ISearchCallBack，热点词点击交给它检索。
 */
public class SearchFliplayout extends ViewFlipper {

	public SearchFliplayout(Context context) {
		super(context);
		initView();
	}

	public SearchFliplayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		SearchHotwordView hotwordView = new SearchHotwordView(getContext());
		hotwordView.setISearchCallBack((ISearchCallBack) getContext());
		addView(hotwordView);
	}

	/**
	 * 显示一次检索的结果，替换上一次的结果页
	 */
	public void nextPage(List<Bookbase> books, String keyWord) {
		if (getChildCount() > 1) {
			removeViewAt(1);
		}
		addView(new SearchResultView(getContext(), books, keyWord));
		setDisplayedChild(1);
	}
}
