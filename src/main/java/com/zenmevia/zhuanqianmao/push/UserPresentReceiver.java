/*
 * Restarts the MsgDistributeService in this app's own package whenever a broadcast arrives and
 * Utils.bServiceRunning reports that service as not running.
 */
package com.zenmevia.zhuanqianmao.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenmevia.zhuanqianmao.extend.Utils;

public class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utils.bServiceRunning(context,"com.taobao.accs.data.MsgDistributeService")) {
            Intent localIntent = new Intent();
            // The explicit component is built from this app's package name, so only the in-app
            // service class is started.
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.taobao.accs.data.MsgDistributeService");
            localIntent.setComponent(componentName);
            context.startService(localIntent);
        }
    }
}
