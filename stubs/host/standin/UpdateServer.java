// Stand-in for the app's update server, which can't be had here: a small HTTP server on this machine, at the
// address the build hands the app in the system property ianemometer.server (Config.SERVER_URL).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Serves update.txt ([{"verName":"..."}]) and the APK iAnemometer&lt;verName&gt;.apk under the server path.
 */
public class UpdateServer implements AutoCloseable {
    private final HttpServer server;

    public UpdateServer(String verName, byte[] apk) throws IOException {
        URL url = new URL(System.getProperty("ianemometer.server"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath() + "update.txt",
                exchange -> send(exchange, ("[{\"verName\":\"" + verName + "\"}]\n").getBytes(StandardCharsets.UTF_8)));
        // A caller holding this server's lock holds the APK back until it lets go.
        server.createContext(url.getPath() + "iAnemometer" + verName + ".apk", exchange -> {
            synchronized (this) {
                send(exchange, apk);
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
