package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixneren.reader.util.MessageCenter;

/**
 * 支付流程中的界面：收到支付成功消息后自动关闭
 */
public class AutoFinishedActivity extends AnalyticsSupportedActivity {
    public final static int MSG_PAY_SUCCESS = MessageCenter.MSG_PAY_BASE + 16;

    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAY_SUCCESS) {
                doHandlePaySuccessMsg();
            }
        }
    };

    public static void startAutoFinishedAcitivty(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageCenter.addNewObserver(mPayHandler);
    }

    @Override
    protected void onDestroy() {
        MessageCenter.removeObserver(mPayHandler);
        super.onDestroy();
    }

    protected void doHandlePaySuccessMsg() {
        finish();
    }
}
