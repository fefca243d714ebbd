/*
 * Filled by AuthService.login; user stays null when the answer has none.
 */
package com.wellaren.data.api;

/**
 * The backend's answer to a login: status SUCCESS with the user, or another status.
 */
public final class LoginResult {
    public String status;
    public User user;
}
