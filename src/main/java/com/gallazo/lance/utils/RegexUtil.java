/*
 * Checks a password against the allowed pattern and shows a short toast with the rule when it
 * fails.
 */
package com.gallazo.lance.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 输入校验
 */
public class RegexUtil {

    /**
     * 密码为6-16位字母或数字，不符合时提示用户
     */
    public static boolean isPassword(Context context, String password) {
        // For example, abc123 passes, abc12 is too short and abc_123 fails because of the
        // underscore.
        if (password.matches("^[A-Za-z0-9]{6,16}$")) {
            return true;
        }
        Toast.makeText(context, "密码为6-16位字母或数字", Toast.LENGTH_SHORT).show();
        return false;
    }
}
