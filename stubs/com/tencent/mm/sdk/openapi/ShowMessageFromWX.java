package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's "show message from WeChat" request.
 */
public class ShowMessageFromWX {
    public static final int TYPE = 4;

    public static class Req extends BaseReq {
        public Req() {
            super(TYPE);
        }
    }
}
