/*
 * Turns swipe refresh off while a touch on the list is in progress and back on when the touch ends
 * or is cancelled.
 */
package com.gallazo.lance.listener;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

public class onRoomListTouchListener implements View.OnTouchListener {

    SwipeRefreshLayout swipeRefresh;

    public onRoomListTouchListener(SwipeRefreshLayout swipeRefresh){
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            swipeRefresh.setEnabled(true);
        }else{
            swipeRefresh.setEnabled(false);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls normally.
        return false;
    }
}
