/*
 * Checks a server endpoint for a newer build and offers the APK download through the system
 * DownloadManager. checkForUpdate fetches JSON on a worker thread, then on the main thread
 * compares its version_code with the installed versionCode read once in the constructor. A newer
 * version with an http or https url leads to showUpdateTip, which fills one reused dialog builder
 * and shows it only when the hosting Activity can take it and the static isShowing flag is clear.
 * Static flags on MainActivity are cleared along these paths, and the single instance stays in a
 * static field until onDestory drops it.
 */
package com.zenmevia.zhuanqianmao.extend;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenmevia.zhuanqianmao.MainActivity;
import com.zenmevia.zhuanqianmao.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
	 */
	private static int verCode;
	/**
	 * Static, so it is shared across instances; it is set when the dialog is shown and cleared by
	 * either button.
	 */
	private static boolean isShowing = false;
	private Context mContext;
	private static UpdateManager updateManager;
	/**
	 * Created lazily and reused, so each showUpdateTip call sets title, message and buttons again
	 * on the same builder.
	 */
	CustomDialog.Builder dialog;

	private UpdateManager(Context context) {
		mContext = context;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			verCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first caller's context is kept; later calls with another context get the instance bound
	 * to the first one until onDestory clears it.
	 */
	public static UpdateManager getInstance(Context context) {
		synchronized (UpdateManager.class) {
			if (updateManager == null) {
				updateManager = new UpdateManager(context);
			}
			return updateManager;
		}
	}

	public void checkForUpdate() {
		// doInBackground does the network read off the main thread; onPostExecute runs on the main
		// thread, where the dialog may be shown.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String path = mContext.getString(R.string.web_domain) + "/checkUpdate";
				try {
					URL url = new URL(path);
					URLConnection conn = url.openConnection();
					// The whole body is buffered in 1024-byte chunks and decoded as UTF-8; any
					// exception returns null, which onPostExecute ignores.
					try (InputStream is = conn.getInputStream()) {
						byte[] buf = new byte[1024];
						int len = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						return new String(baos.toByteArray(), "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				KLog.i("checkUpdate " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String forceUpdateFlag;
						// Acts only when code is "0" and version_code is present; e.g. installed 5
						// and server 7 goes on to the url check, while server 5 just clears
						// MainActivity.isAppOnCreate.
						if (jsonObject.has("code")) {
							if (jsonObject.getString("code").equals("0")) {
								if (jsonObject.has("version_code")) {
									int ver = jsonObject.getInt("version_code");
									if (verCode < ver) {
										if (jsonObject.has("url")) {
											String downUrl = jsonObject
													.getString("url");
											// Forced only when the flag is present, non-empty and
											// not "0"; e.g. "1" forces, while a missing or empty
											// flag keeps the update optional.
											boolean isForceUpdate = false;
											if (jsonObject
													.has("force_update_flag")) {
												forceUpdateFlag = jsonObject
														.getString("force_update_flag");
												if (!TextUtils.isEmpty(forceUpdateFlag)) {
													if (forceUpdateFlag.equals("0")) {
														isForceUpdate = false;
													} else {
														isForceUpdate = true;
													}
												}
											}

											if (!TextUtils.isEmpty(downUrl)
													&& (downUrl.contains("http://")
															|| downUrl.contains("https://"))) {
												showUpdateTip(downUrl,
														isForceUpdate, false,
														false, null, null);
											}
										}
									} else {
										MainActivity.isAppOnCreate = false;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * mContext must be an Activity, since the casts at the end require it. title and message are
	 * used only when isFromPlugin, and a forced update always gets the fixed message.
	 */
	public synchronized void showUpdateTip(final String updateUrl,
			boolean isForceUpdate, final boolean isCallByArticle,
			final boolean isFromPlugin, String title, String message) {
		if (dialog == null) {
			dialog = new CustomDialog.Builder(mContext);
		}
		dialog.setTitle(isFromPlugin ? title : "软件版本有更新:");
		
		if (!isForceUpdate) {
			dialog.setMessage(isFromPlugin ? message
					: "升级到最新的版本？如下载或安装有问题，请登录后加QQ群在群文件中下载。");
		} else {
			dialog.setMessage("需要升级到最新的版本才能正常使用！如下载或安装有问题，请登录后加QQ群在群文件中下载。");
		}
		if (!isForceUpdate) {
			dialog.setNegativeButton(isFromPlugin ? "稍后下载" : "下次更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (!isFromPlugin) {
								MainActivity.isAppOnCreate = false;
								// From the article flow, the postpone time in milliseconds is
								// stored as a string under "update" in a private preferences file.
								if (isCallByArticle) {
									SharedPreferences sharedPreferences = mContext
											.getSharedPreferences(
													"swz0023.xml",
													Context.MODE_PRIVATE);
									sharedPreferences
											.edit()
											.putString("update",
													System.currentTimeMillis()
															+ "")
											.apply();
									MainActivity.isArticleCreate = false;
								}
							}
							isShowing = false;
						}
					});
		}
		dialog.setPositiveButton(isFromPlugin ? "立即安装" : "立即升级",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShowing = false;
						File apkfile = null;
						String name = "dfz_update.apk";
						// App and plugin packages get different file names in public Downloads, so
						// one download does not overwrite the other.
						if (!isFromPlugin) {
							name = "dfz_update.apk";
							MainActivity.isAppOnCreate = false;
						} else {
							name = "dfz_plugin_update.apk";
						}
						// This path matches the destination set on the request below, so deleting
						// it clears an earlier copy before the new download.
						apkfile = new File(Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
								.getAbsolutePath() + "/" + name);
						// 如果安装包已经下载了就先删除
						if (apkfile.exists()) {
							apkfile.delete();
						}
						DownloadManager.Request request = new DownloadManager.Request(
								Uri.parse(updateUrl));
						request.setTitle(mContext.getString(R.string.app_name)
								+ "更新包");
						request.setDescription(mContext
								.getString(R.string.app_name) + "新版更新安装包");
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);// 这个是指下载的时候是否需要在状态栏弹出一个下载对话框
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);// 设置放文件的路径
						request.setVisibleInDownloadsUi(false);// 设置此次下载是否显示在下载管理器中
						request.setMimeType("application/vnd.android.package-archive");// 设置更新文件的格式
						DownloadManager downloadManager = (DownloadManager) mContext
								.getSystemService(Context.DOWNLOAD_SERVICE);
						// The returned download id is not kept; installation is left to the user,
						// as the toast says.
						downloadManager.enqueue(request);

						Toast.makeText(mContext,
								"后台下载中...未自动安装请手动点击安装",
								Toast.LENGTH_LONG).show();
					}
				});
		KLog.i("++++++++++++++++" + ((Activity) mContext).hasWindowFocus());
		KLog.i("++++++++++++++++"
				+ (!((Activity) mContext).isFinishing()));
		// If any condition fails nothing is queued, so the tip is dropped until the next call.
		if (!((Activity) mContext).isFinishing()
				&& ((Activity) mContext).hasWindowFocus() && !isShowing) {
			dialog.create().show();
			isShowing = true;
		}

	}

	/**
	 * Only the singleton reference is cleared; verCode and isShowing are static and keep their
	 * values for the next instance.
	 */
	public void onDestory() {
		updateManager = null;
	}

}
