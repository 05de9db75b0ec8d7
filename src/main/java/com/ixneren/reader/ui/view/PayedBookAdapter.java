/*
 * An adapter for a list of book order summaries. setData replaces the contents, and addData
 * appends new records after dropping existing ones that are equal to them. getView reuses recycled
 * rows through an ItemHolder kept in the row's tag, and the holder fills the title, date and price
 * of each row.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneren.readerapi.entity.BookOrderRecordSummary;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class PayedBookAdapter extends BaseAdapter {
	private List<BookOrderRecordSummary> mBookData = new ArrayList<BookOrderRecordSummary>();
	private LayoutInflater mInflater;
	
	public PayedBookAdapter(Context ctx) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mBookData.size();
	}

	@Override
	public BookOrderRecordSummary getItem(int position) {
		return mBookData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a record when the list changes.
		return position;
	}

	public void setData(List<BookOrderRecordSummary> data) {
		mBookData.clear();
		addData(data);
	}
	
	public void addData(List<BookOrderRecordSummary> data) {
		// Removing before adding means a record equal to an incoming one (by equals) is not
		// duplicated. Instead it moves to the end, carrying the incoming values. Duplicates inside
		// the incoming list itself are kept.
		mBookData.removeAll(data);
		mBookData.addAll(data);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.book_order_summary_item, null);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		BookOrderRecordSummary book = mBookData.get(position);
		holder.setData(book);
		return convertView;
	}
	
	private class ItemHolder {
		private TextView txtTitle, txtDate, txtChargePrice;
		
		public ItemHolder(View v) {
			txtTitle = (TextView) v.findViewById(R.id.txt_title);
			txtDate = (TextView) v.findViewById(R.id.txt_date);
			txtChargePrice = (TextView) v.findViewById(R.id.txt_price);
		}
		
		public void setData(BookOrderRecordSummary data) {
			// The label is chosen by charge type: "单章" (single chapter) for chapter orders, "全本"
			// (whole book) for anything else. It is followed by the book name inside 《》. The price
			// is shown with the "铜币" unit.
			txtTitle.setText((data.getChargeType() == BookOrderRecordSummary.ChargeType.ChargeType_CHAPTER ? "单章" : "全本") + "订购《"+data.getBookName()+"》");
			txtDate.setText(data.getDate());
			
			txtChargePrice.setText(data.getTotalCharge() + "铜币");
		}
	}
}
