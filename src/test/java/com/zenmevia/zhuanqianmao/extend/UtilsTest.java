/*
 * Robolectric tests of the static helpers in Utils: digests for each Secret algorithm,
 * installed-package lookups, network availability and density conversions. Each test uses the
 * Robolectric application and shapes its environment through shadows, by installing a fake
 * package, replacing the connectivity state or fixing the screen density with a qualifier.
 */
package com.zenmevia.zhuanqianmao.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void digestsAreLowerCaseHex() {
        // The digest of abc under each algorithm as lower-case hex without separators; the lengths
        // of 32, 40, 64, 96 and 128 characters are twice the digest sizes in bytes.
        assertEquals("9098b617171e5464c43a69093fed6963", Utils.getEncryptionDecode("abc", Secret.MD5));
        assertEquals("a9d6c8324dd7c13bf798e82164c14c0bfe27f39f", Utils.getEncryptionDecode("abc", Secret.SHA1));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                Utils.getEncryptionDecode("abc", Secret.SHA256));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "80013a4a62e151b1bc550199f956ecd1", Utils.getEncryptionDecode("abc", Secret.SHA384));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                Utils.getEncryptionDecode("abc", Secret.SHA512));
    }

    @Test
    public void installedAppsAndPluginVersions() {
        // Registered with the shadow package manager so that lookups by name find it with
        // versionCode 5.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.plugin";
        plugin.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(plugin);

        assertFalse(Utils.isAppExist(app, "com.example.missing"));
        assertTrue(Utils.isAppExist(app, "com.example.plugin"));
        // A missing package needs an update even when version 1 is asked for.
        assertTrue(Utils.isPluginUpdate(app, "com.example.missing", 1));
        // Asking for 6 against an installed 5 gives true while asking for 5 against 5 gives false,
        // so only a strictly higher version counts.
        assertTrue(Utils.isPluginUpdate(app, "com.example.plugin", 6));
        assertFalse(Utils.isPluginUpdate(app, "com.example.plugin", 5));
    }

    @Test
    public void networkCountsOnlyConnected() {
        // The default shadow connectivity reports a connection before any change.
        assertTrue(Utils.isNetServiceAvailable(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are each replaced with a disconnected state before the check is
        // repeated.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(Utils.isNetServiceAvailable(app));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizesRoundAtDensity() {
        // 1.3 dp times 2.0 is 2.6, which comes out as 3, so the value is rounded, not truncated.
        assertEquals(3, Utils.dip2px(app, 1.3f));
        // 5 px divided by 2.0 is 2.5, which comes out as 3, so halves round up.
        assertEquals(3, Utils.px2dip(app, 5));
    }
}
