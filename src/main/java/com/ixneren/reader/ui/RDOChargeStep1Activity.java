/*
 * Prefills the phone number from AccountUtils when one is stored. The send button rejects empty or
 * badly formed input with a toast. Otherwise it writes the number into the order, starts
 * RDOChargeStep2Activity and finishes, so going back from step two skips this screen.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.util.DataValidityTool;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Order;
import com.cyroren.ledushu.R;

/**
 * First charge step: takes the phone number and passes the incoming book, pay-mode, order and
 * download extras on to step two.
 */
public class RDOChargeStep1Activity extends AutoFinishedActivity {
	private TextView txtPhoneNum;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rdo_charge_step_1_act);
		initView();
	}

	private void initView() {

		txtPhoneNum = (TextView) findViewById(R.id.txt_phone);
		if (AccountUtils.getTelNumber() != null) {
			txtPhoneNum.setText(AccountUtils.getTelNumber());
		}

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Trimming means a number made only of spaces counts as empty.
				String phoneNum = txtPhoneNum.getText().toString().trim();
				if (phoneNum == null || phoneNum.length() == 0) {
					Toast.makeText(RDOChargeStep1Activity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// A number that DataValidityTool.isMobileNO rejects shows a format toast and
					// keeps the user on this screen.
					if (!DataValidityTool.isMobileNO(phoneNum)) {
						Toast.makeText(RDOChargeStep1Activity.this, "手机号格式不正确",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(RDOChargeStep1Activity.this,RDOChargeStep2Activity.class);
						Bookbase mBookInfo = (Bookbase) getIntent()
								.getSerializableExtra("book_data");
						BookPayMode mPayModeObj = (BookPayMode) getIntent()
								.getSerializableExtra("pay_mode_data");
						// The incoming intent must carry order_data, because phoneNumber is
						// written on it directly. The book and pay-mode extras are passed on as
						// they are, null included.
						Order mOrder = (Order) getIntent()
								.getSerializableExtra("order_data");
						mOrder.phoneNumber = txtPhoneNum.getText().toString()
								.trim();
						intent.putExtra("pay_mode_data",mPayModeObj);
						intent.putExtra("book_data", mBookInfo);
						intent.putExtra("order_data", mOrder);
						// download_data is forwarded without being cast or checked.
						intent.putExtra("download_data", getIntent().getSerializableExtra("download_data"));
						startActivity(intent);
						finish();
					}
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
