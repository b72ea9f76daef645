/*
 * A plain stand-in for the maker's backend, written from the requests and parsers of this project
 * (the app's JrAdSdkUtils, GameResConfig, EventLogger, JsonUtils, the library's JrAdManager,
 * EventUploader, and the signing in JrIadSdk.launchGame). It checks the auth sign and builds the
 * game link from the position and user, lists and serves its resource zips and the game files in
 * them, returns its platform config and records the event batches it receives. Apps, secrets,
 * resources and platform config come from stubs/server/settings.json.
 */
package com.elvato.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final String[] SIGNED_KEYS = {"positionId", "appId", "appUserId", "appUserName", "phone",
            "iconUrl", "timeStamp"};
    private final File projectDir;
    private final JSONObject settings;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private HttpServer server;

    /**
     * Reads projectDir/stubs/server/settings.json; resource files in it are relative to projectDir.
     */
    public StandInServer(File projectDir) throws IOException, JSONException {
        this.projectDir = projectDir;
        settings = new JSONObject(new String(Files.readAllBytes(
                new File(projectDir, "stubs/server/settings.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Binds 127.0.0.1 on the settings' port (default 8004) and returns; requests run on the
     * server's own thread.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.optInt("port", 8004)), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every event batch received, as posted ({"e":[...],"s":{...}}), oldest first.
     */
    public List<JSONObject> events() {
        return events;
    }

    /**
     * The next request to path is answered with httpCode and a plain error text instead.
     */
    public void failNext(String path, int httpCode) {
        failures.put(path, httpCode);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Integer failCode = failures.remove(path);
            byte[] answer = failCode == null ? answer(path, exchange.getRequestBody().readAllBytes()) : null;
            if (answer == null) {
                int code = failCode != null ? failCode : 404;
                send(exchange, code, ("stand-in server: HTTP " + code + " for " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json; charset=utf-8");
            send(exchange, 200, answer);
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * The answer's bytes, or null for a path this server does not know.
     */
    private byte[] answer(String path, byte[] body) throws Exception {
        switch (path) {
            case "/game/auth/linkByPosition":
                return auth(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "/game/resources/getGameResources":
                return resources(app(body));
            case "/hj/getPlatformConfig":
                JSONObject app = app(body);
                return app == null ? reply(1, "unknown app", null) : reply(0, "ok", app.getJSONObject("platformConfig"));
            case "/statistics/event":
                JSONObject batch = new JSONObject(new String(body, StandardCharsets.UTF_8));
                events.add(batch);
                System.out.println("stand-in server: event batch " + batch);
                return reply(0, "ok", null);
        }
        if (path.startsWith("/res/")) {
            JSONObject resource = findResource(r -> zipOf(r).getName().equals(path.substring(5)));
            return resource == null ? null : Files.readAllBytes(zipOf(resource).toPath());
        }
        // A game file: the entry of that name in the zip whose base path starts the path.
        JSONObject resource = findResource(r -> path.startsWith(r.optString("gameBasePath")));
        if (resource == null) {
            return null;
        }
        try (ZipFile file = new ZipFile(zipOf(resource))) {
            ZipEntry entry = file.getEntry(path.substring(resource.optString("gameBasePath").length()));
            return entry == null || entry.isDirectory() ? null : file.getInputStream(entry).readAllBytes();
        }
    }

    /**
     * Checks the sign as JrIadSdk.launchGame computes it: the non-null signed fields as key+value in
     * key order, then the app's secret, MD5 in lower-case hex.
     */
    private byte[] auth(JSONObject request) throws Exception {
        JSONObject app = settings.getJSONObject("apps").optJSONObject(request.optString("appId"));
        if (app == null) {
            return reply(1, "unknown app", null);
        }
        TreeMap<String, Object> signed = new TreeMap<>();
        for (String key : SIGNED_KEYS) {
            if (!request.isNull(key)) {
                signed.put(key, request.get(key));
            }
        }
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> entry : signed.entrySet()) {
            source.append(entry.getKey()).append(entry.getValue());
        }
        source.append(app.getString("secret"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, md5)).equals(request.optString("sign"))) {
            return reply(1, "bad sign", null);
        }
        String positionId = String.valueOf(request.opt("positionId"));
        JSONObject position = app.getJSONObject("positions").optJSONObject(positionId);
        if (position == null) {
            return reply(1, "unknown position " + positionId, null);
        }
        String userId = request.optString("appUserId");
        String extend = new JSONObject().put("userId", userId)
                .put("nickname", "player-" + userId.substring(0, Math.min(8, userId.length()))).toString();
        String link = settings.getString("publicUrl") + position.getString("page")
                + "?gameAppId=" + position.getInt("gameAppId") + "&positionId=" + positionId;
        return reply(0, "ok", new JSONObject().put("link", link).put("extend", extend));
    }

    private byte[] resources(JSONObject app) throws JSONException {
        if (app == null) {
            return reply(1, "unknown app", null);
        }
        JSONArray list = new JSONArray();
        JSONArray held = app.getJSONArray("resources");
        for (int i = 0; i < held.length(); i++) {
            JSONObject resource = held.getJSONObject(i);
            list.put(new JSONObject().put("gameBasePath", resource.getString("gameBasePath"))
                    .put("gameAppId", resource.getInt("gameAppId"))
                    .put("gameResourcesUrl", settings.getString("publicUrl") + "/res/" + zipOf(resource).getName())
                    .put("gameResourcesVersion", resource.getInt("gameResourcesVersion")));
        }
        return reply(0, "ok", list);
    }

    /**
     * The settings of the app named by the request body's appId, or null.
     */
    private JSONObject app(byte[] body) throws JSONException {
        String appId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("appId");
        return settings.getJSONObject("apps").optJSONObject(appId);
    }

    /**
     * The first resource, over all apps, that matches, or null.
     */
    private JSONObject findResource(Predicate<JSONObject> match) throws JSONException {
        JSONObject apps = settings.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            JSONArray resources = apps.getJSONObject(it.next()).getJSONArray("resources");
            for (int i = 0; i < resources.length(); i++) {
                if (match.test(resources.getJSONObject(i))) {
                    return resources.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private File zipOf(JSONObject resource) {
        return new File(projectDir, resource.optString("file"));
    }

    private static byte[] reply(int status, String message, Object data) throws JSONException {
        return new JSONObject().put("status", status).put("message", message)
                .put("timestamp", System.currentTimeMillis()).putOpt("data", data).toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Starts the server with the current directory as the project directory.
     */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("."));
        standIn.start();
        InetSocketAddress address = standIn.server.getAddress();
        System.out.println("stand-in server listening on http://" + address.getHostString() + ":" + address.getPort());
    }
}
