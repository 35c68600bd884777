// Stand-in for the forum server that ForumSessionManager talks to (none can be had here): a small
// HTTP server on loopback that answers from a data file of its own (settings, members with their
// issued token and secret, threads with their posts and posters, sessions) and computes the
// statistics from it. Tests and the start run it; it is not built into the app.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ForumServer {
    private static final long ONLINE_MILLIS = 15 * 60 * 1000L;
    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> signedOutTokens = new HashSet<String>();
    /** Session key ("member:" token, or "guest:" address) to when it was last seen. */
    private final Map<String, Long> sessions = new HashMap<String, Long>();

    /** Serves data on loopback at port (0 picks a free one). */
    public ForumServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray seeded = data.optJSONArray("sessions");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject session = seeded.getJSONObject(i);
            String key = session.has("token") ? "member:" + session.getString("token") : "guest:seeded" + i;
            sessions.put(key, System.currentTimeMillis() - session.getLong("minutesAgo") * 60 * 1000L);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ForumServer start(int port, Path dataFile) throws IOException, JSONException {
        return new ForumServer(port, new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        String text;
        try {
            JSONObject answer = new JSONObject();
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            JSONObject member = member(token, exchange.getRequestHeaders().getFirst("X-Token-Secret"));
            String sessionKey = member != null ? "member:" + token : "guest:" + exchange.getRemoteAddress().getAddress().getHostAddress();
            sessions.put(sessionKey, System.currentTimeMillis());
            switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
                case "GET /config":
                    answer = data.getJSONObject("settings");
                    break;
                case "GET /user":
                    if (member == null) {
                        code = HttpURLConnection.HTTP_UNAUTHORIZED;
                        answer.put("message", "The session is not valid");
                    } else {
                        answer.put("userId", member.getLong("id")).put("userName", member.getString("name"))
                                .put("avatarUrl", member.optString("avatarUrl")).put("restricted", member.optBoolean("restricted"));
                    }
                    break;
                case "POST /signout":
                    if (member == null) {
                        code = HttpURLConnection.HTTP_UNAUTHORIZED;
                        answer.put("message", "The session is not valid");
                    } else {
                        signedOutTokens.add(token);
                        sessions.remove(sessionKey);
                    }
                    break;
                case "GET /statistics":
                    answer = statistics();
                    break;
                default:
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    answer.put("message", "No such call");
            }
            text = answer.toString();
        } catch (Exception ex) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            text = "{\"message\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The member that token and secret were issued to, unless it signed out; else null. */
    private JSONObject member(String token, String secret) throws JSONException {
        JSONArray members = data.optJSONArray("members");
        for (int i = 0; token != null && members != null && i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (token.equals(member.optString("token")) && member.optString("tokenSecret").equals(secret)
                    && !signedOutTokens.contains(token)) {
                return member;
            }
        }
        return null;
    }

    /** Each figure whose part of the data is there. */
    private JSONObject statistics() throws JSONException {
        JSONObject figures = new JSONObject();
        Set<Long> posters = new HashSet<Long>();
        if (data.has("threads")) {
            JSONArray threads = data.getJSONArray("threads");
            long posts = 0;
            for (int i = 0; i < threads.length(); i++) {
                posts += threads.getJSONObject(i).getLong("posts");
                JSONArray ids = threads.getJSONObject(i).getJSONArray("posters");
                for (int j = 0; j < ids.length(); j++) {
                    posters.add(ids.getLong(j));
                }
            }
            figures.put("threads", threads.length()).put("posts", posts);
        }
        if (data.has("members")) {
            JSONArray members = data.getJSONArray("members");
            figures.put("members", members.length());
            if (data.has("threads")) {
                int active = 0;
                for (int i = 0; i < members.length(); i++) {
                    active += posters.contains(members.getJSONObject(i).getLong("id")) ? 1 : 0;
                }
                figures.put("activeMembers", active);
            }
        }
        if (data.has("sessions")) {
            int online = 0;
            int guests = 0;
            for (Map.Entry<String, Long> session : sessions.entrySet()) {
                if (System.currentTimeMillis() - session.getValue() <= ONLINE_MILLIS) {
                    online++;
                    guests += session.getKey().startsWith("guest:") ? 1 : 0;
                }
            }
            figures.put("online", online).put("guestsOnline", guests);
        }
        return figures;
    }
}
