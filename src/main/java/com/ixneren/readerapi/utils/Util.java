package com.ixneren.readerapi.utils;

import android.content.Context;
import android.os.Environment;

public class Util {

    /**
     * 扩展卡是否可读写
     */
    public static boolean sdcardReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
