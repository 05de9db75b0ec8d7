package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old WeChat SDK's factory. No WeChat app is here: the intent that starts the
 * callback screen says what WeChat would send, a request by its type ("wx_req_type") or a
 * response by its error code ("wx_resp_err_code"), and handleIntent hands that back.
 */
public class WXAPIFactory {
    public static final String EXTRA_REQ_TYPE = "wx_req_type";
    public static final String EXTRA_RESP_ERR_CODE = "wx_resp_err_code";

    /**
     * context, appId and checkSignature are all ignored here, whereas the SDK's API talks to the
     * installed WeChat app and verifies its signature when checkSignature is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null) {
                    return false;
                }
                if (intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0);
                    handler.onResp(resp);
                    return true;
                }
                int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
                if (type == ShowMessageFromWX.TYPE) {
                    handler.onReq(new ShowMessageFromWX.Req());
                    return true;
                } else if (type != 0) {
                    handler.onReq(new BaseReq(type));
                    return true;
                }
                return false;
            }
        };
    }
}
