/*
 * Builds the login JSON from a LoginRequest, POSTs it to BackendUrl plus /login through
 * JsonClient, and maps the answer's status and optional user into a LoginResult. Network and parse
 * failures are thrown to the caller.
 */
package com.wellaren.api;

import com.wellaren.data.api.LoginRequest;
import com.wellaren.data.api.LoginResult;
import com.wellaren.data.api.User;
import com.wellaren.manager.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

/**
 * The app backend's login, JSON over HTTP at the settings' BackendUrl.
 */
public final class AuthService {
    private final ConfigManager configManager;

    public AuthService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public LoginResult login(LoginRequest request) throws IOException, JSONException {
        // org.json drops a key whose value is null, so a password login sends only provider, email
        // and password unless the other fields are set.
        JSONObject body = new JSONObject()
                .put("appId", request.appId == null ? null : request.appId.toString())
                .put("provider", request.provider)
                .put("token", request.token)
                .put("displayName", request.displayName)
                .put("email", request.email)
                .put("clientId", request.clientId)
                .put("password", request.password);
        JSONObject answer = JsonClient.request("POST", configManager.config.BackendUrl + "/login",
                Collections.<String, String>emptyMap(), body);
        LoginResult result = new LoginResult();
        // A missing status throws JSONException.
        result.status = answer.getString("status");
        JSONObject user = answer.optJSONObject("user");
        if (user != null) {
            result.user = new User();
            // isNull is true both for a missing key and for JSON null, so either one gives a null
            // field.
            result.user.email = user.isNull("email") ? null : user.getString("email");
            result.user.displayName = user.isNull("displayName") ? null : user.getString("displayName");
        }
        return result;
    }
}
