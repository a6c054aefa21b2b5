/*
 * Reads, writes and removes string values in the private preferences file named by NAME, reaching
 * it through the application context that MyApp holds.
 */
package com.obvanor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（SharedPreferences "cache"）
 */
public class CacheUtils {

    private static final String NAME = "cache";

    private static SharedPreferences getSp() {
        return MyApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A key that was never set reads back as an empty string.
        return getSp().getString(key, "");
    }

    public static void setString(String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        getSp().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        getSp().edit().remove(key).commit();
    }
}
