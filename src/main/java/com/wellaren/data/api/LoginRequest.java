/*
 * Sent by AuthService.login as JSON; appId goes as its string form, and null fields are left out.
 */
package com.wellaren.data.api;

import java.util.UUID;

/**
 * A login at the app backend: provider GOOGLE with a token, or PASSWORD with an email and password.
 */
public final class LoginRequest {
    public UUID appId;
    public String provider;
    public String token;
    public String displayName;
    public String email;
    public String clientId;
    public String password;
}
