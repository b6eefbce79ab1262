/*
 * Debouncer: check reports a click as too fast when it comes less than 1000 ms after the last
 * accepted one.
 */
package com.gallazo.lance.utils;

/**
 * 防止重复点击
 */
public class AntiShake {

    /**两次点击的最短间隔*/
    private static final long DELAY = 1000;
    private long lastTime;

    /**
     * @return true-点击过快，应忽略
     */
    public boolean check() {
        long now = System.currentTimeMillis();
        if (now - lastTime < DELAY) {
            return true;
        }
        // Only accepted clicks reset the timer; for example, clicks at t, t+600 and t+1100 ms
        // pass, are ignored, then pass.
        lastTime = now;
        return false;
    }
}
