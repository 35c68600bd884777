/*
 * Keeps one session (token and secret) shared by every module, plus one ForumAccountState per
 * module id, created on first use and then reused. Each load calls the module's server through
 * request(), which adds the session headers only when both values are set, and stores the parsed
 * result on the module's state for the screens to read. Config and user loads throw to the caller.
 * Statistics failures are caught and their message is kept per module for getStatistics().
 * loadUser sends nothing until setSession() has supplied both values.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to each forum module's server (HTTP with JSON) with the session's token and secret, and
 * keeps what it loads on the module's account state.
 */
public class ForumSessionManager {
    /**
     * Public and shared across all modules; hasSession() needs both values to be non-null.
     */
    public String token;
    public String tokenSecret;
    private final ConfigManager configManager;
    /**
     * Filled lazily by getAccountState and never cleared, so a module gets the same state object
     * for the manager's whole lifetime.
     */
    private final Map<Long, ForumAccountState> accountStates = new HashMap<Long, ForumAccountState>();
    /**
     * Holds the last statistics failure message per module; a successful loadStatistics removes
     * it.
     */
    private final Map<Long, String> statisticsMessages = new HashMap<Long, String>();

    public ForumSessionManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * synchronized, so two threads asking for a new module at the same moment get one shared
     * object rather than two.
     */
    public synchronized ForumAccountState getAccountState(long moduleId) {
        ForumAccountState state = accountStates.get(moduleId);
        if (state == null) {
            state = new ForumAccountState();
            state.moduleId = moduleId;
            accountStates.put(moduleId, state);
        }
        return state;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        JSONObject json = request(moduleId, "GET", "/config");
        ForumConfig config = new ForumConfig();
        // With a null fallback, a flag the answer leaves out stays null, and ForumAccountState
        // reads that as off.
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messagingEnabled = json.optString("messagingEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        getAccountState(moduleId).forumConfig = config;
    }

    public boolean hasSession() {
        return token != null && tokenSecret != null;
    }

    public void setSession(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * Loads the user the session belongs to; without a session, or with one the server refuses,
     * the user stays null.
     */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Without both token and secret, no request is made and json stays null. A 401 answer also
        // gives null. In either case the user is cleared below, so a refused session reads as
        // signed out.
        JSONObject json = hasSession() ? request(moduleId, "GET", "/user") : null;
        ForumUser user = null;
        if (json != null) {
            user = new ForumUser();
            // userId and userName are required: if either is missing, JSONException is thrown
            // before the assignment below, and the previous user stays on the state.
            user.userId = json.getLong("userId");
            user.userName = json.getString("userName");
            user.avatarUrl = json.optString("avatarUrl", null);
            // optBoolean gives false when the key is absent.
            user.restricted = json.optBoolean("restricted");
        }
        getAccountState(moduleId).user = user;
    }

    /**
     * Ends the session on the forum server; false when the server refused it or can't be reached.
     */
    public boolean signOut(long moduleId) {
        try {
            // A 401 makes request() return null, and so this returns false. Any other error
            // status, a network failure or bad JSON is caught below.
            return request(moduleId, "POST", "/signout") != null;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Loads the statistics onto the account state, or keeps the message of the failure.
     */
    public void loadStatistics(long moduleId) {
        try {
            JSONObject json = request(moduleId, "GET", "/statistics");
            ForumStatistics statistics = new ForumStatistics();
            // Each figure is null when its key is absent; for example {threads:5} gives
            // totalThreads 5 and every other figure null.
            statistics.totalThreads = figure(json, "threads");
            statistics.totalPosts = figure(json, "posts");
            statistics.totalMembers = figure(json, "members");
            statistics.activeMembers = figure(json, "activeMembers");
            statistics.totalOnline = figure(json, "online");
            statistics.guestOnline = figure(json, "guestsOnline");
            // The state is written only after every figure has parsed, so a failed load keeps the
            // previous statistics.
            getAccountState(moduleId).statistics = statistics;
            statisticsMessages.remove(moduleId);
        } catch (Exception ex) {
            // Network, HTTP and JSON failures alike are stored instead of thrown; getMessage() may
            // be null.
            statisticsMessages.put(moduleId, ex.getMessage());
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // success depends only on whether statistics were ever loaded. After a failed reload,
        // success can be true with the old data while message holds the new failure.
        result.data = getAccountState(moduleId).statistics;
        result.success = result.data != null;
        result.message = statisticsMessages.get(moduleId);
        return result;
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // has() picks between null and getLong, so a value that is present but not a number throws
        // and fails the whole statistics load.
        return json.has(name) ? json.getLong(name) : null;
    }

    /**
     * Returns the server's JSON answer, or null when it refuses the session (401); other
     * failures throw with the server's message.
     */
    private JSONObject request(long moduleId, String method, String path) throws IOException, JSONException {
        // Builds the URL from the module's configured base plus path. A module id missing from the
        // config makes the string start with "null", which URL rejects.
        HttpURLConnection connection = (HttpURLConnection) new URL(configManager.config.forumModules.get(moduleId) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (hasSession()) {
                connection.setRequestProperty("X-Token", token);
                connection.setRequestProperty("X-Token-Secret", tokenSecret);
            }
            int code = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for error codes, so error bodies are
            // read from the error stream. A null error stream reads as "".
            String body = ConfigManager.readText(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }
            if (code >= 400) {
                // An empty error body gives a message such as "HTTP 500". A non-empty body must be
                // JSON: its "message" field becomes the exception text, or "" if that field is
                // absent. A body that is not JSON throws JSONException instead.
                throw new IOException(body.isEmpty() ? "HTTP " + code : new JSONObject(body).optString("message"));
            }
            return new JSONObject(body);
        } finally {
            // The connection is released on every path, including the early null return.
            connection.disconnect();
        }
    }

    /**
     * Answer type of getStatistics; message can be set even when success is true.
     */
    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }
}
