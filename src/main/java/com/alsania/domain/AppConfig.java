package com.alsania.domain;

import com.alsania.utils.KeyValueStore;

/**
 * App-wide values kept between runs.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Version of the live-list tags the app holds ("0" before any is stored). */
    public String getTagVersion() {
        String version = KeyValueStore.get("tag_version");
        return version == null ? "0" : version;
    }
}
