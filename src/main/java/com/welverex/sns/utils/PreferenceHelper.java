package com.welverex.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welverex.sns.App;

/**
 * The app's stored settings, in the SharedPreferences file "sns".
 */
public class PreferenceHelper {
    private static final String FILE_NAME = "sns";
    private static PreferenceHelper instance;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /** Looked up on each use, so a new Application (as each Robolectric test makes) gets its own file. */
    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every stored value (used on logout).
     */
    public void clear(Context context) {
        prefs().edit().clear().apply();
    }
}
