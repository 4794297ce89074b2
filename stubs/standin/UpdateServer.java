// Stand-in for the app's update server: an HTTP server on loopback at the port that web_domain in
// strings.xml names, answering GET /checkUpdate with the release it is given.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
    public static final int PORT = 18765;
    private final HttpServer server;

    public UpdateServer(int versionCode, String url, boolean forceUpdate) throws IOException, JSONException {
        final byte[] body = new JSONObject().put("code", "0").put("version_code", versionCode).put("url", url)
                .put("force_update_flag", forceUpdate ? "1" : "0").toString().getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/checkUpdate", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
