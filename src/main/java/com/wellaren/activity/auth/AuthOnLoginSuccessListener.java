/*
 * Implemented by AuthActivity, which finishes itself when called.
 */
package com.wellaren.activity.auth;

/**
 * The host of the auth fragments, told when the user has logged in.
 */
public interface AuthOnLoginSuccessListener {
    void onLoginSuccess();
}
