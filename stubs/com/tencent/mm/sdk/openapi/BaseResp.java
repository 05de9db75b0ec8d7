package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's response from WeChat.
 */
public class BaseResp {
    public int errCode;

    /**
     * The SDK also defines codes -1 to -3, user cancel (-2) among them; this stub lists only these
     * two.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_AUTH_DENIED = -4;
    }
}
