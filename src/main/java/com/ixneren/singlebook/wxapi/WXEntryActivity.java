/*
 * Receives callbacks from the WeChat SDK. onCreate builds the IWXAPI, registers the app id and
 * passes the launching intent to handleIntent, which calls back into onReq or onResp. onNewIntent
 * does the same for intents delivered to a running instance. A request of type 3 opens
 * FrameActivity and closes this screen, and any response closes the activity after an optional
 * toast.
 */
package com.ixneren.singlebook.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixneren.reader.ui.AnalyticsSupportedActivity;
import com.ixneren.reader.ui.FrameActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AnalyticsSupportedActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one rather than the intent
		// that first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();		
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		
		// Only success and auth-denied show a toast, reading share succeeded and share failed;
		// other error codes close without a message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享失败";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

		WXEntryActivity.this.finish();
	}

	private void goToGetMsg() {
		Intent intent = new Intent(this, FrameActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

}
