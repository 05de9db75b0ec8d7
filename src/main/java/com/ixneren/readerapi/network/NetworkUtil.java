package com.ixneren.readerapi.network;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * 是否为中国移动的 SIM 卡(运营商代码 46000、46002、46007)
     */
    public static boolean isCM(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return "46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator);
    }
}
