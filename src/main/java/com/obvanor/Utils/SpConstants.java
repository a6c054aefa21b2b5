/*
 * Reads the saved token and user code, and writes the user icon, in the private preferences file
 * named by NAME; a missing key reads as an empty string.
 */
package com.obvanor.Utils;

import android.content.Context;

/**
 * 登录信息（SharedPreferences "buy"）
 */
public class SpConstants {

    private static final String NAME = "buy";

    public static String getToken(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("token", "");
    }

    public static String getUserCode(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("user_code", "");
    }

    public static void setuser_icon(Context context, String icon) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("user_icon", icon).commit();
    }
}
