/*
 * Static, stateless helpers for hex message digests, package presence and version checks,
 * connectivity probing, dp and px conversion, and finding a running service of this app. Each
 * method that needs a system service or resources takes a Context.
 */
package com.zenmevia.zhuanqianmao.extend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.util.List;

/**
 * 摘要计算、应用与网络状态检测、尺寸换算等工具方法
 */
public class Utils {

	/**
	 * 按指定算法计算字符串的摘要
	 * 
	 * @param s
	 * @param sec
	 *            摘要算法
	 * @return 十六进制摘要字符串，失败时为空串
	 */
	public static String getEncryptionDecode(String s, Secret sec) {
		// Uses the platform default charset, so the digest of non-ASCII text depends on it.
		byte[] sByte = s.getBytes();
		return getEncodeString(sByte, sec);
	}

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first; masking avoids sign
	 * extension, so -1 (0xff) gives "ff" and 0x3c gives "3c".
	 */
	static String encode(byte[] bstr) {
		char hexdigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuilder sb = new StringBuilder(2 * bstr.length);
		for (byte b : bstr) {
			sb.append(hexdigit[(b & 0xf0) >>> 4]);
			sb.append(hexdigit[b & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * A null or unmatched sec leaves the algorithm name empty, getInstance throws, and the
	 * swallowed exception yields "" as for any failure.
	 */
	static String getEncodeString(byte[] sByte, Secret sec) {
		String Algorithm = "";
		if (sec == Secret.MD5)
			Algorithm = "MD5";
		else if (sec == Secret.SHA1)
			Algorithm = "SHA-1";
		else if (sec == Secret.SHA256)
			Algorithm = "SHA-256";
		else if (sec == Secret.SHA384)
			Algorithm = "SHA-384";
		else if (sec == Secret.SHA512)
			Algorithm = "SHA-512";
		String result = "";
		try {
			MessageDigest c = MessageDigest.getInstance(Algorithm);
			c.update(sByte);
			byte[] bb = c.digest();
			result = encode(bb);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * uri is taken as a package name; true when PackageManager knows it.
	 */
	public static boolean isAppExist(Context context, String uri) {
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(uri, 0);
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
		return true;
	}

	/**
	 * 已插件的为准更新
	 * 
	 * @param context 上下文
	 * @param pluginPkg 目标插件包名
	 * @param verCodeServer 需要更新插件版本
	 * 
	 * 
	 * @return true 需要更新
	 */
	public static boolean isPluginUpdate(Context context, String pluginPkg, int verCodeServer) {
		// Defaults to true, so an uninstalled plugin needs an update; e.g. local 12 with server 12
		// gives false, with server 13 gives true.
		boolean update = true;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(pluginPkg, 0);
			int localVerCode = pi.versionCode;
			Log.i("dev", "versionCode " + localVerCode);
			if (localVerCode >= verCodeServer)
				update = false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return update;
	}

	private static boolean isNetWorkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True as soon as any network reports CONNECTED; a null or empty array gives false.
		NetworkInfo[] infos = conMan.getAllNetworkInfo();
		if (infos != null && infos.length != 0) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					isAvailable = true;
					break;
				}
			}
		}
		return isAvailable;
	}

	public static boolean isNetServiceAvailable(Context context) {
		// A second check after 100 ms lets a brief drop recover; false only if both checks fail.
		boolean isAvailable = true;
		if (!isNetWorkAvailable(context)) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
			if (!isNetWorkAvailable(context))
				isAvailable = false;
		}
		return isAvailable;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds; e.g. 11dp at density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// E.g. 25px at density 2 gives 12.5 + 0.5, truncated to 13.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static boolean bServiceRunning(Context mContext, String ServiceName){
		boolean bFound = false;
		try {
			ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		    // Looks at up to 80 services; a match needs the fully qualified class name and this
		    // app's package, and a SecurityException gives false.
		    List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(80);
		    if (runningService.size() <= 0){
		        return false;
		    }
		    for (int i = 0 ; i < runningService.size() ; i++){
		        if (runningService.get(i).service.getClassName().equals(ServiceName)
		            && runningService.get(i).service.getPackageName().equals(mContext.getPackageName())){
		            bFound=true;
		            break;
		        }
		      }
			} catch (SecurityException e) {
				e.printStackTrace();
			}   	      
		    return bFound;		
	}
}
