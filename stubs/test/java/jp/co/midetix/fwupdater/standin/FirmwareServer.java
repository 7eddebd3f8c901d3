package jp.co.midetix.fwupdater.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the firmware server (FwVersionChecker.SERVER_URL), on 127.0.0.1 at a free port:
 * GET /device/version answers the newest version as text, GET /device/version-number the image.
 * With refuseImage set it answers the image with 503. Anything else is 404. The tests set
 * FwVersionChecker.SERVER_URL = url(); the start does not set it.
 */
public class FirmwareServer implements AutoCloseable {
    private final HttpServer server;
    private final String device;
    public volatile String version;
    public volatile byte[] image;
    public volatile boolean refuseImage;
    public final AtomicInteger versionRequests = new AtomicInteger();

    public FirmwareServer(String device, String version, byte[] image) throws IOException {
        this.device = device;
        this.version = version;
        this.image = image;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        int code = 200;
        if (path.length == 3 && path[1].equals(device) && path[2].equals("version")) {
            versionRequests.incrementAndGet();
            body = version.getBytes(StandardCharsets.UTF_8);
        } else if (path.length == 3 && path[1].equals(device) && path[2].equals(version)) {
            body = image;
            if (refuseImage) code = 503;
        }
        if (body == null || code != 200) {
            exchange.sendResponseHeaders(body == null ? 404 : code, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
