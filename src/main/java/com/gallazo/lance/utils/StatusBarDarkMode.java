/*
 * Switches the window's status bar to dark icons on Android 6.0 and later; older versions are left
 * unchanged.
 */
package com.gallazo.lance.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 浅色页面的状态栏使用深色图标
 */
public class StatusBarDarkMode {

    public static void myStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call replaces any system UI visibility flags already set on the decor view.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
