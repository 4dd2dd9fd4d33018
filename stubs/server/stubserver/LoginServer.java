/*
 * Stand-in for the game's login server behind Fetures.GET_OPENID_URL (/Yw/ywGetUid?openid=), on 127.0.0.1:
 * it binds each openid to a uid of its own and answers resultcode 1 with that uid; an empty openid gets no uid.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer {
    private final HttpServer server;
    private final Map<String, String> uids = new ConcurrentHashMap<>();

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Yw/ywGetUid", exchange -> {
            String openid = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("openid=")) {
                    openid = URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
            String body = "{\"resultcode\":1}";
            if (!openid.isEmpty()) {
                String uid = uids.computeIfAbsent(openid, k -> String.valueOf(100001 + uids.size()));
                body = "{\"resultcode\":1,\"uid\":\"" + uid + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The address to give the setting obbenix.login.host. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
