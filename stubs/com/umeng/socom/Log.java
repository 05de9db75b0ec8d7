package com.umeng.socom;

/**
 * Stand-in for the Umeng share SDK's log helper: hands the line to Android's log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
