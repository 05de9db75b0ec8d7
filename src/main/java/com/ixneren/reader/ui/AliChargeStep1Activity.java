/*
 * Lets the user pick a top-up amount from a grid and starts payment through PayCenter. The amount
 * list depends on the order type in the intent: Alipay orders offer 5 to 100 yuan, and any other
 * type offers 2 to 20. A Handler is registered with MessageCenter in onCreate and removed in
 * onDestroy, and that handler closes the screen when a pay message arrives.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.MyGridView;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.reader.util.PayCenter;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Order;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 充值step1
 *
 */
public class AliChargeStep1Activity extends AutoFinishedActivity {

	/**
	 * These default amounts stay in use when the intent carries no order_data extra.
	 */
	private int[] type = new int[] { 5, 10, 30, 50, 70, 100 };
	private MyGridView myGridView;
	private MyGridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ali_charge_step_1_act);
		MessageCenter.addNewObserver(mChagerHandler);
		Order mOrder = (Order) getIntent().getSerializableExtra("order_data");
		if (null != mOrder) {
			// This branch needs the order's type to be non-null, because equals is called on it.
			if (mOrder.type.equals(PayCenter.PAY_TYPE_ALIPAY))
				type = new int[] { 5, 10, 30, 50, 70, 100 };
			else
				type = new int[] { 2, 4, 6, 8, 10, 12, 16, 18, 20 };
		}
		initView();
	}
	
	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mChagerHandler);
		super.onDestroy();
	}
	
	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		myGridView = (MyGridView) findViewById(R.id.pay_mode_list);
		adapter = new MyGridAdapter();
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both extras are read again on every tap. At this point order_data must be
				// present, since amount is written to it with no null check.
				final Bookbase bookData = (Bookbase) getIntent()
						.getSerializableExtra("book_data");
				Order mOrder = (Order) getIntent().getSerializableExtra(
						"order_data");
				// The amount is the chosen yuan value. For example, position 2 of the Alipay list
				// gives 30.
				mOrder.amount = adapter.getItem(position);
				// The book name and id are copied only when book_data exists. Otherwise the order
				// keeps whatever values it already had.
				if (null != bookData) {
					mOrder.bookName = bookData.getBookName();
					mOrder.bookId = bookData.getBookId();
				}
				final PayCenter pc = new PayCenter(AliChargeStep1Activity.this);
				MobclickAgent.onEvent(getApplicationContext(), "qurendingdan");
				pc.buyBook(mOrder);		
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	
	private Handler mChagerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// MSG_PAY_SUCCESS closes the screen, and MSG_PAY_BASE shows a failure toast and then
			// closes. Every other code is ignored.
			if (msg.what == MSG_PAY_SUCCESS) {
				finish();
			} else if (msg.what == MessageCenter.MSG_PAY_BASE) {
				Toast.makeText(AliChargeStep1Activity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
	
	private class MyGridAdapter extends BaseAdapter {

		public int getCount() {
			return type.length;
		}

		public Integer getItem(int position) {
			return type[position];
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are reused through convertView, and only the two texts are refreshed. Each yuan is
		 * shown as 100 copper coins, so an amount of 30 displays "30元" and "3000铜币".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int mode = getItem(position);
			if (convertView == null) {
				convertView = (LayoutInflater.from(getApplicationContext()))
						.inflate(R.layout.rdo_charge_mode_item_layout, null);
			}
			TextView txtYuan = (TextView) convertView.findViewById(R.id.txt_title1);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			txtYuan.setText(mode + "元");
			txtTitle.setText(mode * 100 + "铜币");
			return convertView;
		}
	}
}
