package com.ixneren.reader.ui;

import android.app.Activity;

/**
 * 各界面的基类
 */
public class AnalyticsSupportedActivity extends Activity {
}
