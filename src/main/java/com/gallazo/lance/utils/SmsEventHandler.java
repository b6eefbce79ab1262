/*
 * Turns SMSSDK verification callbacks into messages on the handler given to the constructor. A
 * failed result of any event maps to the same code, and successful events other than the two
 * listed are dropped.
 */
package com.gallazo.lance.utils;

import android.os.Handler;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 短信验证回调，转为Handler消息：144验证码已发送，145智能验证成功，146验证码正确，147失败
 */
public class SmsEventHandler extends EventHandler {

    private Handler handler;

    public SmsEventHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        int what;
        if (result != SMSSDK.RESULT_COMPLETE) {
            what = 147;
        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            // data为true时表示智能验证，无需输入验证码
            what = Boolean.TRUE.equals(data) ? 145 : 144;
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            what = 146;
        } else {
            return;
        }
        // A null payload is sent as an empty string, so receivers always get a non-null obj.
        HandlerUtil.sendMsg(handler, what, data == null ? "" : data);
    }
}
