/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.obvanor.Utils;

import android.widget.Toast;

/**
 * 全局Toast
 */
public class ToastWidget {

    public static void show(String text) {
        Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
