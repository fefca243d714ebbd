/*
 * Implemented by AuthActivity, which shows its loading view when called.
 */
package com.wellaren.activity.auth;

/**
 * The host of the auth fragments, told when a fragment starts a load.
 */
public interface AuthOnLoadingListener {
    void onLoadingStart();
}
