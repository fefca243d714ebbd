/*
 * Stand-in for Google Play services' GoogleAuthUtil (sign-in is a service that is not rebuilt
 * here). getToken makes a token for an account on the device and a scope: the two, joined by a
 * new line and Base64-encoded (URL-safe), which the backend's stand-in in stubs/server reads back.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * This stub never throws IOException, unlike Play services, where it signals a transient, for
     * example network, failure.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("No such account on the device: " + account.name);
        }
        byte[] token = (account.name + "\n" + scope).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
