package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.ixneren.reader.ui.view.MyRadioButton;
import com.ixneren.reader.ui.view.MyRadioGroup;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.reader.util.PayCenter;
import com.ixneren.readerapi.entity.Order;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 包月：选好包月时长，由 PayCenter 按短信计费开通
 */
public class MonthlyActivity extends AutoFinishedActivity {

	private int[] radioIds = new int[] { R.id.btn_radio_month1, R.id.btn_radio_month3, R.id.btn_radio_month6,
			R.id.btn_radio_month12 };
	private int[] titles = new int[] { R.string.monthly_type_1, R.string.monthly_type_3, R.string.monthly_type_6,
			R.string.monthly_type_12 };
	/** 价格(元)，与 monthly_type_* 的文字一致 */
	private int[] amounts = new int[] { 5, 15, 30, 60 };

	private MyRadioGroup rg = new MyRadioGroup();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_monthly_layout);
		MessageCenter.addNewObserver(mChagerHandler);

		for (int i = 0; i < radioIds.length; i++) {
			MyRadioButton radio = (MyRadioButton) findViewById(radioIds[i]);
			radio.setTitle(titles[i]);
			rg.addButton(radio);
		}
		rg.setChecked((MyRadioButton) findViewById(radioIds[0]));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < radioIds.length; i++) {
					if (radioIds[i] == rg.getCheckRadioButtonId()) {
						Order order = new Order();
						order.type = PayCenter.PAY_TYPE_SMS;
						order.amount = amounts[i];
						MobclickAgent.onEvent(getApplicationContext(), "qurendingdan");
						new PayCenter(MonthlyActivity.this).buyBook(order);
					}
				}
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
				Toast.makeText(MonthlyActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
}
