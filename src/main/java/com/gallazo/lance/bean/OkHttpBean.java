/*
 * Wraps a network response as a session id plus the raw body text held in context; a null context
 * marks a failed request. The nested ContextBean holds a body's success flag, code, message and
 * data string. It offers two checks a screen can chain: isSuccess shows a toast when success is
 * false, and dontGoLogin sends the user to LoginUI on code 403. Both classes are Serializable.
 */
package com.gallazo.lance.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallazo.lance.ui.LoginUI;

import java.io.Serializable;

/**
 * desc: 接口使用包装类
 */

public class OkHttpBean implements Serializable{

    private String sessionId;
    private String context;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "[sessionId=" + sessionId + ", context=" + context + "]";
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * 是否请求失败
     */
    public boolean isHttpFaild(){
        // True only when no body text was set; an empty string still counts as a response.
        return context == null ? true : false;
    }

    /**
     * context数据封装包装类
     */
    public static class ContextBean implements Serializable {

        public boolean success;

        public int code;

        public String message;

        public String data;

        @Override
        public String toString() {
            return "ContextBean{" +
                    "success=" + success +
                    ", code=" + code +
                    ", message='" + message + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }

        /**
         * 是否成功，失败时提示
         */
        public boolean isSuccess(Activity activity){
            if(!success){
                // Uses a generic retry message when the server's message is null or empty.
                Toast.makeText(activity, TextUtils.isEmpty(message) ? "请求失败，请重试" : message, Toast.LENGTH_LONG).show();
            }
            return success;
        }

        /**
         * token值无效(403)时跳转登录页并返回false
         */
        public boolean dontGoLogin(Activity activity){
            // Opens LoginUI and finishes the calling activity, so the back key does not return to
            // it; false tells the caller to stop handling this response.
            if(code == 403){
                Intent intent = new Intent(activity, LoginUI.class);
                activity.startActivity(intent);
                activity.finish();
                return false;
            }
            return true;
        }
    }
}
