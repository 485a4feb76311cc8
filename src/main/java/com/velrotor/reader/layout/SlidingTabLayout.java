package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

/** TEMP placeholder (rssvideo) of the drawer group's tab strip. */
public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewIds(int layoutResId, int textViewId) {
    }

    public void setSelectedIndicatorColors(int... colors) {
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    public void setViewPager(ViewPager viewPager) {
    }
}
