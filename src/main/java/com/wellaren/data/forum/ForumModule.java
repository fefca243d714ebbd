/*
 * Kept per module id by ForumManager, whose loadDetails stores the raw answer here.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/**
 * A forum module of the app; its details are loaded from the forum when first needed.
 */
public final class ForumModule {
    public JSONObject details;
}
