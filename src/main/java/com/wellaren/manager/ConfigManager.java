/*
 * Loads the properties file once in the constructor and copies five keys into a public Config that
 * the other managers read. A missing key leaves its String field null.
 */
package com.wellaren.manager;

import android.content.Context;

import com.p4y.proxy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from res/raw/settings.properties.
 */
public final class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (IOException e) {
            // Without settings the app cannot run, so this aborts ApplicationContext.onCreate.
            throw new IllegalStateException("The settings file cannot be read", e);
        }
        config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        // A missing or non-numeric ForumModuleId throws NumberFormatException from Long.parseLong.
        config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
        config.ForumUrl = settings.getProperty("ForumUrl");
        config.BackendUrl = settings.getProperty("BackendUrl");
    }

    public static final class Config {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public long ForumModuleId;
        /**
         * Public and writable: the tests point ForumUrl and BackendUrl at their own server after
         * loading.
         */
        public String ForumUrl;
        public String BackendUrl;
    }
}
