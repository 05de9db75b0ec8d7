/*
 * Shows the charge records returned by ContentService in a list. onCreate wires the back button,
 * binds an adapter over the shared data list and starts LoadDataAsyncTask. The task appends the
 * fetched records to that list off the UI thread. On success it re-binds and refreshes the list;
 * on failure it shows a toast with the service's error text or a default message.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.readerapi.entity.ChargeRecord;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordActivity extends AnalyticsSupportedActivity {
	ListView contentListView;
	View emptyView;
	List<ChargeRecord> data = new ArrayList<ChargeRecord>();
	ChargeRecordAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_record_act);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentListView = (ListView) findViewById(R.id.content_list_view);
		emptyView = findViewById(R.id.empty_view);
		mAdapter = new ChargeRecordAdapter();
		// The empty view appears whenever the adapter reports zero rows: before loading finishes,
		// and after a load that returns no records.
		contentListView.setEmptyView(emptyView);
		contentListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The string argument is ignored by doInBackground; it only satisfies the AsyncTask
		// parameter type.
		new LoadDataAsyncTask().execute("");
	}
	
	class LoadDataAsyncTask extends AsyncTask<String, String, Boolean> {

		private ProgressDialog pd;
		/**
		 * Default text, replaced by the exception's localized message when ContentService throws
		 * ErrorMsgException.
		 */
		private String errMsg = "获取数据失败!";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChargeRecordActivity.this);
			pd.setMessage("正在获取数据...");
			pd.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// dismiss can throw if the activity's window is already gone; the exception is
			// swallowed so the result is still handled.
			try {
				pd.dismiss();
			} catch (Exception e) {
			}

			if (!this.isCancelled()) {
				if (result)
				{
					contentListView.setEmptyView(emptyView);
					contentListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(ChargeRecordActivity.this, errMsg, Toast.LENGTH_SHORT).show();	
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = true;
			try {
				// Runs on the worker thread and appends to the same list the adapter reads. Only
				// ErrorMsgException is caught, so any other exception escapes the task.
				data.addAll(new ContentService(
						ChargeRecordActivity.this.getApplicationContext())
						.getChargeRecords());
			} catch (ErrorMsgException e) {
				errMsg = e.getLocalizedMessage();
				ret = false;
			}
			return ret;
		}

	}
	
	class ChargeRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ChargeRecord getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used by this list, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new view is inflated only when none is offered, and its holder
			// is stored as the tag so later calls skip the findViewById lookups.
			if (convertView == null)
			{
				convertView = ChargeRecordActivity.this.getLayoutInflater().inflate(R.layout.charge_record_list_item, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.setData(getItem(position));
			return convertView;
		}
		
		class ViewHolder
		{
			TextView txtChargeType;
			TextView txtChargeDate;
			TextView txtChargeAmount;
			
			public ViewHolder(View v)
			{
				txtChargeType = (TextView) v.findViewById(R.id.txt_charge_type);
				txtChargeDate = (TextView) v.findViewById(R.id.txt_charge_date);
				txtChargeAmount = (TextView) v.findViewById(R.id.txt_charge_amount);
			}
			
			public void setData(ChargeRecord item)
			{
				txtChargeType.setText(item.getChargeType());
				txtChargeDate.setText(item.getDate());
				// Builds the amount in one colour, followed by the unit label in a second colour;
				// Html.fromHtml turns the font tags into styled text.
				String formatAmount = "<font color=#c66800>"+item.getChargeAmount()+"</font><font color=#6e6e6e >铜币</font>";
				txtChargeAmount.setText(Html.fromHtml(formatAmount));
			}
		}
		
	}
}
