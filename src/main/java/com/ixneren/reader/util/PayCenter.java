package com.ixneren.reader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixneren.reader.ui.AutoFinishedActivity;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Order;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;

import billing.BillingService;

/**
 * 支付中心：余额购买由服务器扣费并记下所购章节，其它方式(支付宝、智易付、短信、话费、充值卡)交给计费服务。
 * 结果经 MessageCenter 广播：MSG_PAY_SUCCESS 支付成功，MSG_PAY_BASE 支付失败。
 */
public class PayCenter {
	public final static String PAY_TYPE_RDO = "RDO";
	public final static String PAY_TYPE_SKY = "SKY";
	public final static String PAY_TYPE_ALIPAY = "ALIPAY";
	public final static String PAY_TYPE_DUSHUKA = "DUSHUKA";
	public final static String PAY_TYPE_SMS = "SMS";
	public final static String PAY_TYPE_YUE = "YUE";
	public final static String PAY_TYPE_DAIJI = "DAIJI";
	public final static String PAY_TYPE_CHONGZHIKA = "CHONGZHIKA";
	public final static String PAY_TYPE_YIBAOJW = "YIBAOJW";
	public final static String PAY_TYPE_YIBAOSZX = "YIBAOSZX";
	public final static String PAY_TYPE_YIBAOLT = "YIBAOLT";
	public final static String PAY_TYPE_YIBAOZT = "YIBAOZT";

	private Activity mActivity;

	public PayCenter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 话费支付按手机号计费：不走手机数据网络时运营商认不出号码，要用户的手机号
	 */
	public static boolean rdoIsNeedPhoneNum(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || info.getType() != ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 本机号码，读不到时为 null
	 */
	public static String tryToGetPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 没有支付方式(或 YUE)的订单从余额扣 needPayPrice，其它按 order.type 走计费服务充 amount 元
	 */
	public void buyBook(Order order) {
		new PayTask(order).execute("");
	}

	private class PayTask extends AsyncTask<String, String, Boolean> {
		private Order order;
		private String errorMsg = "";
		private ProgressDialog mProgressDialog = null;

		PayTask(Order order) {
			this.order = order;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在支付...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			order.deviceId = AndroidUtils.getIMEI(mActivity);
			order.packageName = mActivity.getPackageName();
			try {
				order.version = mActivity.getPackageManager().getPackageInfo(order.packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			boolean paid;
			if (order.type == null || order.type.equals(PAY_TYPE_YUE)) {
				// 余额购买，上报时按 270 报实际扣的 needPayPrice；免费章节(价格为 0)无需扣费
				order.result = 270;
				try {
					paid = order.needPayPrice <= 0 || AccountUtils.amountPay(mActivity, order.bookId,
							order.beginChapterId, order.needPayPrice);
				} catch (ErrorMsgException e) {
					errorMsg = e.getLocalizedMessage();
					paid = false;
				}
			} else {
				paid = BillingService.pay(order.type, order.amount);
				order.result = paid ? 272 : 256;
			}
			if (paid) {
				// 上报这次购买(起止章节、金额)，上报失败不影响支付结果
				try {
					new ConnectUtil(mActivity).get(UrlManager.reportPay(order));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return paid;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			if (!result && errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(mActivity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
			MessageCenter.broadcast(Message.obtain(null, result ? AutoFinishedActivity.MSG_PAY_SUCCESS : MessageCenter.MSG_PAY_BASE));
		}
	}
}
