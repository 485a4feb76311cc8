package com.velrotor.reader.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link androidx.fragment.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setTabViewIds(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Used only to refresh or clear a KioskFragmentAdapter; other adapter types are ignored.
     */
    private FragmentStatePagerAdapter adapter;
    /**
     * Read only in populateTabStrip, so it must be set before setViewPager.
     */
    private boolean distributeEvenly;

    public interface SlidingTabLayoutPageOffsetListener {
        void onPageOffset(float offset);
    }

    private SlidingTabLayoutPageOffsetListener pageOffsetListener;

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 75dp converted to pixels, e.g. density 2 gives 150px, so the tab to the left stays
        // partly in view.
        scrollOffset = (int) (getResources().getDisplayMetrics().density * 75);

        // The strip gets a reference back to this layout so it can request a scroll when the
        // indicator runs past the visible edge.
        tabStrip = new SlidingTabStrip(context, null, this);

        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int scrollOffset;
    /**
     * Keyed by tab index and applied only while tabs are built, so descriptions must be set before
     * setViewPager.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();
    /**
     * 0 means no custom layout, and the default TextView tab is used.
     */
    private int tabViewLayoutRes;
    private int tabViewTextViewId;

    /**
     * Standard ViewPager page change listener which updates the tab strip.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        /**
         * Last reported scroll state; onPageSelected uses it to tell a direct jump from a swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores positions that have no tab, e.g. an empty strip or a page beyond the tabs
            // built so far.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setSelectedPositionAndOffset(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Follows the finger across the tab, e.g. offset 0.5 on a 200px tab adds 100px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTabWithOffset(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Reports the real fraction only while moving between pages 0 and 1; from any later
            // page it always reports 1.
            if (pageOffsetListener != null) {
                if (position == 0) {
                    pageOffsetListener.onPageOffset(positionOffset);
                } else {
                    pageOffsetListener.onPageOffset(1f);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(scrollState);
            }

            if (adapter != null) {
                // The kiosk adapter is told each time a drag begins.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (adapter instanceof KioskFragmentAdapter) {
                        ((KioskFragmentAdapter) adapter).onPageDragStarted();
                    }
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // During drag or settle, onPageScrolled already moves the indicator; snapping here
            // only when idle avoids a jump mid-animation.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedPositionAndOffset(position, 0f);
                scrollToTabWithOffset(position, 0);
            }

            // Exactly one tab ends up in the selected state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // On every selection, the kiosk adapter stores the selected position and then tells its
            // pages, in that order.
            if (adapter != null) {
                if (adapter instanceof KioskFragmentAdapter) {
                    ((KioskFragmentAdapter) adapter).setSelectedPosition(position);
                    ((KioskFragmentAdapter) adapter).onPageSelected();
                }
            }
        }
    }

    /**
     * Scrolls only while attached to a window and laid out; centers the tab with no swipe
     * offset.
     */
    public void scrollToTab(final int tabIndex) {
        if ((getWindowToken() != null) && ViewCompat.isLaidOut(this)) {
            int scrollAmountX = calculateScrollOffset(tabIndex, 0f);
            scrollTo(scrollAmountX, 0);
        }
    }

    private void scrollToTabWithOffset(final int tabIndex, final int offset) {

        int tabCount = tabStrip.getChildCount();
        if ((tabCount == 0) || (tabIndex < 0) || (tabIndex >= tabCount)) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {

            int targetScrollX = selectedChild.getLeft() + offset;
            // The first tab at rest scrolls to its own left edge; every other position is pulled
            // back by scrollOffset so the previous tab peeks in.
            if ((tabIndex > 0) || (offset > 0)) {
                //scroll a bit to the left so that we can see that the tab is scrollable
                targetScrollX = targetScrollX - scrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setTabViewIds(int, int)}.
     */
    protected TextView createDefaultTabView(final Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        // 16dp on every side, e.g. density 3 gives 48px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        // One tab per adapter page; the pager must already have an adapter. Later adapter changes
        // are not picked up unless setViewPager is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A custom layout needs tabViewTextViewId to name a TextView in it, or its root must
            // itself be a TextView, because the title is set unconditionally below.
            if (tabViewLayoutRes != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutRes, tabStrip,
                        false);
                tabTitleView = tabView.findViewById(tabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip; this relies
                // on the params being LinearLayout params.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);

            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // The initial selected state matches the pager's current page.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public void setTabAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPageOffsetListener(SlidingTabLayoutPageOffsetListener offsetListener) {
        this.pageOffsetListener = offsetListener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setTabContentDescription(int tabIndex, String tabContentDescription) {
        this.tabContentDescriptions.put(tabIndex, tabContentDescription);
    }

    public void setTabViewIds(int layoutResId, int textViewId) {
        this.tabViewLayoutRes = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    /**
     * Restores the scroll to the current page once attached, because scrolls requested earlier are
     * skipped by scrollToTab.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTabWithOffset(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Centers the tab in this view, e.g. left 300, width 100, view width 400 gives 300 + 50 - 200
     * = 150; an offset adds half the combined width of this tab and the next.
     */
    private int calculateScrollOffset(final int tabIndex, final float positionOffset) {
        int widthSelected;
        int widthNext;

        View selectedTitle = tabStrip.getChildAt(tabIndex);
        View nextTitle = (tabIndex + 1) < tabStrip.getChildCount() ? tabStrip.getChildAt(tabIndex + 1) : null;

        widthSelected = (selectedTitle != null) ? selectedTitle.getWidth() : 0;
        widthNext = (nextTitle != null) ? nextTitle.getWidth() : 0;

        return selectedTitle.getLeft() + (int) ((widthSelected + widthNext) * positionOffset * 0.5f) + selectedTitle.getWidth() / 2 - getWidth() / 2;
    }

    public void setViewPager(ViewPager viewPager) {

        // Old tabs are removed first; passing null leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces the pager's single change listener; outside listeners receive events
            // through setOnPageChangeListener, which this listener forwards to.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Finds the clicked tab's index by identity and moves the pager to it.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
