/*
 * Calls the forum's JSON endpoints under ForumUrl plus /forum/ and stores what they return. The
 * cookie and token are held once on the manager and sent with every call, whatever the module; the
 * moduleId arguments only choose which ForumSession or ForumModule receives the result. Sessions
 * and modules are created lazily, one object per id, and later calls for the same id return that
 * same object. The load methods throw network and JSON errors to the caller, while signOut turns
 * them into false.
 */
package com.wellaren.manager;

import com.wellaren.api.JsonClient;
import com.wellaren.api.forum.ApiResult;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum at the settings' ForumUrl, keeping one session and one module per module id.
 * The session's cookie and token go with every call.
 */
public final class ForumManager {
    /**
     * Set through restoreSession or directly; while null, its header is not sent.
     */
    public String sessionCookies;
    public String sessionToken;
    private final ConfigManager configManager;
    /**
     * Guarded by the synchronized getters; the other methods reach the maps only through them.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

    public ForumManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public synchronized ForumSession getSession(long moduleId) {
        // The long id is boxed to a Long key, so equal ids find the same entry.
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public synchronized ForumModule getModule(long moduleId) {
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            module = new ForumModule();
            modules.put(moduleId, module);
        }
        return module;
    }

    public boolean hasSession() {
        // True when either part is present, for example a stored cookie with no token.
        return sessionCookies != null || sessionToken != null;
    }

    /**
     * Passing nulls clears the session; nothing is written to Preferences here.
     */
    public void restoreSession(String cookie, String token) {
        sessionCookies = cookie;
        sessionToken = token;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject answer = call("GET", "config");
        ForumConfig config = new ForumConfig();
        // Every flag is read as text; a missing or null flag stays null, which ForumSession treats
        // as off.
        config.signUpFlag = string(answer, "signUpFlag");
        config.peopleFlag = string(answer, "peopleFlag");
        config.restrictedFlag = string(answer, "restrictedFlag");
        config.messageFlag = string(answer, "messageFlag");
        config.conversationFlag = string(answer, "conversationFlag");
        config.guestSearchFlag = string(answer, "guestSearchFlag");
        // Replaces any earlier config of that session as a whole.
        getSession(moduleId).forumConfig = config;
    }

    /** Sets the session's user to the one the forum knows by the cookie or token, or to null. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // An answer without a user object, or with JSON null there, leaves the session with a null
        // user.
        JSONObject answer = call("GET", "user").optJSONObject("user");
        ForumUser user = null;
        if (answer != null) {
            user = new ForumUser();
            user.userName = string(answer, "userName");
            user.userId = string(answer, "userId");
            user.avatarUrl = string(answer, "avatarUrl");
        }
        getSession(moduleId).user = user;
    }

    /** Tells the forum to end the session; false when it did not, or could not be reached. */
    public boolean signOut(long moduleId) {
        try {
            // A missing success key throws JSONException, which also gives false.
            return call("POST", "signout").getBoolean("success");
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public void loadDetails(long moduleId) throws IOException, JSONException {
        getModule(moduleId).details = call("GET", "details");
    }

    public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject answer = call("GET", "statistics");
        ApiResult<ForumStatistics> result = new ApiResult<ForumStatistics>();
        // success is required; a missing key throws JSONException to the caller.
        result.success = answer.getBoolean("success");
        result.message = string(answer, "message");
        JSONObject data = answer.optJSONObject("data");
        // Without data the result carries only success and message.
        if (data != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = number(data, "totalThreads");
            result.data.totalPosts = number(data, "totalPosts");
            result.data.totalMembers = number(data, "totalMembers");
            result.data.activeMembers = number(data, "activeMembers");
            result.data.totalOnline = number(data, "totalOnline");
            result.data.guestOnline = number(data, "guestOnline");
        }
        return result;
    }

    private JSONObject call(String method, String path) throws IOException, JSONException {
        // A fresh map for each call, so a change to the cookie or token applies from the next call
        // on.
        Map<String, String> headers = new HashMap<String, String>();
        if (sessionCookies != null) {
            headers.put("Cookie", sessionCookies);
        }
        if (sessionToken != null) {
            headers.put("Authorization", "Bearer " + sessionToken);
        }
        // For a ForumUrl of U and the path statistics this requests U/forum/statistics, with no
        // body.
        return JsonClient.request(method, configManager.config.ForumUrl + "/forum/" + path, headers, null);
    }

    private static String string(JSONObject object, String name) throws JSONException {
        // isNull covers both a missing key and JSON null.
        return object.isNull(name) ? null : object.getString(name);
    }

    private static Long number(JSONObject object, String name) throws JSONException {
        // A value that getLong cannot read as a number throws JSONException.
        return object.isNull(name) ? null : object.getLong(name);
    }
}
