/*
 * Keeps one process-wide list of activities, guarded by the class lock; addActivity skips an
 * activity already listed, so each appears at most once, and removeActivity drops it again.
 */
package com.welverex.sns.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens currently open, in the order they were created.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
