/*
 * Keeps a ViewPager in step with an XTabLayout by moving the pager to the selected tab's index;
 * unselect and reselect do nothing.
 */
package com.gallazo.lance.listener;

import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

/**
 * 课程表标签选中时切换到对应的页
 */
public class OnScheduleTabSelectedListener implements XTabLayout.OnTabSelectedListener {
    private ViewPager viewPager;

    public OnScheduleTabSelectedListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(XTabLayout.Tab tab) {
        // Tab positions must match pager page indices one to one for this to land on the right
        // page.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(XTabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(XTabLayout.Tab tab) {
    }
}
