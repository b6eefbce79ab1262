/*
 * Pages a fixed list of prebuilt views with a parallel list of tab titles. Each view is its own
 * page key, so instantiateItem attaches and returns it and destroyItem detaches it. The views are
 * reused and never rebuilt.
 */
package com.gallazo.lance.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 课程表每天一页的适配器
 */
public class SchedulePagerAdapter extends PagerAdapter {
    private List<View> mViewList;
    private List<String> mTitles;

    public SchedulePagerAdapter(List<View> mViewList, List<String> mTitles) {
        this.mViewList = mViewList;
        // mTitles needs at least as many entries as mViewList, since getPageTitle indexes it by
        // page position.
        this.mTitles = mTitles;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
