/*
 * Keeps a static list of activities that callers register and unregister by reference.
 */
package com.gallazo.lance.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活的Activity
 */
public class ActivityControll {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first matching entry, so an activity added twice stays listed once.
        activities.remove(activity);
    }
}
