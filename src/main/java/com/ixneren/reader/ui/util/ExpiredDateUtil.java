/*
 * Throws at startup once a fixed expiry time has passed. With EXPIRED_TIME at 0 the check never
 * fires, and ctx is not used.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;

/**
 * 版本到期检查，程序启动时由 GlobalApp 调用一次：到期时间之后程序不再启动。
 * 代码中没有给出本版本的到期时间，所以 EXPIRED_TIME 未设（0），检查不拦启动；
 * 设了到期时间，过期后没有任何键或设置可以越过它。
 */
public class ExpiredDateUtil {
	/** 到期时间（毫秒），0 表示未设 */
	private static final long EXPIRED_TIME = 0;

	public static void init(Context ctx) {
		if (EXPIRED_TIME > 0 && System.currentTimeMillis() >= EXPIRED_TIME) {
			throw new IllegalStateException("本版本已过期");
		}
	}
}
