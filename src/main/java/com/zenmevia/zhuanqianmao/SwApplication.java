/*
 * Application object that, at process start, keeps itself in a static for getInstance, creates the
 * shared WeChat API handle and starts one background thread named other. runOnOtherThread queues
 * work on that thread's looper, where posts run one at a time in order. Both getInstance and
 * runOnOtherThread rely on onCreate having run first.
 */
package com.zenmevia.zhuanqianmao;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SwApplication extends Application {

	public static IWXAPI api;
	private static SwApplication instance;
	private Handler otherHandler;

	public static SwApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		api = WXAPIFactory.createWXAPI(this);
		HandlerThread thread = new HandlerThread("other");
		thread.start();
		otherHandler = new Handler(thread.getLooper());
	}

	public void runOnOtherThread(Runnable runnable) {
		otherHandler.post(runnable);
	}
}
