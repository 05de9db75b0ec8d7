package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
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
 * 话费支付第二步：显示计费的手机号，选好金额后由 PayCenter 按话费计费
 */
public class RDOChargeStep2Activity extends AutoFinishedActivity {

	/** 金额(元) */
	private int[] type = new int[] { 5, 10, 20, 30, 50 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rdo_charge_step_2_act);
		MessageCenter.addNewObserver(mChagerHandler);

		final Order mOrder = (Order) getIntent().getSerializableExtra("order_data");
		((TextView) findViewById(R.id.txt_phone)).setText(mOrder.phoneNumber == null ? "" : mOrder.phoneNumber);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		MyGridView myGridView = (MyGridView) findViewById(R.id.pay_mode_list);
		myGridView.setAdapter(new MyGridAdapter());
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bookbase bookData = (Bookbase) getIntent().getSerializableExtra("book_data");
				mOrder.amount = type[position];
				if (null != bookData) {
					mOrder.bookName = bookData.getBookName();
					mOrder.bookId = bookData.getBookId();
				}
				MobclickAgent.onEvent(getApplicationContext(), "qurendingdan");
				new PayCenter(RDOChargeStep2Activity.this).buyBook(mOrder);
			}
		});
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mChagerHandler);
		super.onDestroy();
	}

	private Handler mChagerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// MSG_PAY_SUCCESS 由 AutoFinishedActivity 关闭本界面
			if (msg.what == MessageCenter.MSG_PAY_BASE) {
				Toast.makeText(RDOChargeStep2Activity.this, "支付失败！", Toast.LENGTH_SHORT).show();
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
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rdo_charge_mode_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.txt_title1)).setText(type[position] + "元");
			((TextView) convertView.findViewById(R.id.txt_title)).setText(type[position] * 100 + "铜币");
			return convertView;
		}
	}
}
