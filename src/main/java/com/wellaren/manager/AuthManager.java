/*
 * Built by ApplicationContext; AuthActivity logs in through authService and stores the returned
 * user in currentUser after a SUCCESS status.
 */
package com.wellaren.manager;

import com.wellaren.api.AuthService;
import com.wellaren.data.api.User;

/**
 * The signed-in user of the app's backend, and the service that signs in.
 */
public final class AuthManager {
    public final AuthService authService;
    public User currentUser;

    public AuthManager(ConfigManager configManager) {
        authService = new AuthService(configManager);
    }
}
