/*
 * Collects activities in one shared static list so that all of them can be finished in a single
 * call, after which the list is emptied.
 */
package com.obvanor.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存登录流程中的Activity，登录成功后一并关闭
 */
public class CacheActivity {

    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Emptying the list drops the finished activities, so a later call does not finish them
        // again.
        activityList.clear();
    }
}
