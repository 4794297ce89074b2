/*
 * Checks that UserPresentReceiver, on the screen-unlock broadcast, starts the push SDK's
 * MsgDistributeService in this app's package unless the running-services list already holds that
 * service for this package. unlock fakes that list through the ActivityManager shadow, sends
 * ACTION_USER_PRESENT and returns the next service start the shadow recorded, or null.
 */
package com.zenmevia.zhuanqianmao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPresentReceiverTest {
    private static final String PUSH_SERVICE = "com.taobao.accs.data.MsgDistributeService";

    private Intent unlock(String runningPackage) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(runningPackage, PUSH_SERVICE);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Broadcasts are delivered on the main looper, so it is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsPushServiceOnlyWhenNotRunning() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // the same service of another package does not count as running
        Intent started = unlock("com.example.other");
        assertEquals(new ComponentName(pkg, PUSH_SERVICE), started.getComponent());
        // The first start was already taken by getNextStartedService, so null here means this
        // unlock, with the app's own service listed as running, started nothing.
        assertNull(unlock(pkg));
    }
}
