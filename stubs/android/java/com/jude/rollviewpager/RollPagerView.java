/* Stand-in for the rollviewpager library's RollPagerView (not served by any registry): a ViewPager over a
   LoopPagerAdapter that turns to the next page every play delay and reports a tapped page's real position. */
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends FrameLayout {
    private final ViewPager viewPager;
    private final Handler handler = new Handler();
    private LoopPagerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int playDelay;
    private final Runnable play = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            handler.postDelayed(this, playDelay);
        }
    };

    /**
     * attrs go only to FrameLayout, so XML attributes such as rollviewpager_play_delay are ignored
     * and no hint dots are drawn, whereas the rollviewpager library reads them.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 点击页面即报告当前页的真实位置
        viewPager.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(viewPager.getCurrentItem() % adapter.getRealCount());
                        }
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** 自动翻页的间隔（毫秒），在 setAdapter 之前设置 */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
    }

    /** 翻页动画时长：本替身用 ViewPager 自带的动画，不调整 */
    public void setAnimationDurtion(int duration) {
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(adapter.getRealCount() * LoopPagerAdapter.LOOPS / 2, false);
        handler.removeCallbacks(play);
        if (playDelay > 0) {
            handler.postDelayed(play, playDelay);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
