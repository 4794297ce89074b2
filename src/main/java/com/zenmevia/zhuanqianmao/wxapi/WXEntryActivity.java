/*
 * Handles WeChat SDK callbacks and, after a successful auth response, fetches the user's profile
 * in two chained background steps. onCreate and onNewIntent pass the intent to
 * SwApplication.api.handleIntent with this activity as the handler. onResp saves the auth code,
 * sets MainActivity.isCanNotify and queues WxLoginManager, which trades the code for a token and
 * openid and then queues WxUserInfoManager. That step writes the raw profile response under the
 * "wechat" key of the swz0011.xml preferences, and either step writes "error" there on failure.
 */
package com.zenmevia.zhuanqianmao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zenmevia.zhuanqianmao.MainActivity;
import com.zenmevia.zhuanqianmao.SwApplication;
import com.zenmevia.zhuanqianmao.extend.KLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; it runs the network steps off the UI thread and supplies the application
     * context for preferences and toasts.
     */
    private SwApplication ultraApplication = null;
    /**
     * Auth code from the latest successful response, set in onResp before WxLoginManager is queued
     * and read by that runnable to build the token URL.
     */
    private String code;
    private Context context = this;

    @Override
    public void onReq(BaseReq baseReq) {
        KLog.i("onReq "+baseReq.transaction+"---"+baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        KLog.i("onResp "+baseResp.transaction+"---"+baseResp.getType()+"+++"+baseResp.errCode+"==="+baseResp.errStr);

        // isCanNotify ends false only when login proceeds; cancel, any other error code and a
        // non-auth success all set it true.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:

                // a successful response of type 2 is not an auth response and is treated as a failure
                if (2 != baseResp.getType()) {
                    MainActivity.isCanNotify = false;
                    code = ((SendAuth.Resp) baseResp).code;
                    ultraApplication.runOnOtherThread(new WxLoginManager());
                } else {
                    MainActivity.isCanNotify = true;
                    Toast.makeText(context, "授权失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                MainActivity.isCanNotify = true;
                break;
            default:
                MainActivity.isCanNotify = true;
                break;
        }
        // Every branch finishes the activity, but the queued runnable keeps a reference to this
        // instance and still reads code after the activity closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before handleIntent runs, so an onResp reached from it has the application to
        // queue work on.
        ultraApplication = SwApplication.getInstance();
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        KLog.i("onCreate");
    }

    private void handleIntent(Intent paramIntent) {
        SwApplication.api.handleIntent(paramIntent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
        KLog.i("onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        KLog.i("onDestroy");
        super.onDestroy();
    }


    public class WxLoginManager implements Runnable {
        @Override
        public void run() {
            try {
                String urlstr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                        + code + "&grant_type=authorization_code";
                URL url = new URL(urlstr);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                InputStream inStream = conn.getInputStream();

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Each read returns up to 1024 bytes; a 2500-byte body may come back as 1024, 1024
                // and 452 bytes, then -1 ends the loop.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                // Decoding once, after all chunks are collected, keeps a multi-byte UTF-8
                // character split across two reads intact.
                String str = new String(outStream.toByteArray(), "utf-8");

                KLog.i("http成功");
                outStream.close();
                inStream.close();
                conn.disconnect();
                JSONObject jsonObject = new JSONObject(str);
                // getString throws if a key is absent, so a response without access_token or
                // openid goes to the catch block and the profile is never fetched.
                String token = jsonObject.getString("access_token");
                String openid = jsonObject.getString("openid");
                ultraApplication.runOnOtherThread(new WxUserInfoManager(token, openid));
            } catch (Exception e) {
                e.printStackTrace();
                KLog.i("Exception = " + e.toString());
                // Marks the failure in the same key the profile step writes on success, so the key
                // holds either a response body or "error".
                ultraApplication.getApplicationContext().
                        getSharedPreferences("swz0011.xml", Context.MODE_PRIVATE).edit().
                        putString("wechat", "error")
                        .apply();
                Toast.makeText(ultraApplication.getApplicationContext(), "授权失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class WxUserInfoManager implements Runnable {
        private String access_token;
        private String openId;

        WxUserInfoManager(String token, String openId) {
            this.access_token = token;
            this.openId = openId;
        }

        @Override
        public void run() {
            try {
                String urlstr = "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + access_token + "&openid=" + openId;
                URL url = new URL(urlstr);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                InputStream inStream = conn.getInputStream();

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                String str = new String(outStream.toByteArray(), "utf-8");

                // The body is stored unparsed, so whatever JSON the server returns from a
                // successful read is saved as it is.
                ultraApplication.getApplicationContext().
                        getSharedPreferences("swz0011.xml", Context.MODE_PRIVATE)
                        .edit()
                        .putString("wechat", str)
                        .apply();

                KLog.i("http成功");
                KLog.i(str);
                outStream.close();
                inStream.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                KLog.i("Exception = " + e.toString());
                // Any exception in the request or the read replaces the key's value with "error"
                // and shows the same failure toast as the token step.
                ultraApplication.getApplicationContext().
                        getSharedPreferences("swz0011.xml", Context.MODE_PRIVATE).edit().
                        putString("wechat", "error")
                        .apply();
                Toast.makeText(ultraApplication.getApplicationContext(), "授权失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
