// Stand-in for WeChat's web API (api.weixin.qq.com), which can't be reached here. Installed once as the
// JVM's URLStreamHandlerFactory, it answers /sns/oauth2/access_token and /sns/userinfo in-process and
// hands every other URL to the JDK's own handlers.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

public final class WeixinWebStandIn implements URLStreamHandlerFactory {
    public static final String HOST = "api.weixin.qq.com";
    private static WeixinWebStandIn instance;

    public final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> codeByToken = new ConcurrentHashMap<>();
    // made before the factory is installed, so it keeps the JDK's https handler
    private final URL jdkHttps;

    private WeixinWebStandIn() throws IOException {
        jdkHttps = new URL("https://" + HOST + "/");
    }

    public static synchronized WeixinWebStandIn install() throws IOException {
        if (instance == null) {
            instance = new WeixinWebStandIn();
            URL.setURLStreamHandlerFactory(instance);
        }
        return instance;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                return new Connection(url);
            }
        };
    }

    static String openIdOf(String code) {
        return "o_" + code;
    }

    String answer(URL url) {
        Map<String, String> query = new HashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String code = query.get("code");
        if ("/sns/oauth2/access_token".equals(url.getPath()) && code != null && !code.isEmpty()) {
            String token = UUID.randomUUID().toString();
            codeByToken.put(token, code);
            // WeChat's real token answer also carries refresh_token and scope; this one has only
            // access_token, expires_in and openid.
            return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"openid\":\"" + openIdOf(code) + "\"}";
        }
        code = codeByToken.get(query.getOrDefault("access_token", ""));
        if ("/sns/userinfo".equals(url.getPath()) && code != null && openIdOf(code).equals(query.get("openid"))) {
            // The real userinfo answer holds more profile fields; here only openid and nickname
            // are given.
            return "{\"openid\":\"" + openIdOf(code) + "\",\"nickname\":\"wx_" + code + "\"}";
        }
        return "{\"errcode\":40029,\"errmsg\":\"invalid code or credential\"}";
    }

    private final class Connection extends HttpsURLConnection {
        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public InputStream getInputStream() {
            requests.incrementAndGet();
            // No request reaches the network: the answer is built in memory from the URL alone,
            // and connect only marks the connection as open.
            return new ByteArrayInputStream(answer(url).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return null;
        }
    }
}
