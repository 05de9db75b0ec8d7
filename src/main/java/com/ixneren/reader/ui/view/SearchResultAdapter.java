package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.readerapi.entity.Bookbase;

import java.util.List;

/**
 * 搜索-搜索结果列表，每行一个 SearchResultItem
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<Bookbase> books;
	private String keyWord;

	public SearchResultAdapter(Context context, List<Bookbase> books, String keyWord) {
		this.context = context;
		this.books = books;
		this.keyWord = keyWord;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new SearchResultItem(context, books.get(position), keyWord);
	}
}
