/* Stand-in for the rollviewpager library's LoopPagerAdapter (not served by any registry): pages the subclass's
   real pages in a loop (LOOPS rounds, page = position % real count). */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    /** 循环的轮数，RollPagerView 从中间一轮开始 */
    public static final int LOOPS = 400;

    /** viewPager：显示本适配器的 RollPagerView */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    /** 第 position 个真实页面的视图，每次调用都要新建 */
    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() * LOOPS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
