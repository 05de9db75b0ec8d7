/*
 * Lets the user choose how to pay for an order. onCreate reads book, pay-mode and order extras.
 * With no order it creates an empty one and registers a main-thread handler with MessageCenter
 * that toasts payment results; onDestroy unregisters it. If pay-mode data arrives and the balance
 * covers the price, the book is bought directly through PayCenter. Otherwise GetPayModeTask
 * fetches the available modes, filters them by carrier network and fills the grid. Tapping a grid
 * item sets the order's type and forwards the same extras to the activity for that pay channel.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.view.MyGridView;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.reader.util.PayCenter;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Order;
import com.ixneren.readerapi.entity.PayMode;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.NetworkUtil;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeTypeActivity extends AutoFinishedActivity {
	View btnBack;

	/**
	 * Maps a pay-mode code to its grid icon and is filled in initViews. Several codes share one
	 * icon, and codes missing from the map fall back to a default in getView.
	 */
	private HashMap<String, Integer> imgResourceMap = new HashMap<String, Integer>();
	/**
	 * Backs the grid and is only appended to, in GetPayModeTask.onPostExecute on the UI thread.
	 */
	private List<PayMode> payModeList = new ArrayList<PayMode>();
	private Bookbase bookData;
	private Order mOrder;
	private ContentService cs;
	/**
	 * Stays null when an order arrives in the intent, so onDestroy unregisters only a handler that
	 * this activity registered.
	 */
	private Handler mChagerHandler = null;
	private MyGridAdapter myAdapter;

	private BookPayMode payMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_mode_layout);
		cs = new ContentService(this.getApplicationContext());
		// initViews must run before setListeners because it assigns btnBack, which setListeners
		// dereferences.
		initViews();
		setListeners();
		bookData = (Bookbase) getIntent().getSerializableExtra("book_data");
		payMode = (BookPayMode) getIntent().getSerializableExtra(
				"pay_mode_data");
		mOrder = (Order) getIntent().getSerializableExtra("order_data");

		// Without an order extra, a fresh order with a price of 0 is used. Only in this case does
		// the activity listen for pay results.
		if (mOrder == null) {
			mOrder = new Order();
			mOrder.needPayPrice = 0;
			
			mChagerHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// MSG_PAY_SUCCESS: charge succeeded, MSG_PAY_BASE: charge failed
					if (msg.what == MSG_PAY_SUCCESS) {
						Toast.makeText(ChargeTypeActivity.this, "支付成功！",
								Toast.LENGTH_SHORT).show();
					} else if (msg.what == MessageCenter.MSG_PAY_BASE) {
						Toast.makeText(ChargeTypeActivity.this, "支付失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			MessageCenter.addNewObserver(mChagerHandler);
		}

		if (payMode != null) {
			mOrder.yue = payMode.yue;
		}
		
		if (payMode == null) {
			// Without pay-mode data, the mode list is always fetched and no direct purchase is
			// attempted.
			mOrder.payMode = 4;
			new GetPayModeTask().execute("");
		} else {
			// Example: with needPayPrice 30 and yue 50, the book is bought at once without showing
			// choices; with needPayPrice 80 and yue 50, the modes are fetched. A fresh order has a
			// price of 0, so it buys directly whenever yue is at least 0.
			if (mOrder.needPayPrice <= mOrder.yue) {
				PayCenter pc = new PayCenter(this);
				MobclickAgent.onEvent(this.getApplicationContext(), "qurendingdan");
				pc.buyBook(mOrder);
			} else {
				new GetPayModeTask().execute("");
			}
		}
	}

	private void initViews() {
		imgResourceMap.put(PayCenter.PAY_TYPE_RDO,
				R.drawable.icon_pay_mode_rdo);
		imgResourceMap.put(PayCenter.PAY_TYPE_SKY,
				R.drawable.icon_pay_mode_zhiyifu);
		imgResourceMap.put(PayCenter.PAY_TYPE_ALIPAY,
				R.drawable.icon_pay_mode_alipay);
		imgResourceMap.put(PayCenter.PAY_TYPE_DUSHUKA,
				R.drawable.icon_pay_mode_dushuka);
		imgResourceMap.put(PayCenter.PAY_TYPE_SMS, R.drawable.icon_pay_mode_sms);
		imgResourceMap.put(PayCenter.PAY_TYPE_YUE, R.drawable.icon_pay_mode_yue);
		imgResourceMap.put(PayCenter.PAY_TYPE_DAIJI,
				R.drawable.icon_pay_mode_rdo);
		imgResourceMap.put(PayCenter.PAY_TYPE_CHONGZHIKA, R.drawable.icon_pay_mode_chongzhika);
		imgResourceMap.put(PayCenter.PAY_TYPE_YIBAOJW, R.drawable.icon_pay_mode_youxi);
		imgResourceMap.put(PayCenter.PAY_TYPE_YIBAOSZX, R.drawable.icon_pay_mode_youxi);
		imgResourceMap.put(PayCenter.PAY_TYPE_YIBAOLT, R.drawable.icon_pay_mode_youxi);
		imgResourceMap.put(PayCenter.PAY_TYPE_YIBAOZT, R.drawable.icon_pay_mode_youxi);
		btnBack = findViewById(R.id.btn_back);
		MyGridView myView = (MyGridView) findViewById(R.id.pay_mode_list);
		myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PayMode mode = myAdapter.getItem(position);
				// The type is set before branching, so the order passed on carries the chosen
				// code. Codes with no branch, such as DAIJI, still change it even though nothing
				// opens.
				mOrder.type = mode.code;
				// RDO is matched case-insensitively, while the other codes need an exact match.
				if (mode.code.equalsIgnoreCase(PayCenter.PAY_TYPE_RDO)) {
					MobclickAgent.onEvent(ChargeTypeActivity.this.getApplicationContext(), "rdo");
					
					// When a phone number is required, step 2 opens if one is detected and step 1
					// opens otherwise. When no number is required, step 2 opens directly.
					if(PayCenter.rdoIsNeedPhoneNum(getApplicationContext()))
					{
						String phoneNum = PayCenter.tryToGetPhoneNumber(getApplicationContext());
						// A number made only of whitespace counts as missing.
						if (phoneNum != null && phoneNum.trim().length() != 0) 
						{
							Intent intent = new Intent(ChargeTypeActivity.this,
									RDOChargeStep2Activity.class);
							mOrder.phoneNumber = phoneNum;
							intent.putExtra("pay_mode_data",
									payMode);
							intent.putExtra("book_data", bookData);
							intent.putExtra("order_data", mOrder);
							// The download extra is passed on unchanged from this activity's own
							// intent.
							intent.putExtra("download_data", getIntent()
									.getSerializableExtra("download_data"));
							startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
						} else {
							Intent intent = new Intent(ChargeTypeActivity.this,
									RDOChargeStep1Activity.class);
							intent.putExtra("pay_mode_data",
									payMode);
							intent.putExtra("book_data", bookData);
							intent.putExtra("order_data", mOrder);
							intent.putExtra("download_data", getIntent()
									.getSerializableExtra("download_data"));
							startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
						}
						
					}else {
						Intent intent = new Intent(ChargeTypeActivity.this,
								RDOChargeStep2Activity.class);
						intent.putExtra("pay_mode_data",
								payMode);
						intent.putExtra("book_data", bookData);
						intent.putExtra("order_data", mOrder);
						intent.putExtra("download_data", getIntent()
								.getSerializableExtra("download_data"));
						startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
					}
				} else if (mode.code.equals(PayCenter.PAY_TYPE_DAIJI)) {
					// nothing to do for this pay type
				} else if (mode.code.equals(PayCenter.PAY_TYPE_ALIPAY)
						|| mode.code.equals(PayCenter.PAY_TYPE_SKY)) {
					// SKY shares the Ali flow; only ALIPAY logs its analytics event.
					if(mode.code.equals(PayCenter.PAY_TYPE_ALIPAY)) {
						MobclickAgent.onEvent(ChargeTypeActivity.this.getApplicationContext(), "zhifubao");
					}
					Intent intent = new Intent(ChargeTypeActivity.this,
							AliChargeStep1Activity.class);
					intent.putExtra("pay_mode_data", payMode);
					intent.putExtra("book_data", bookData);
					intent.putExtra("order_data", mOrder);
					intent.putExtra("download_data", getIntent()
							.getSerializableExtra("download_data"));
					startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
				} else if (mode.code.equals(PayCenter.PAY_TYPE_SMS)) {
					MobclickAgent.onEvent(ChargeTypeActivity.this.getApplicationContext(), "duanxin");
					Intent intent = new Intent(ChargeTypeActivity.this,
							SMSChargeActivity.class);
					intent.putExtra("pay_mode_data", payMode);
					intent.putExtra("book_data", bookData);
					intent.putExtra("order_data", mOrder);
					intent.putExtra("download_data", getIntent()
							.getSerializableExtra("download_data"));
					startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
				} else if (mode.code.equals(PayCenter.PAY_TYPE_CHONGZHIKA)) {
					MobclickAgent.onEvent(ChargeTypeActivity.this.getApplicationContext(), "chongzhika");
					Intent intent = new Intent(ChargeTypeActivity.this,
							MobileCardChargeActivity.class);
					intent.putExtra("pay_mode_data", payMode);
					intent.putExtra("book_data", bookData);
					intent.putExtra("order_data", mOrder);
					intent.putExtra("download_data", getIntent()
							.getSerializableExtra("download_data"));
					startAutoFinishedAcitivty(ChargeTypeActivity.this, intent);
				}
			}
		});
		myAdapter = new MyGridAdapter();
		myView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (mChagerHandler != null) {
			MessageCenter.removeObserver(mChagerHandler);
		}
		super.onDestroy();
	}

	private void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChargeTypeActivity.this.finish();
			}
		});
	}

	private class GetPayModeTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Stays empty unless an exception is caught, so the failure toast always carries the set
		 * message.
		 */
		String errorMsg = "";
		private ProgressDialog mProgressDialog = null;
		private String stringNum;
		// Filled off the UI thread; the grid's list takes them in onPostExecute.
		private List<PayMode> shownModes = new ArrayList<PayMode>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ChargeTypeActivity.this);
			mProgressDialog.setMessage("正在获取支付类型...");
			mProgressDialog.setIndeterminate(true);
			// Cancelling the dialog with back does not stop the task; it still fills the grid when
			// it finishes.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// Decides the filtering: on a CM network every existing mode is kept, otherwise RDO
			// and DAIJI are dropped. Example: if the modes are ALIPAY, RDO and SMS, a non-CM
			// device shows only ALIPAY and SMS.
			boolean isCM = NetworkUtil.isCM(getApplicationContext());
			try {
				List<PayMode> modes = cs.getPayMode();
				for (PayMode mode : modes) {
					// Modes whose isExist is 0 or less are never shown.
					if (mode.isExist > 0) {
						if(isCM) {
							shownModes.add(mode);
						}else if(!mode.code.equals(PayCenter.PAY_TYPE_RDO) && !mode.code.equals(PayCenter.PAY_TYPE_DAIJI)) {
							shownModes.add(mode);
						}
						
					}
				}
				isSuccess = true;
			} catch (Exception e) {
				errorMsg = "获取信息失败！";
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			// Guards against a null Boolean before unboxing.
			if (result != null && result) {
				payModeList.addAll(shownModes);
				myAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payModeList.size();
		}

		@Override
		public PayMode getItem(int position) {
			return payModeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used by the grid, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayMode mode = getItem(position);
			int resId = R.drawable.icon_pay_mode_alipay; // 初始化避免找不到图片资源的情况！
			// An unknown code gives null here, so the default icon set above is kept.
			if (imgResourceMap.get(mode.code) != null) {
				resId = imgResourceMap.get(mode.code);
			}
			
			// Views are recycled without a holder, so the image and title views are looked up on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ChargeTypeActivity.this.getApplicationContext())
						.inflate(R.layout.pay_mode_item_layout, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.cover);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			img.setImageResource(resId);
			txtTitle.setText(mode.name);
			return convertView;
		}
	}
}
