// Stand-in web server for the hosts the app calls by fixed URL: the config and content host
// (config-locations.json, the ad config, apps.json, pack files ...), the backend's token upload
// (fcm.php) and install report (install.php), and the EU lookup (geo/). Plain JDK HTTP server on
// 127.0.0.1. It serves files from the folder it is given (a folder path serves its "index" file),
// and keeps in memory each uploaded token (package -> token) and each install report, answering
// with what it stored; the served folder is only read.
// Run: java standin.ConfigServer FOLDER [PORT]; the app finds it through the system properties
// adconfig.root_url (http://127.0.0.1:PORT/), backend.url (same) and geo.url (http://127.0.0.1:PORT/geo/).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigServer {
    private final File folder;
    private final Properties tokens = new Properties();
    private final List<String> installs = new ArrayList<>();
    private HttpServer server;

    public ConfigServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the given loopback port (0 picks a free one). */
    public ConfigServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/fcm.php")) {
                storeToken(exchange, query);
            } else if (path.equals("/install.php")) {
                storeInstall(exchange, query);
            } else {
                serveFile(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (file.isDirectory()) file = new File(file, "index");
        if (!file.getPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "not found: " + path);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private void storeToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String token = query.get("token"), pkg = query.get("package_name");
        if (isEmpty(token) || isEmpty(pkg)) {
            send(exchange, 400, "token and package_name are required");
            return;
        }
        Object old = tokens.setProperty(pkg, token);
        send(exchange, 200, (old == null ? "registered " : old.equals(token) ? "unchanged " : "replaced ") + pkg);
    }

    private void storeInstall(HttpExchange exchange, Map<String, String> query) throws IOException {
        String pkg = query.get("package_name");
        if (isEmpty(pkg)) {
            send(exchange, 400, "package_name is required");
            return;
        }
        installs.add(exchange.getRequestURI().getRawQuery());
        long count = 0;
        for (String line : installs) {
            if (pkg.equals(parseQuery(line).get("package_name"))) count++;
        }
        send(exchange, 200, "installs of " + pkg + ": " + count);
    }

    /** The reports install.php has stored, one query map each, oldest first. */
    public synchronized List<Map<String, String>> getInstallReports() {
        List<Map<String, String>> reports = new ArrayList<>();
        for (String line : installs) reports.add(parseQuery(line));
        return reports;
    }

    /** The tokens fcm.php has stored, by package. */
    public synchronized Properties getTokens() {
        return (Properties) tokens.clone();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }
}
