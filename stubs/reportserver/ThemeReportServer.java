/*
 * STAND-IN for the theme reporting server, which can't be had here. A JDK-only program:
 *   java stubs/reportserver/ThemeReportServer.java [port]   (port 18086 by default)
 * GET /install/<theme>/<device id> records the install of that theme on that device and answers
 * with the number of devices that installed the theme.
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThemeReportServer {

    public static final int DEFAULT_PORT = 18086;
    private static final String PREFIX = "/install/";

    private final Map<String, Set<String>> mInstalls = new HashMap<>();
    private final HttpServer mServer;

    public ThemeReportServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(PREFIX, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ThemeReportServer(port).start();
        System.out.println("Theme report server on http://localhost:" + port + PREFIX);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return how many devices installed the theme */
    public synchronized int installs(String theme) {
        Set<String> devices = mInstalls.get(theme);
        return devices == null ? 0 : devices.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/");
        int status;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || parts.length != 2 || parts[1].isEmpty()) {
            status = 400;
            body = "";
        } else {
            String theme = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            synchronized (this) {
                mInstalls.computeIfAbsent(theme, t -> new HashSet<>()).add(parts[1]);
            }
            System.out.println("install: theme=" + theme + " device=" + parts[1]);
            status = 200;
            body = "installs=" + installs(theme);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
