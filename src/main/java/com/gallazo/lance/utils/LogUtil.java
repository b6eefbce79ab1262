/*
 * Sends error logs through the Logger library and registers an Android log adapter once, when the
 * class loads.
 */
package com.gallazo.lance.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * 日志
 */
public class LogUtil {

    static {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static void e(String msg) {
        Logger.e(msg);
    }
}
