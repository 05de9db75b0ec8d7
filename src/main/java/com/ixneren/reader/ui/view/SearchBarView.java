package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索栏：输入关键词检索，输入时按关键词联想书名(AutoCompleteTextItem 行)
 */
public class SearchBarView extends LinearLayout implements View.OnClickListener {
	private AutoCompleteTextView txtKeyword;
	private ISearchCallBack searchCallBack;

	public SearchBarView(Context context) {
		super(context);
		initView();
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_bar, this, true);
		txtKeyword = (AutoCompleteTextView) findViewById(R.id.search_text);
		txtKeyword.setAdapter(new SuggestionAdapter());
		txtKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick(view);
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	public void setISearchCallBack(ISearchCallBack searchCallBack) {
		this.searchCallBack = searchCallBack;
	}

	/** 显示关键词，不再联想 */
	public void setText(String text) {
		txtKeyword.setText(text, false);
	}

	@Override
	public void onClick(View v) {
		String keyWord = txtKeyword.getText().toString().trim();
		if (keyWord.length() < 1) {
			Toast.makeText(getContext(), "关键词不能为空及空格！", Toast.LENGTH_SHORT).show();
		} else {
			txtKeyword.dismissDropDown();
			searchCallBack.serachKey(keyWord);
		}
	}

	/**
	 * 联想词：以输入的关键词检索到的书名，在过滤线程上请求
	 */
	private class SuggestionAdapter extends BaseAdapter implements Filterable {
		private List<String> words = new ArrayList<String>();

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AutoCompleteTextItem item = convertView != null ? (AutoCompleteTextItem) convertView
					: new AutoCompleteTextItem(getContext());
			item.setText(words.get(position));
			return item;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> found = new ArrayList<String>();
					if (constraint != null && constraint.toString().trim().length() > 0) {
						try {
							for (Bookbase book : new ContentService(getContext())
									.getRemoteSearchResultByKeyWord(constraint.toString().trim(), 0, 10)) {
								if (!found.contains(book.getBookName()))
									found.add(book.getBookName());
							}
						} catch (ErrorMsgException e) {
							e.printStackTrace();
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					words = (List<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}
}
