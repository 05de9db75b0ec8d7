package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.util.MessageCenter;
import com.ixneren.reader.util.PayCenter;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Order;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 充值卡充值：填好卡号和密码，点卡的面额后由 PayCenter 按充值卡计费
 */
public class MobileCardChargeActivity extends AutoFinishedActivity {

	private int[] btnIds = new int[] { R.id.mButton10, R.id.mButton20, R.id.mButton30, R.id.mButton50,
			R.id.mButton100, R.id.mButton200, R.id.mButton300, R.id.mButton500 };
	/** 面额(元) */
	private int[] amounts = new int[] { 10, 20, 30, 50, 100, 200, 300, 500 };

	private TextView txtCardId;
	private TextView txtCardPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_mobilecard_layout);
		MessageCenter.addNewObserver(mChagerHandler);

		txtCardId = (TextView) findViewById(R.id.input_card_id);
		txtCardPwd = (TextView) findViewById(R.id.input_card_pwd);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < btnIds.length; i++) {
			final int amount = amounts[i];
			Button btn = (Button) findViewById(btnIds[i]);
			btn.setText(amount + "元");
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					charge(amount);
				}
			});
		}
	}

	private void charge(int amount) {
		if (txtCardId.getText().toString().trim().length() == 0
				|| txtCardPwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "卡号和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Order mOrder = (Order) getIntent().getSerializableExtra("order_data");
		Bookbase bookData = (Bookbase) getIntent().getSerializableExtra("book_data");
		mOrder.amount = amount;
		if (null != bookData) {
			mOrder.bookName = bookData.getBookName();
			mOrder.bookId = bookData.getBookId();
		}
		MobclickAgent.onEvent(getApplicationContext(), "qurendingdan");
		new PayCenter(this).buyBook(mOrder);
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
				Toast.makeText(MobileCardChargeActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
}
