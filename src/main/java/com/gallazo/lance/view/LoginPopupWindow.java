/*
 * Bottom popup listing school names in a ListView. Tapping a row sends that name to the listener
 * and dismisses the popup, while cancel runs the caller's OnClickEvent. The window is focusable
 * and has a transparent background.
 */
package com.gallazo.lance.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallazo.lance.R;
import com.gallazo.lance.impl.OnItemContentListener;
import com.gallazo.lance.listener.OnClickEvent;

import java.util.List;

/**
 * 选择学校的底部弹窗：点击学校把名称交给 OnItemContentListener 并关闭
 */
public class LoginPopupWindow extends PopupWindow {
    private OnItemContentListener mListener;

    /**
     * The adapter and the row callback both read schools, so the name sent matches the tapped
     * row's index.
     */
    public LoginPopupWindow(Activity context, final List<String> schools, OnClickEvent onClose) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_school, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Cancel does not dismiss the popup here; closing is left to onClose.
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(onClose);
        ListView lvSchool = getContentView().findViewById(R.id.lv_school);
        lvSchool.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, schools));
        lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mListener must be set beforehand, or the tap throws NullPointerException.
                mListener.onItemClick(view, schools.get(position));
                dismiss();
            }
        });
    }

    public void setOnItemContentListener(OnItemContentListener listener) {
        mListener = listener;
    }
}
