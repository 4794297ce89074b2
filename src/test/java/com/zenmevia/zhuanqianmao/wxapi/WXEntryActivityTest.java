package com.zenmevia.zhuanqianmao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenmevia.zhuanqianmao.MainActivity;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WeixinWebStandIn;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private WeixinWebStandIn web;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // install sets the JVM-wide handler factory only once, since URL accepts one a single
        // time; later calls return the same instance.
        web = WeixinWebStandIn.install();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("swz0011.xml", Context.MODE_PRIVATE);
    }

    /** Starts WXEntryActivity with WeChat's answer, as WeChat does. */
    private WXEntryActivity answer(int errCode, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, code);
        // Only create runs; the answer is handled there, so the activity is already finishing
        // afterwards.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    /** Waits for SwApplication's other thread to bring what is asked. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and returns null if the value never
        // appears.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
        }
        return result.get();
    }

    @Test
    public void signInStoresProfile() throws Exception {
        MainActivity.isCanNotify = true;
        WXEntryActivity activity = answer(BaseResp.ErrCode.ERR_OK, "c0de");
        // A successful answer clears isCanNotify, the reverse of the cancel case.
        assertFalse(MainActivity.isCanNotify);
        assertTrue(activity.isFinishing());
        // The wechat entry holds the profile JSON from the userinfo request.
        JSONObject profile = new JSONObject(await(() -> prefs.getString("wechat", null)));
        assertEquals("o_c0de", profile.getString("openid"));
        assertEquals("wx_c0de", profile.getString("nickname"));
    }

    @Test
    public void refusedCodeStoresError() throws Exception {
        // With an empty code the token request gets an error answer, which leads to a toast and
        // the stored value error.
        answer(BaseResp.ErrCode.ERR_OK, "");
        assertEquals("授权失败，请稍后重试！", await(ShadowToast::getTextOfLatestToast));
        assertEquals("error", prefs.getString("wechat", null));
    }

    @Test
    public void cancelledSetsNotifyAndAsksNothing() {
        MainActivity.isCanNotify = false;
        // The counter is shared across tests, so only its change during this test is compared.
        int requests = web.requests.get();
        WXEntryActivity activity = answer(BaseResp.ErrCode.ERR_USER_CANCEL, "c0de");
        assertTrue(MainActivity.isCanNotify);
        assertTrue(activity.isFinishing());
        // No new web request means a cancelled answer never reaches the token exchange.
        assertEquals(requests, web.requests.get());
    }
}
