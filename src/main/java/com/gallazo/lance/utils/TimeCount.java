package com.gallazo.lance.utils;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 点击获取验证码开始倒计时
 */

public class TimeCount extends CountDownTimer {
    /**
     * Drives the get-code label. While counting, the label shows the remaining seconds and cannot
     * be clicked. At the end it shows a retry text and becomes clickable again.
     */
    TextView tvGetcode;
    EditText etCode;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval,TextView textView,EditText editText) {
        super(millisInFuture, countDownInterval);
        this.tvGetcode=textView;
        this.etCode=editText;
    }

    @Override
    public void onFinish() {
        tvGetcode.setGravity(Gravity.CENTER);
        tvGetcode.setText("重新获取");
        tvGetcode.setClickable(true);
        etCode.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tvGetcode.setGravity(Gravity.CENTER);
        tvGetcode.setClickable(false);
        // Integer division floors, so 59999 ms remaining shows as 59 seconds. The code field stays
        // enabled throughout.
        tvGetcode.setText(millisUntilFinished / 1000 + "秒");
        etCode.setEnabled(true);
    }
}
