/*
 * Highlights the tab label that matches the selected ViewPager page; only onPageSelected reacts,
 * and the scroll callbacks do nothing.
 */
package com.gallazo.lance.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.gallazo.lance.R;

import java.util.List;

public class onSchedulePageChangeListener implements ViewPager.OnPageChangeListener {
    private Context context;
    private List<TextView> mTextList;
    public onSchedulePageChangeListener(Context context, List<TextView> mTextList) {
        this.context = context;
        this.mTextList = mTextList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTextView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each label is restyled on every call. For example, with three labels and position 1, label 1
     * gets size 16 in white, and labels 0 and 2 get size 12 in text_9.
     */
    public void setTextView(int position) {
        for (int i = 0; i < mTextList.size(); i++) {
            if (i == position) {
                mTextList.get(i).setTextSize(16);
                mTextList.get(i).setTextColor(context.getResources().getColor(R.color.white));
            } else {
                mTextList.get(i).setTextSize(12);
                mTextList.get(i).setTextColor(context.getResources().getColor(R.color.text_9));
            }

        }
    }
}
