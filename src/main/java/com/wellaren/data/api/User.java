/*
 * Filled by AuthService.login; a missing or null JSON field stays null.
 */
package com.wellaren.data.api;

/**
 * A user of the app backend.
 */
public final class User {
    public String email;
    public String displayName;
}
