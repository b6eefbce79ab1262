/*
 * Bottom popup offering three absence choices. Tapping one passes that option's text to the
 * listener and closes the popup, while cancel runs the caller's click handler instead. The window
 * is focusable and has a transparent background.
 */
package com.gallazo.lance.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.impl.OnItemContentListener;

/**
 * 未到课处理的底部弹窗：旷课、请假、正常，所选文字交给 OnItemContentListener
 */
public class FinishProjectPopupWindow extends PopupWindow implements View.OnClickListener {
    private OnItemContentListener mListener;

    public FinishProjectPopupWindow(Activity context, View.OnClickListener onClose) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_finish_project, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Color 0 is fully transparent; a non-null background also lets the popup close on an
        // outside touch.
        setBackgroundDrawable(new ColorDrawable(0));
        // Cancel does not dismiss the popup here; closing is left to the handler passed in.
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(onClose);
        getContentView().findViewById(R.id.tv_absenteeism).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_leave).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_normal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before any tap, and each option view must be a TextView,
        // because its text is the value sent.
        mListener.onItemClick(v, ((TextView) v).getText().toString());
        dismiss();
    }

    public void setOnItemContentListener(OnItemContentListener listener) {
        mListener = listener;
    }
}
