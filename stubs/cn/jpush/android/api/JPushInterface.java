package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK: no push service runs here.
 */
public class JPushInterface {

    /**
     * JPush's setDebugMode switches the SDK's own logging; this stub ignores the flag.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
