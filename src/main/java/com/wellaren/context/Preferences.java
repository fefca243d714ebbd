/*
 * Stores and reads the forum cookie and token in a private SharedPreferences file, keyed by the
 * session's module id, so each forum module keeps its own pair.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The stored forum cookie and token, one pair per forum session, on SharedPreferences.
 */
public final class Preferences {
    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumCookie(ForumSession session) {
        // For module 42 the key is forum_cookie_42, and a value never stored reads as null; the
        // session must not be null.
        return sharedPreferences.getString("forum_cookie_" + session.moduleId, null);
    }

    public String getForumToken(ForumSession session) {
        return sharedPreferences.getString("forum_token_" + session.moduleId, null);
    }

    /** A null value removes the stored cookie. */
    public void setForumCookie(ForumSession session, String cookie) {
        // apply writes in the background, but a later read in this process already sees the new
        // value.
        sharedPreferences.edit().putString("forum_cookie_" + session.moduleId, cookie).apply();
    }

    /** A null value removes the stored token. */
    public void setForumToken(ForumSession session, String token) {
        sharedPreferences.edit().putString("forum_token_" + session.moduleId, token).apply();
    }
}
