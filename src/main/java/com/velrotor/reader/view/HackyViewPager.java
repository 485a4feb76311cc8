package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores the touch events ViewPager rejects with IllegalArgumentException ("pointer
 * index out of range"), which pages that handle multi-touch themselves (zoom) can hand it.
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Only the failing event is dropped. Returning false does not intercept, so the child
            // keeps the gesture.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // A rejected event is reported as not handled instead of crashing the pager.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The page to show once an adapter is set; -1 for none. */
    private int pendingCurrentItem = -1;

    /** Sets the page shown when the adapter is set later, so the pager opens on it. */
    public void setCurrentItemWhenAdapterIsNull(int position) {
        // Kept until setAdapter, since ViewPager ignores setCurrentItem while it has no adapter.
        pendingCurrentItem = position;
    }

    @Override
    public void setAdapter(androidx.viewpager.widget.PagerAdapter adapter) {
        // The adapter must be set before setCurrentItem, or the pending page would be ignored.
        super.setAdapter(adapter);
        if (adapter != null && pendingCurrentItem >= 0) {
            // false jumps straight to the page with no scroll animation. Clearing the pending page
            // lets a later adapter open on its own default.
            setCurrentItem(pendingCurrentItem, false);
            pendingCurrentItem = -1;
        }
    }
}
