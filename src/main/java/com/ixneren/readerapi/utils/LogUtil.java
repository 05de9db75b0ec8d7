/*
 * Static logging helpers over android.util.Log: d writes a debug line tagged "IMAGE" only while
 * DEBUG is true, and t writes under the caller's tag.
 */
package com.ixneren.readerapi.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "READER";

    private static boolean DEBUG = false;

    public static void e(Object c, String msg){

    }

    public static void i(Object c, String msg) {

    }

    public static void d(Object c, String msg) {
        if (LogUtil.DEBUG) {
            String cName = LogUtil.getClassName(c);

            Log.d("IMAGE", cName + " " + msg);
        }
    }

    public static void t(String tag,String msg) {
        Log.d(tag, msg);
    }


    /**
     * Keeps the part after the last dot, so "a.b.Reader" gives "Reader"; o must not be null.
     */
    private static String getClassName(Object o) {
        Class<?> c = o.getClass();
        String[] tmp = c.getName().split("\\.");
        return tmp[tmp.length - 1];
    }
}
