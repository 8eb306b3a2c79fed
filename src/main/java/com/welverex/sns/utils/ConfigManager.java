/*
 * Stores the server configuration and its upgrade offer as Gson JSON under two separate preference
 * keys through PreferenceHelper. getConfig parses the configuration JSON into a new object on each
 * call.
 */
package com.welverex.sns.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welverex.sns.refoctbean.SystemConfigurationBean;

/**
 * Keeps the server configuration (and its upgrade offer) in the preferences as JSON.
 */
public class ConfigManager {
    private static final String KEY_CONFIG = "system_config";
    private static final String KEY_UPGRADE = "upgrade_info";
    private static ConfigManager instance;
    private final Gson gson = new Gson();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void saveConfig(SystemConfigurationBean config) {
        PreferenceHelper.getInstance().putString(KEY_CONFIG, gson.toJson(config));
    }

    /**
     * The upgrade offer goes under its own key, which getConfig never reads.
     */
    public void saveUpgrade(SystemConfigurationBean.UpgradeBean upgrade) {
        PreferenceHelper.getInstance().putString(KEY_UPGRADE, gson.toJson(upgrade));
    }

    /**
     * The configuration saved at login, or null when none is stored.
     */
    public SystemConfigurationBean getConfig() {
        // An absent key reads as the empty string, which becomes null here rather than being
        // handed to Gson.
        String json = PreferenceHelper.getInstance().getString(KEY_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, SystemConfigurationBean.class);
    }
}
