// Stand-in for the vendor's sdktoken licence server, which can't be had here: a small HTTP server
// on this machine that answers every path with a refusal. It never authorizes anything.
package sdktoken;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
    /**
     * Starts the server on a free loopback port and points the rylive.server setting at it.
     */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"code\":401,\"msg\":\"您未注册sdktoken平台应用\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("rylive.server", "http://localhost:" + server.getAddress().getPort());
        return server;
    }
}
