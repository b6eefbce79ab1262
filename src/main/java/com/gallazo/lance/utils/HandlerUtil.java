/*
 * Lets callers post a message code and payload to a Handler in one call, with the message taken
 * from the handler's pool.
 */
package com.gallazo.lance.utils;

import android.os.Handler;

/**
 * 向Handler发送消息
 */
public class HandlerUtil {

    public static void sendMsg(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
