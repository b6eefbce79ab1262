/* Stand-in for the XTabLayout library (not served by any registry): a row of TextView tabs, one per page title
   of a ViewPager, each an equal share of the row with its text centred; a tapped tab is selected (a darker fill),
   told to the listener and turns the pager, and the tabs follow the pager. */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private ViewPager viewPager;
    private OnTabSelectedListener onTabSelectedListener;
    private static final int SELECTED = 0xFF0D47A1;

    /**
     * attrs go only to HorizontalScrollView, so the XTabLayout library's xTab* styling attributes
     * (indicator and text colours) have no effect here; tabs always get white text, and the
     * selected one gets the fixed SELECTED fill with no indicator line.
     */
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Tab tab = new Tab(i, new TextView(getContext()));
            tab.view.setText(adapter.getPageTitle(i));
            tab.view.setGravity(Gravity.CENTER);
            tab.view.setTextColor(Color.WHITE);
            tab.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab);
                }
            });
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (selected == null || selected.position != position) {
                    select(tabs.get(position));
                }
            }
        });
        if (!tabs.isEmpty()) {
            select(tabs.get(viewPager.getCurrentItem()));
        }
    }

    private void select(Tab tab) {
        if (tab == selected) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            old.view.setBackgroundColor(Color.TRANSPARENT);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        tab.view.setBackgroundColor(SELECTED);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
        viewPager.setCurrentItem(tab.position);
    }

    public static class Tab {
        private final int position;
        private final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
