package com.alsania.config;

import android.text.TextUtils;

import com.alsania.net.HostConfig;
import com.alsania.provider.ConfigManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the app's config values (kept by ConfigManager).
 */
public class ConfigHelper {

    /** The config value under key, or null. */
    public static String getValue(String key) {
        return ConfigManager.getInstance().getValue(key);
    }

    /**
     * A config URL made absolute: a path is taken relative to HostConfig's API base URL, a full
     * URL stays as it is. Null or empty gives null.
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return new URL(new URL(HostConfig.getApiBaseUrl() + "/"), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
