/*
 * Lets a signed-in user buy credit by SMS: the user picks one of two amounts and enters a phone
 * number. The code checks the number, requests an order in the background, and then opens the
 * device's SMS composer with the order body and destination filled in. The activity never starts a
 * new screen for its own steps. It swaps whole layouts with setContentView between the charge
 * form, an order-failed page, an order-success page and a phone-binding page. Each of these pages
 * looks up its views again and installs fresh listeners. The field kb carries the chosen amount
 * code between the pages and tasks.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.MyRadioButton;
import com.ixneren.reader.ui.view.MyRadioGroup;
import com.ixneren.reader.util.DataValidityTool;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * SMS充值
 * 
 */
public class SMSChargeActivity extends AutoFinishedActivity {
	/**
	 * Destination of the order-success page: formatted into the tip text and used as the smsto:
	 * target there.
	 */
	public final static String DEST_MOBILE_NO = "1065800883090";
	
	MyRadioButton type100Radio,type500Radio;
	/**
	 * Amount code of the last selection. It is empty until first set, is written as "2" or "10" by
	 * the charge form, and as "100" or "500" by CheckTokenIdAsyncTask.
	 */
	String kb="";
	MyRadioGroup rg = new MyRadioGroup();
	private SystemSettingSharedPreferencesUtils ssp;
	/**
	 * Number last accepted on the binding page; that page reloads it into its text field each time
	 * it is rebuilt.
	 */
	String mobileNo="";
	String orderNo="";//订单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssp = new SystemSettingSharedPreferencesUtils(this);
		initSMSChargeView();
	}
	
	/**
	 * Called from onCreate and from the back and retry buttons of the other pages, so it recreates
	 * every view lookup and listener; setContentView drops the previous ones.
	 */
	private void initSMSChargeView(){
		setContentView(R.layout.charge_sms_layout);
		
		TextView tv = (TextView)findViewById(R.id.txt_charge_tip);
		String strChargeTip = "<p>充值说明：</p>1.本系统仅支持移动手机卡进行充值。<br/><br/>2.充值完成后建议您前往[帐户]页面查看金额到帐情况。<br/><br/>3.当网络不稳定时金额到帐可能会延迟3-5分钟。<br/><br/> 4.本次交易由17K文学网代为收取。<br/>";
		tv.setText(Html.fromHtml(strChargeTip));
		
		String text = "本系统仅支持<font color=\"#FF0000\">中国移动</font>号码";
		View backBtn = findViewById(R.id.btn_back);
		final Button getOrderNoBtn = (Button)findViewById(R.id.btn_send);
		Button monthlyBtn = (Button)findViewById(R.id.btn_monthly);
		
		TextView txtBalance = (TextView)findViewById(R.id.txt_balance);
		final TextView txtMobileNo = (TextView)findViewById(R.id.txt_mobile);
		//获取默认手机号码：如果用户已经绑定，则从绑定信息里自动获取，否则由用户自己输入
		if(AccountUtils.getTelNumber()!=null){
			txtMobileNo.setText(AccountUtils.getTelNumber());
		}
		
		TextView txtView2 = (TextView)findViewById(R.id.textView2);
		txtView2.setText(Html.fromHtml(text));
		type100Radio = (MyRadioButton)findViewById(R.id.radio_btn_100);
		type500Radio = (MyRadioButton)findViewById(R.id.radio_btn_500);
		type100Radio.setTitle(R.string.sms_charge_type100);
		type500Radio.setTitle(R.string.sms_charge_type500);
		rg.addButton(type100Radio);
		rg.addButton(type500Radio);
		
		// Restores the earlier choice: "2" checks the first option, while any other value,
		// including the initial empty string, checks the second.
		if(kb.equals("2")){
			rg.setChecked(type100Radio);
		}else{
			rg.setChecked(type500Radio);
		}
		//设置事件监听
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v){
				if(v==getOrderNoBtn){
					//先做参数检查
					if(type100Radio.getId()==rg.getCheckRadioButtonId()){
						kb = "2";
					}else if(type500Radio.getId()==rg.getCheckRadioButtonId()){
						kb = "10";
					}
					final String strMobile = txtMobileNo.getText().toString();
					if(!DataValidityTool.isMobileNO( strMobile)){
						Toast.makeText(SMSChargeActivity.this, "手机号码格式不正确",Toast.LENGTH_SHORT).show();
					}else{
						//请求orderNo：未绑定手机号时，由 getOrderNoTask 先绑定用户输入的号码
						if(TextUtils.isEmpty(AccountUtils.getTelNumber()) || strMobile.equals(AccountUtils.getTelNumber())){						
							MobclickAgent.onEvent(getApplicationContext(), "qurendingdan");
							new getOrderNoTask(kb,strMobile).execute();
						}else{
							Toast.makeText(SMSChargeActivity.this, "当前手机号和你绑定的手机号不一致！", Toast.LENGTH_SHORT).show();
						}
					}

				}else if(v==backBtn){
					finish();
				}else if(v==monthlyBtn){
					Intent intent = new Intent(SMSChargeActivity.this,
							MonthlyActivity.class);
					startActivity(intent);
				}
			}
		};
		backBtn.setOnClickListener(listener);
		getOrderNoBtn.setOnClickListener(listener);
		monthlyBtn.setOnClickListener(listener);
			
		// The greeting is shown only for a non-empty user name; otherwise the balance text is
		// cleared.
		txtBalance.setText(AccountUtils.getUserName().equals("")?"":("亲爱的"+AccountUtils.getUserName()+",请选择充值金额"));
		
	}
	

	//获取订单处理失败页面
	private void initSMSFailedMessageView(final String phoneNum){
		setContentView(R.layout.charge_get_order_failed_layout);
		Button btnReGetOrder = (Button)findViewById(R.id.btn_re_get_order);
		View backBtn = findViewById(R.id.btn_back);
	
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v){
				if(v==btnReGetOrder){
					// The form is rebuilt before the task starts; if that task fails again, its
					// onPostExecute swaps this failure page back in.
					initSMSChargeView();
					if(AndroidUtils.isOnline(getApplicationContext())){
						new getOrderNoTask(kb,phoneNum).execute();
						initSMSChargeView();
					}else{
				        Toast toast = Toast.makeText(getApplicationContext(), "网络不可用,请检查手机网络设置.", Toast.LENGTH_SHORT);
				        toast.show(); 	    
					}	
				}else if(v==backBtn){
					initSMSChargeView();
				}
			}
		};
		btnReGetOrder.setOnClickListener(listener);
		backBtn.setOnClickListener(listener);
	}
	
	//获取订单处理成功页面
	private void initSMSOrderMessageView(final String goodsId,final String orderNo){
		setContentView(R.layout.charge_get_order_ok_layout);
		TextView tipMsg = (TextView)findViewById(R.id.txt_get_order_ok);
		
		String strDesc = getString(R.string.sms_order_success);
		Spanned strSpan = Html.fromHtml(String.format(strDesc, goodsId+"0"+orderNo,DEST_MOBILE_NO));
		tipMsg.setText(strSpan);
		final Button sendSmsBtn = (Button)findViewById(R.id.btn_send_sms);
		final Button backBtn = (Button)findViewById(R.id.back_btn);
		//设置事件监听
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v){
				if(v==sendSmsBtn){
					
					MobclickAgent.onEvent(SMSChargeActivity.this, "SMSCharge", kb);
					Uri smsToUri = Uri.parse("smsto:"+DEST_MOBILE_NO);
					Intent intent = new Intent(
					Intent.ACTION_SENDTO,  
					smsToUri); 
					intent.putExtra("sms_body",goodsId+"0"+orderNo); 
					startActivity(intent);
				}else if(v==backBtn){
					// Back leads to the phone-binding page rather than to the charge form.
					initInputMobileNoView();					
				}
			}
		};

		sendSmsBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(listener);
	}
	
	
	//用户口令过期提示
	private void processTokenExpired(){
		Toast.makeText(this, "用户名无效或登录已过期,请重新登录!",Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Phone-binding page. An accepted number is stored in mobileNo before the login check runs, so
	 * rebuilding this page shows it again.
	 */
	private void initInputMobileNoView(){
		setContentView(R.layout.account_bind_mobile_layout);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		Button getOrderNoBtn = (Button)findViewById(R.id.btn_getorderNo);
		final TextView txtMobileNo =(TextView)findViewById( R.id.txt_mobile);
		txtMobileNo.setText(mobileNo);
		
		TextView tv = (TextView)findViewById(R.id.txt_tip);
		String strChargeTip = "<p>充值说明：</p>1.运营商将从您支付的费用中收取50%的服务费，与17K无关。<br/>2.为了保证充值的安全性，手机充值每个号码每天最多只能充值2次。<br/>3.充值完成后建议您前往我的账户页面查看金额到账情况。<br/>4.当网络不稳定时金额到账可能会延迟3-5分钟。<br/>";
		tv.setText(Html.fromHtml(strChargeTip));
		
		//按钮事件处理
		View.OnClickListener listener = new View.OnClickListener(){
		public void onClick(View v){
				if(v==getOrderNoBtn){
					//提交请求
					final String strMobile  = txtMobileNo.getText().toString();
					if(!DataValidityTool.isMobileNO(strMobile)){
						Toast.makeText(SMSChargeActivity.this, "手机号码格式不正确",Toast.LENGTH_SHORT).show();
				    }else{
				    	//隐藏输入法面板
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
						// The keyboard is hidden before the online check, so it closes even when
						// the network is unavailable.
						imm.hideSoftInputFromWindow(txtMobileNo.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 

				        if(AndroidUtils.isOnline(getApplicationContext())){
				        	mobileNo = strMobile;
				        	// The string argument is not read by doInBackground.
				        	new CheckTokenIdAsyncTask().execute("");
						}else{
					        Toast toast = Toast.makeText(getApplicationContext(), "网络不可用,请检查手机网络设置.", Toast.LENGTH_SHORT);
					        toast.show(); 	    
						}

				    }
					
				}else if(v==backBtn){
					//隐藏输入法面板
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(txtMobileNo.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN); 
					initSMSChargeView();
				}
			}
		};
		backBtn.setOnClickListener(listener);
		getOrderNoBtn.setOnClickListener(listener);		       
	}
	
	//检查口令异步处理类
	class CheckTokenIdAsyncTask extends AsyncTask<String,String,Boolean>{
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				if(AccountUtils.isLogined()){
					if(type100Radio.getId()==rg.getCheckRadioButtonId()){
						kb = "100";
					}else if(type500Radio.getId()==rg.getCheckRadioButtonId()){
						kb = "500";
					}
				}else{
					processTokenExpired();
				}
			}else{
				processTokenExpired();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean tokenIdIsValided = false;				
			if(AccountUtils.isLogined()){
				if(AccountUtils.getUserName().equals("")){	
					tokenIdIsValided = false;
				}else{
					tokenIdIsValided = true;
				}
			} 
			
			return tokenIdIsValided;
		}
	}
	
	
	/**
	 * Keeps its own copies of kb and phoneNum, so later edits to the activity's kb do not change a
	 * request already built. The progress dialog is created in the constructor, which is only
	 * called from main-thread click handlers.
	 */
	public class getOrderNoTask extends AsyncTask<Integer, String, String[]>{
		ProgressDialog pd = null;
		/**
		 * Set only for ErrorMsgException; any other exception leaves it empty and the result null.
		 */
		private String errorMsg="";//用来保存异常信息	
		private String kb;
		private String phoneNum;
	
		public getOrderNoTask(String kb,String phoneNum) {
			super();
			this.kb = kb;
			this.phoneNum= phoneNum;
			pd = new ProgressDialog(SMSChargeActivity.this);
			pd.setMessage("正在请求订单..");
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String[] doInBackground(Integer... arg0) {
			String[] orderInfo = null;
			try{
				// If the number cannot be saved, the user is sent to UserRegisterActivity with
				// MODIFY_USER_INFO and this activity finishes. orderInfo stays null, so onPostExecute
				// takes the failure branch.
				if(! AccountUtils.saveTelephoneNumber(SMSChargeActivity.this, phoneNum)){
					//Toast只能在主线程显示
					runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(SMSChargeActivity.this, "手机号码未绑定，请在“个人资料修改”中绑定手机号码", Toast.LENGTH_SHORT).show();
						}
					});
					Intent intent = new Intent(SMSChargeActivity.this,UserRegisterActivity.class);
					intent.putExtra(AccountUtils.MODIFY_USER_INFO,true);
					startActivity(intent);
					finish();
				}else{
					// onPostExecute reads result[0] as the SMS body and result[1] as the
					// destination number.
					orderInfo = AccountUtils.getSmsOrderInfo(SMSChargeActivity.this,kb,phoneNum);
				}
			}catch(ErrorMsgException ex){
				errorMsg = ex.getLocalizedMessage();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return orderInfo;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
	        // Any exception from dismiss is swallowed so the result below is still handled.
	        try {
	        	pd.dismiss();
	        } catch (Exception e) {
	        }
			// Success needs both a non-null result and no error text; the account is then flagged
			// through setNeedRefresh.
			if(result != null && (errorMsg ==null || errorMsg.equals(""))){
				AccountUtils.setNeedRefresh(true);
				//由用户手动发送订单短信
				Uri smsToUri = Uri.parse("smsto:"+result[1]);
				Intent intent = new Intent(
				Intent.ACTION_SENDTO,  
				smsToUri); 
				intent.putExtra("sms_body",result[0]); 
				startActivity(intent);
			}else{
				// The server's message is toasted only when present; the failure page is shown
				// either way.
				if(errorMsg!=null && !errorMsg.equals(""))
					Toast.makeText(SMSChargeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				initSMSFailedMessageView(phoneNum);
			}
		}
		
	}
}
