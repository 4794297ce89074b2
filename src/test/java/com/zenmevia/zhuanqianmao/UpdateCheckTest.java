/*
 * Robolectric tests of the update check that MainActivity starts on create, run against
 * UpdateServer, a local HTTP server reporting a given version code, APK URL and force flag. Each
 * test starts a server (or none, for the unreachable case), launches the activity and then
 * inspects the latest dialog, its buttons, the shadow DownloadManager, toasts and the static
 * MainActivity flags. launch waits by queueing marker tasks on AsyncTask.SERIAL_EXECUTOR, which
 * only works if the check itself runs on that executor. tearDown destroys the activity and stops
 * the server, so the fixed port is free for the next test.
 */
package com.zenmevia.zhuanqianmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenmevia.zhuanqianmao.extend.UpdateManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    // the manifest's versionCode
    private static final int APP_VERSION = 10;
    /**
     * Reported by the server as the download URL; tests only compare it with the URI of the
     * DownloadManager request.
     */
    private static final String APK_URL = "http://localhost/zhuanqianmao.apk";

    private UpdateServer server;
    /**
     * tearDown destroys it, so onDestroy and UpdateManager's onDestory run after each test.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Launches MainActivity as Android does and waits for its update check to finish. */
    private MainActivity launch() throws Exception {
        // holds the AsyncTask queue until the window has focus, as it has on a device by then
        CountDownLatch focused = new CountDownLatch(1);
        // Released by a task queued after the check, so reaching zero means every earlier task on
        // the serial executor has finished.
        CountDownLatch checked = new CountDownLatch(1);
        // Queued before setup, so this blocker sits ahead of anything onCreate adds to the serial
        // queue.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                focused.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // setup drives the activity from create through resume to visible, and the window then
        // gets focus before the queue is released.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // Checked while the queue is still held, so this true comes from onCreate and not from the
        // outcome of the check.
        assertTrue(MainActivity.isAppOnCreate);
        focused.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        // Fails the test if the check has not drained within ten seconds.
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        // Runs whatever the check posted back to the main thread, such as showing the dialog,
        // before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Hidden views read as null, matching CustomDialog hiding a button whose text was never
        // set; the id must name a TextView or a subclass such as Button.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void newerVersionShowsDialogAndUpgradeDownloads() throws Exception {
        // One version above the app's, so an update is offered, and false makes it optional.
        server = new UpdateServer(APP_VERSION + 1, APK_URL, false);
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("软件版本有更新:", text(dialog, R.id.title));
        assertEquals("下次更新", text(dialog, R.id.negativeButton));

        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // onCreate set this flag to true; it is cleared once the server answers, here and with an
        // equal version too, but stays true when the server is unreachable.
        assertFalse(MainActivity.isAppOnCreate);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // Exactly one request, so the click must enqueue a single download.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(activity.getString(R.string.app_name) + "更新包", shadowOf(request).getTitle());
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // Only the ending is fixed; the start of the path depends on the external storage root
        // Robolectric provides.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/dfz_update.apk"));
        assertEquals("后台下载中...未自动安装请手动点击安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateHasNoLaterButton() throws Exception {
        // true as the third argument makes the update forced.
        server = new UpdateServer(APP_VERSION + 1, APK_URL, true);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.message).startsWith("需要升级到最新的版本才能正常使用！"));
        // null here means the later button is hidden.
        assertNull(text(dialog, R.id.negativeButton));
        assertEquals("立即升级", text(dialog, R.id.positiveButton));
        // Back must not close a forced dialog, as CustomDialog makes it non-cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Accepting is the only way to close a forced dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void httpsUrlShowsDialog() throws Exception {
        // Same as the optional case, but with an https URL, which must still bring up the dialog.
        server = new UpdateServer(APP_VERSION + 1, "https://localhost/zhuanqianmao.apk", false);
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        server = new UpdateServer(APP_VERSION, APK_URL, false);
        launch();
        // An equal version brings up no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(MainActivity.isAppOnCreate);
    }

    @Test
    public void unreachableServerShowsNothing() throws Exception {
        // No UpdateServer is started, so nothing listens on its port and the check gets no answer.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Only in this case does isAppOnCreate stay true.
        assertTrue(MainActivity.isAppOnCreate);
    }

    @Test
    public void laterFromArticleStoresTimeAndClearsFlag() throws Exception {
        // Equal version, so launch shows nothing and the dialog below comes only from the direct
        // call.
        server = new UpdateServer(APP_VERSION, APK_URL, false);
        MainActivity activity = launch();
        // Acts as if an article screen were open; the later button must clear this flag.
        MainActivity.isArticleCreate = true;
        UpdateManager.getInstance(activity).showUpdateTip(APK_URL, false, true, false, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(MainActivity.isArticleCreate);
        // The later button stores a value under update in the swz0023.xml preferences; only its
        // presence is checked, not its content.
        assertNotNull(activity.getSharedPreferences("swz0023.xml", Context.MODE_PRIVATE).getString("update", null));
    }
}
