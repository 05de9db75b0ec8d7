package com.ixneren.reader.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.UrlManager;

/**
 * 统计工具：点击、收藏、分享统计消息（obj 为书号）在后台线程上报到统计接口
 */
public class StaticsUtil {
	private static Handler mHandler = null;

	public static void init() {
		if (mHandler != null) {
			return;
		}
		HandlerThread bgThread = new HandlerThread("statics_bg_thread");
		bgThread.start();
		mHandler = new Handler(bgThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String url = null;
				if (msg.what == MessageCenter.MSG_STATICTIS_CLICK_MSG) {
					url = UrlManager.getStatictisClickUrl((String) msg.obj);
				} else if (msg.what == MessageCenter.MSG_STATICTIS_FAVORITE_MSG) {
					url = UrlManager.getStatictisFavoriteUrl((String) msg.obj);
				} else if (msg.what == MessageCenter.MSG_STATICTIS_SHARE_MSG) {
					url = UrlManager.getStatictisShareUrl((String) msg.obj);
				}
				if (url != null) {
					try {
						new ConnectUtil(GlobalApp.getInstance()).get(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		MessageCenter.addNewObserver(mHandler);
	}
}
