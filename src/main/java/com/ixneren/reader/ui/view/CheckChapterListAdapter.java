/*
 * Flattens volumes into a single row list for a ListView and draws each row as either a volume
 * name or a chapter title with its status text. The flat list is built once in the constructor and
 * exposed through getChapterList, so callers can map a chapter to its row position. checkable is
 * accepted but not used.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录列表：多于一卷时每卷前有一行卷名(Volume)，其余各行是章节(Chapter)，章节名后显示章节的说明(如"已购买")
 */
public class CheckChapterListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Object> chapterList = new ArrayList<Object>();

	/**
	 * checkable: 是否带勾选框，现有调用都传 false，不显示
	 */
	public CheckChapterListAdapter(Context context, List<Volume> volumes, boolean checkable) {
		mContext = context;
		if (volumes != null) {
			for (Volume v : volumes) {
				// Volume header rows appear only when there are two or more volumes. One volume of
				// 10 chapters gives 10 rows; two volumes of 3 and 4 chapters give 9 rows.
				if (volumes.size() > 1)
					chapterList.add(v);
				chapterList.addAll(v.getChapterList());
			}
		}
	}

	public List<Object> getChapterList() {
		return chapterList;
	}

	@Override
	public int getCount() {
		return chapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every call resets the visibility of all three views, because a
		// recycled row may have shown the other kind of item.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.checkchapter_item, null);
		}
		TextView txtVolume = (TextView) convertView.findViewById(R.id.txt_volumename);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.chapterlist_chaptertitle);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.chapterlist_chapterstatus);
		Object item = getItem(position);
		boolean isVolume = item instanceof Volume;
		txtVolume.setVisibility(isVolume ? View.VISIBLE : View.GONE);
		txtTitle.setVisibility(isVolume ? View.GONE : View.VISIBLE);
		txtStatus.setVisibility(isVolume ? View.GONE : View.VISIBLE);
		if (isVolume) {
			txtVolume.setText(((Volume) item).getName());
		} else {
			Chapter chapter = (Chapter) item;
			txtTitle.setText(chapter.getName());
			// A null description is shown as empty text, not as "null".
			txtStatus.setText(chapter.getDesc() == null ? "" : chapter.getDesc());
		}
		return convertView;
	}
}
