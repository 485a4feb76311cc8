package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** TEMP placeholder (the drawer group's tab strip replaces it): the members the kiosk calls. */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface SlidingTabLayoutPageOffsetListener {
        void onPageOffset(float offset);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewIds(int layoutResId, int textViewId) {
    }

    public void setSelectedIndicatorColors(int... colors) {
    }

    public void setPageOffsetListener(SlidingTabLayoutPageOffsetListener offsetListener) {
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setAdapter(PagerAdapter adapter) {
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }
}
