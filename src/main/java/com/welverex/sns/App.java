package com.welverex.sns;

import android.app.Application;

/**
 * Application entry. Holds the instance the singletons (PreferenceHelper and the like) take their
 * context from.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
