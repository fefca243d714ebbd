/*
 * Creates the app-wide managers once at process start; screens cast getApplicationContext() to
 * this class to reach them.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.AuthManager;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumManager;

/**
 * The application: holds the managers that the screens reach through getApplicationContext().
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public AuthManager authManager;
    public ForumManager forumManager;
    public Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // ConfigManager comes first because the auth and forum managers read their URLs from it,
        // and settings that cannot be read make startup fail with IllegalStateException.
        configManager = new ConfigManager(this);
        authManager = new AuthManager(configManager);
        forumManager = new ForumManager(configManager);
        preferences = new Preferences(this);
    }

    /**
     * The forum screens start their activities from this context, which Android allows only with
     * a new task.
     */
    @Override
    public void startActivity(Intent intent) {
        // The flag is added to every intent, whoever the caller is.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
