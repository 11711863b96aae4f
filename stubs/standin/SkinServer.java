// Stand-in web server for the player-profile API, the session (profile) server, the skin texture
// host and the account/login + skin-upload API that the skin fetch (skinstealer) and the skin
// upload (skinuploader) call by fixed URL. Plain JDK HTTP server on 127.0.0.1; it answers from the
// folder it is given:
//   FOLDER/players/NAME.png          a player's skin (the player's name is the file name)
//   FOLDER/accounts.properties       login=password NAME, one account a line (NAME need not have a skin)
//   FOLDER/SkinTemplates/steve.png   the default skin the fetch falls back to
// Names it knows are the skin files' names and the accounts' names; ids are computed from the name.
// Logins are checked against accounts.properties, tokens are issued and checked in memory, and an
// upload with a valid token stores the PNG as FOLDER/players/NAME.png, so a later fetch returns it.
// Run: java standin.SkinServer FOLDER [PORT]; the app finds it through the system properties
// skinapi.api_url, skinapi.session_url, skinapi.auth_url and skinapi.assets_url (all = getUrl()).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Serves a skin API's profile lookups, session profiles, skin downloads, logins, token checks and
 * skin uploads from a local folder, through one synchronized handler, so the token map and the
 * skin files change one request at a time. Known names are the skin files in players and the names
 * in accounts.properties, matched without regard to case. Each id is a name-based UUID of the
 * lowercased name, so one name always gets the same id; the real service gives each account a
 * random id instead. A login or refresh issues an access token that is kept only in memory. An
 * upload whose token belongs to the id in its path writes players/NAME.png, which later profile
 * and texture requests then return.
 */
public class SkinServer {
    private final File folder;
    private HttpServer server;
    /** access token -> {client token, player name} */
    private final Map<String, String[]> tokens = new HashMap<>();

    public SkinServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the given loopback port (0 picks a free one). */
    public SkinServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL without a trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The profile id the server gives a player name (32 hex digits, as the API writes ids). */
    public static String idOf(String name) {
        return UUID.nameUUIDFromBytes(("player:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/profiles/minecraft")) {
                lookupProfiles(exchange);
            } else if (method.equals("GET") && path.startsWith("/session/minecraft/profile/")) {
                sessionProfile(exchange, path.substring("/session/minecraft/profile/".length()));
            } else if (method.equals("GET") && path.startsWith("/textures/")) {
                sendFile(exchange, new File(new File(folder, "players"), path.substring("/textures/".length())));
            } else if (method.equals("GET") && path.startsWith("/SkinTemplates/")) {
                sendFile(exchange, new File(new File(folder, "SkinTemplates"), path.substring("/SkinTemplates/".length())));
            } else if (method.equals("POST") && path.equals("/authenticate")) {
                authenticate(exchange);
            } else if (method.equals("POST") && path.equals("/validate")) {
                JsonObject body = readJson(exchange);
                send(exchange, tokens.containsKey(string(body, "accessToken")) ? 204 : 403,
                        tokens.containsKey(string(body, "accessToken")) ? null : error("Invalid token"));
            } else if (method.equals("POST") && path.equals("/refresh")) {
                refresh(exchange);
            } else if (method.equals("PUT") && path.startsWith("/user/profile/") && path.endsWith("/skin")) {
                uploadSkin(exchange, path.substring("/user/profile/".length(), path.length() - "/skin".length()));
            } else {
                send(exchange, 404, error("Not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void lookupProfiles(HttpExchange exchange) throws IOException {
        JsonArray names = JsonParser.parseString(readBody(exchange)).getAsJsonArray();
        JsonArray found = new JsonArray();
        for (JsonElement element : names) {
            String name = knownName(element.getAsString());
            if (name != null) {
                JsonObject profile = new JsonObject();
                profile.addProperty("id", idOf(name));
                profile.addProperty("name", name);
                found.add(profile);
            }
        }
        send(exchange, 200, found.toString());
    }

    private void sessionProfile(HttpExchange exchange, String id) throws IOException {
        String name = nameOfId(id);
        if (name == null) {
            send(exchange, 204, (String) null);
            return;
        }
        JsonObject textures = new JsonObject();
        if (skinFile(name).isFile()) {
            JsonObject skin = new JsonObject();
            skin.addProperty("url", getUrl() + "/textures/" + skinFile(name).getName());
            textures.add("SKIN", skin);
        }
        JsonObject value = new JsonObject();
        value.addProperty("timestamp", System.currentTimeMillis());
        value.addProperty("profileId", idOf(name));
        value.addProperty("profileName", name);
        value.add("textures", textures);

        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8)));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", idOf(name));
        profile.addProperty("name", name);
        profile.add("properties", properties);
        send(exchange, 200, profile.toString());
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        String account = accounts().getProperty(string(body, "username"));
        String password = string(body, "password");
        if (account == null || password == null || !account.split(" ", 2)[0].equals(password)) {
            send(exchange, 403, error("Invalid credentials. Invalid username or password."));
            return;
        }
        sendSession(exchange, string(body, "clientToken"), account.split(" ", 2)[1].trim());
    }

    private void refresh(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        String[] session = tokens.get(string(body, "accessToken"));
        if (session == null || !session[0].equals(string(body, "clientToken"))) {
            send(exchange, 403, error("Invalid token."));
            return;
        }
        tokens.remove(string(body, "accessToken"));
        sendSession(exchange, session[0], session[1]);
    }

    private void sendSession(HttpExchange exchange, String clientToken, String name) throws IOException {
        if (clientToken == null) clientToken = UUID.randomUUID().toString().replace("-", "");
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, new String[]{clientToken, name});
        JsonObject profile = new JsonObject();
        profile.addProperty("id", idOf(name));
        profile.addProperty("name", name);
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", accessToken);
        answer.addProperty("clientToken", clientToken);
        answer.add("selectedProfile", profile);
        send(exchange, 200, answer.toString());
    }

    private void uploadSkin(HttpExchange exchange, String id) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] session = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring("Bearer ".length())) : null;
        if (session == null || !idOf(session[1]).equals(id)) {
            send(exchange, 401, error("Unauthorized"));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            send(exchange, 400, error("multipart/form-data expected"));
            return;
        }
        byte[] png = filePart(exchange.getRequestBody().readAllBytes(), contentType.substring(boundaryAt + "boundary=".length()));
        if (png == null || png.length < 8 || (png[1] != 'P' || png[2] != 'N' || png[3] != 'G')) {
            send(exchange, 400, error("a PNG file part is required"));
            return;
        }
        File file = skinFile(session[1]);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png);
        send(exchange, 200, "{}");
    }

    /** The body of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                int end = next - 2; // the CRLF before the delimiter
                byte[] part = new byte[end - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The name as the server spells it, or null when it knows no such player. */
    private String knownName(String name) throws IOException {
        File[] skins = new File(folder, "players").listFiles();
        if (skins != null) for (File skin : skins) {
            String fileName = skin.getName();
            if (fileName.toLowerCase().equals(name.toLowerCase() + ".png")) return fileName.substring(0, fileName.length() - 4);
        }
        for (Object account : accounts().values()) {
            String accountName = account.toString().split(" ", 2)[1].trim();
            if (accountName.equalsIgnoreCase(name)) return accountName;
        }
        return null;
    }

    private String nameOfId(String id) throws IOException {
        File[] skins = new File(folder, "players").listFiles();
        if (skins != null) for (File skin : skins) {
            String name = skin.getName().replaceFirst("\\.png$", "");
            if (idOf(name).equals(id)) return name;
        }
        for (Object account : accounts().values()) {
            String name = account.toString().split(" ", 2)[1].trim();
            if (idOf(name).equals(id)) return name;
        }
        return null;
    }

    private File skinFile(String name) {
        return new File(new File(folder, "players"), name + ".png");
    }

    private Properties accounts() throws IOException {
        Properties accounts = new Properties();
        File file = new File(folder, "accounts.properties");
        if (file.isFile()) try (InputStream in = new FileInputStream(file)) { accounts.load(in); }
        return accounts;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(readBody(exchange)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", "ForbiddenOperationException");
        error.addProperty("errorMessage", message);
        return error.toString();
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, error("Not found"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SkinServer server = new SkinServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " at " + server.getUrl()
                + " (set skinapi.api_url, skinapi.session_url, skinapi.auth_url, skinapi.assets_url to it)");
    }
}
