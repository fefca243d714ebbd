/*
 * Turns a fragment arguments Bundle into typed options for the auth screens. Flags and numbers are
 * read through containsKey, so an absent key gives null instead of false or 0, and a screen can
 * tell an unset option from one set off. Text options come back null when absent through
 * getCharSequence. The Facebook and Twitter options are set only through their setters, never from
 * the bundle.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * What the auth screens show, read from the fragment arguments under the keys below. An option
 * the arguments leave out stays null.
 */
public final class AuthConfig {
    public static final String APP_LOGO = "com.wellaren.activity.auth.AuthConfig.APP_LOGO";
    public static final String USERNAME_PASSWORD_LOGIN_ENABLED = "com.wellaren.activity.auth.AuthConfig.USERNAME_PASSWORD_LOGIN_ENABLED";
    public static final String USERNAME_IS_EMAIL = "com.wellaren.activity.auth.AuthConfig.USERNAME_IS_EMAIL";
    public static final String LOGIN_BUTTON_TEXT = "com.wellaren.activity.auth.AuthConfig.LOGIN_BUTTON_TEXT";
    public static final String SIGNUP_BUTTON_TEXT = "com.wellaren.activity.auth.AuthConfig.SIGNUP_BUTTON_TEXT";
    public static final String LOGIN_HELP_TEXT = "com.wellaren.activity.auth.AuthConfig.LOGIN_HELP_TEXT";
    public static final String GOOGLE_LOGIN_ENABLED = "com.wellaren.activity.auth.AuthConfig.GOOGLE_LOGIN_ENABLED";
    public static final String GOOGLE_LOGIN_BUTTON_TEXT = "com.wellaren.activity.auth.AuthConfig.GOOGLE_LOGIN_BUTTON_TEXT";
    public static final String CREATE_ACCOUNT_BUTTON_TEXT = "com.wellaren.activity.auth.AuthConfig.CREATE_ACCOUNT_BUTTON_TEXT";
    public static final String MIN_PASSWORD_LENGTH = "com.wellaren.activity.auth.AuthConfig.MIN_PASSWORD_LENGTH";

    public Integer appLogo;
    public Boolean usernamePasswordLoginEnabled;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public Boolean facebookLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public Boolean twitterLoginEnabled;
    public CharSequence twitterLoginButtonText;
    public Boolean googleLoginEnabled;
    public CharSequence googleLoginButtonText;
    public CharSequence createAccountButtonText;
    public Integer minPasswordLength;
    /**
     * A plain boolean, unlike the other flags, so an absent key cannot be told apart from false.
     */
    private boolean usernameEmail;

    public static AuthConfig fromBundle(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        // A null bundle gives a config with every option null and usernameEmail false.
        if (bundle == null) {
            return config;
        }
        // For example, APP_LOGO absent gives null, while APP_LOGO stored as 0 gives 0; the Boolean
        // flags and MIN_PASSWORD_LENGTH follow the same pattern.
        config.appLogo = bundle.containsKey(APP_LOGO) ? bundle.getInt(APP_LOGO) : null;
        config.usernamePasswordLoginEnabled = bundle.containsKey(USERNAME_PASSWORD_LOGIN_ENABLED)
                ? bundle.getBoolean(USERNAME_PASSWORD_LOGIN_ENABLED) : null;
        // getBoolean returns false for a missing key, so this never stays unset.
        config.usernameEmail = bundle.getBoolean(USERNAME_IS_EMAIL);
        config.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
        config.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
        config.loginHelpText = bundle.getCharSequence(LOGIN_HELP_TEXT);
        config.googleLoginEnabled = bundle.containsKey(GOOGLE_LOGIN_ENABLED) ? bundle.getBoolean(GOOGLE_LOGIN_ENABLED) : null;
        config.googleLoginButtonText = bundle.getCharSequence(GOOGLE_LOGIN_BUTTON_TEXT);
        config.createAccountButtonText = bundle.getCharSequence(CREATE_ACCOUNT_BUTTON_TEXT);
        // A stored 8 gives 8 and an absent key gives null, so a caller must check for null before
        // unboxing.
        config.minPasswordLength = bundle.containsKey(MIN_PASSWORD_LENGTH) ? bundle.getInt(MIN_PASSWORD_LENGTH) : null;
        return config;
    }

    public boolean isUsernameEmail() {
        return usernameEmail;
    }

    public void setFacebookLoginEnabled(boolean enabled) {
        facebookLoginEnabled = enabled;
    }

    public void setTwitterLoginEnabled(boolean enabled) {
        twitterLoginEnabled = enabled;
    }
}
