/*
 * Reads and writes string values in the private shared preferences file named config.
 */
package com.gallazo.lance.utils;

import android.content.Context;

/**
 * 本地保存的数据
 */
public class PreferenceUtil {

    private static final String NAME = "config";

    /**
     * @return 没有保存时为""
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the new
        // value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
