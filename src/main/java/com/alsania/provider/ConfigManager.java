/*
 * Loads the app's config values from the bundled config file on first use and keeps them in the
 * shared instance. Lookups go through the synchronized load(). If the file is missing, a warning
 * is logged and an empty set stays cached, so every lookup returns null until reset() clears it.
 */
package com.alsania.provider;

import android.util.Log;

import com.alsania.ui.ShowSelfApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's config values, read once from the bundled assets/config.properties. reset() drops
 * them so the next read loads them again (after a new sign-in).
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String CONFIG_FILE = "config.properties";
    private static final ConfigManager instance = new ConfigManager();

    private Properties values;

    public static ConfigManager getInstance() {
        return instance;
    }

    private synchronized Properties load() {
        if (values == null) {
            values = new Properties();
            try (InputStream in = ShowSelfApp.getAppContext().getAssets().open(CONFIG_FILE)) {
                // Reading through a UTF-8 reader keeps non-ASCII values as written. The plain
                // InputStream overload of Properties.load uses ISO-8859-1.
                values.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                Log.w(TAG, "no " + CONFIG_FILE, e);
            }
        }
        return values;
    }

    /** The value under key, or null. */
    public String getValue(String key) {
        return load().getProperty(key);
    }

    /** Config id for (sub, userType, variant), stored as "config.<id>.<sub>.<userType>.<variant>", or null. */
    public String getConfig(int id, int sub, int userType, String variant) {
        // For example, id 3, sub 1, userType 2 and variant "a" look up "config.3.1.2.a".
        return getValue("config." + id + "." + sub + "." + userType + "." + variant);
    }

    public synchronized void reset() {
        values = null;
    }
}
