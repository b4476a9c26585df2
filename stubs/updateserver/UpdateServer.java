// Stand-in for the vendor's update server and its update announcements, which cannot be had here.
// It serves over HTTP on this machine the paths it is given (update lists, download info, files,
// signed manifests) and records what was asked. The app reaches it through its update_api_url
// setting, or as the JVM's HTTP proxy (http.proxyHost / http.proxyPort) for fixed addresses.
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateServer {

    public final HttpServer server;
    public final Map<String, byte[]> paths = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = paths.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void serve(String path, byte[] body) {
        paths.put(path, body);
    }

    public void serve(String path, String text) {
        serve(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }
}
