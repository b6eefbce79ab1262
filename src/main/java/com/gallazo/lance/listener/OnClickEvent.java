/*
 * Base click listener that passes a click to singleClick only when at least 500 ms have passed
 * since the previous click.
 */
package com.gallazo.lance.listener;

import android.view.View;

public abstract class OnClickEvent implements View.OnClickListener {
    /**
     * Static, so every OnClickEvent instance shares one 500 ms window.
     */
    public static long lastTime;
    @Override
    public void onClick(View v) {
        //两次点击间隔不能少于500ms
        if (!onDoubClick()) {
            singleClick(v);
        }
    }
    public boolean onDoubClick() {
        boolean flag = false;
        if (System.currentTimeMillis() - lastTime < 500) {
            flag = true;
        }
        // Updated even for a rejected click, so steady rapid tapping keeps every click suppressed.
        lastTime = System.currentTimeMillis();
        return flag;
    }
    public abstract void singleClick(View v);
}
