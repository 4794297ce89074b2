/*
 * Entry activity: on create it sets the process-wide flag isAppOnCreate and starts UpdateManager's
 * update check; on destroy it calls that manager's onDestory before the superclass teardown.
 */
package com.zenmevia.zhuanqianmao;

import android.app.Activity;
import android.os.Bundle;

import com.zenmevia.zhuanqianmao.extend.UpdateManager;

public class MainActivity extends Activity {

	public static boolean isAppOnCreate = false;
	public static boolean isArticleCreate = false;
	public static boolean isCanNotify = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAppOnCreate = true;
		UpdateManager.getInstance(this).checkForUpdate();
	}

	@Override
	protected void onDestroy() {
		UpdateManager.getInstance(this).onDestory();
		super.onDestroy();
	}
}
