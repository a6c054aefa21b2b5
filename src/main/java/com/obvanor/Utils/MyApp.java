/*
 * Application subclass that stores itself in a static field on creation so static helpers can
 * reach the application context. It also initialises xUtils and keeps its own list of open
 * activities, so it can close all of them or only those of one class. It hands out the xUtils
 * database manager as well.
 */
package com.obvanor.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：保存实例、初始化xUtils、管理打开的Activity
 */
public class MyApp extends Application {

    private static MyApp instance;
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext works; before onCreate has run, getContext throws a
        // NullPointerException.
        instance = this;
        x.Ext.init(this);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 退出应用：关闭所有Activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 关闭指定类的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Matches are gathered during the loop and removed afterwards, because removing from the
        // list while iterating it would throw ConcurrentModificationException.
        List<Activity> finished = new ArrayList<>();
        for (Activity activity : activityList) {
            // This is an exact class match, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                activity.finish();
                finished.add(activity);
            }
        }
        activityList.removeAll(finished);
    }

    public DbManager getDbManager() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("obvanor.db")
                .setDbVersion(1)
                .setAllowTransaction(true);
        return x.getDb(config);
    }
}
