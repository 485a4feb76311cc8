/*
 * Pages full screen through a list of FullRSS articles, with one RssDetailFragment per page
 * supplied by RssPagerAdapter. onCreate reads the list and a tracking source from the intent or
 * saved state. It then picks the starting page by matching the intent's guid or by restoring the
 * saved position. Each selected article is reported to TrackingUtilities, and onStart and a
 * screen-on broadcast report the current page again. Back and the toolbar and key controls act on
 * the pager's registered fragments: back first tries going back in the current page's web view,
 * zoom reaches every registered page, and play shares the current one.
 */
package com.velrotor.reader.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.HackyViewPager;

import java.util.ArrayList;

public class RssDetailActivity extends BaseActivity {

    private static final String TAG = RssDetailActivity.class.getSimpleName();

    private HackyViewPager viewPager;

    private ArrayList<FullRSS> rssList;
    private BroadcastReceiver screenReceiver;

    /**
     * Last page passed on by the pager listener, which forwards only a selection that differs from
     * it. It starts at -1 and is set to the starting page at the end of onCreate.
     */
    private int currentPosition = -1;
    private String trackingSource;

    private RegisteringFragmentStatePagerAdapter pagerAdapter;
    /**
     * Kept from onCreate to choose between the first-start path and the restore path when picking
     * the starting page.
     */
    private Bundle savedState;

    /**
     * True only when the theme resolves the darkTheme attribute to a nonzero value. A theme
     * without the attribute yields the light style in getThemeResource.
     */
    private boolean isDarkTheme() {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        return theme != null && theme.resolveAttribute(R.attr.darkTheme, typedValue, true)
                && typedValue.data != 0;
    }

    @Override
    public void injectDependencies() {

        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectRssDetailActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Only a fragment the adapter has registered for the current page can take the back event.
        // A null fragment, or a web view with nothing to go back to, falls through to the default
        // back handling.
        RssDetailFragment fragment = (RssDetailFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment.goBackInWebView()) {
                // Back event was handled and we therefore stop the event propagation.
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The unchecked cast is the ArrayList<FullRSS> read back from the extras.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        L.debug(TAG, "RssDetailActivity onCreate started");
        setContentView(R.layout.activity_rss_detail);

        Toolbar toolbar = setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            ImageView seekBackwardButton = toolbar.findViewById(R.id.seek_backward_button);
            ImageView playButton = toolbar.findViewById(R.id.play_button);
            ImageView seekForwardButton = toolbar.findViewById(R.id.seek_forward_button);

            if (seekBackwardButton != null) {
                seekBackwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The side buttons step the text zoom by 10 down or up on every registered
                        // page.
                        changeTextZoom(-10);
                    }
                });
            }

            if (seekForwardButton != null) {
                seekForwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTextZoom(10);
                    }
                });
            }

            if (playButton != null) {
                playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareCurrentRss();
                    }

                });
                // The play button stays wired to sharing but is hidden when the show_play_button
                // resource is false.
                if (!appResources.getBoolean(R.bool.show_play_button)) {
                    playButton.setVisibility(View.GONE);
                }
            }
        }

        Application.ensureInitialized();

        screenReceiver = createScreenReceiver();
        rssList = (ArrayList<FullRSS>) ActivityUtility.getExtra(getIntent(), savedInstanceState, "extra_rss_list");
        trackingSource = (String) ActivityUtility.getExtra(getIntent(), savedInstanceState, "tracking_source");

        viewPager = findViewById(R.id.rss_view_pager);
        viewPager.setBackgroundColor(appResources.getColor(R.color.rss_detail_background));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The guard keeps a repeated selection of the same page from being tracked twice.
                if (currentPosition != position) {
                    RssDetailActivity.this.onPageSelected(position);
                    currentPosition = position;
                }
            }
        });

        // Set full screen and prevent dimming screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NOT_TOUCH_MODAL together with WATCH_OUTSIDE_TOUCH passes touches outside the window on
        // to what lies behind it. This activity still receives ACTION_OUTSIDE, which onTouchEvent
        // turns into back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Initialize view pager, then select item
        int position = 0;
        if (savedState == null) {
            // Example: for guids a, b, c and an intent guid of b, the position becomes 1. When no
            // guid matches, the position stays 0.
            String rssItemGuid = getIntent().getStringExtra("extra_rss_guid");
            for (int i = 0; i < rssList.size(); i++) {
                if (rssList.get(i).getGuid().equals(rssItemGuid)) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                viewPager.setCurrentItemWhenAdapterIsNull(position);
            }

        } else {
            // On restore the position comes from what onSaveInstanceState wrote, defaulting to 0.
            position = savedState.getInt("extra_position", 0);
        }

        pagerAdapter = new RssPagerAdapter(getSupportFragmentManager(), rssList);
        viewPager.setAdapter(pagerAdapter);
        // On first start only page 0 is tracked directly here. onStart then tracks the current
        // page as well.
        if (savedState == null && 0 == position) {
            onPageSelected(position);
        }
        // Syncs the listener's guard with the starting page, so the listener does not report that
        // page again.
        currentPosition = position;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Left and right move one page. ViewPager keeps the index within its pages, so left on the
        // first page stays there. Minus steps the zoom by +10 and slash by -10.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            case KeyEvent.KEYCODE_MINUS:
                changeTextZoom(10);
                return true;
            case KeyEvent.KEYCODE_SLASH:
                changeTextZoom(-10);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreenView("RSS");

        // This is the framework action bar, not the support toolbar set up in onCreate. The system
        // UI is hidden only when this bar exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hide system UI
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            actionBar.hide();
        }

        L.debug(TAG, "onResume done");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate as extra_position when restoring.
        outState.putInt("extra_position", viewPager.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks the current article each time the activity becomes visible again.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of the WATCH_OUTSIDE_TOUCH flag set in onCreate, and a
        // touch outside the window is treated as back.
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()){
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        // Every interaction is reported to the engagement handler when one exists.
        TrackingUtilities.EngagementDurationHandler engagementDurationHandler = TrackingUtilities.INSTANCE.getEngagementDurationHandler();
        if (engagementDurationHandler != null) {
            engagementDurationHandler.registerInteraction();
        }
    }

    public void shareCurrentRss() {
        RssDetailFragment fragment = (RssDetailFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.shareRss();
        }
    }

    private void onPageSelected(int position) {
        // Throws if the position lies outside rssList.
        FullRSS rss = rssList.get(position);
        TrackingUtilities.INSTANCE.trackRssArticle(rss);
    }

    @Override
    protected int getThemeResource() {
        return isDarkTheme() ? R.style.rss_theme_dark : R.style.rss_theme_light;
    }

    public BroadcastReceiver createScreenReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-off broadcasts are received but ignored. Only screen-on tracks the
                // current article again.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    onPageSelected(viewPager.getCurrentItem());
                }
            }
        };
    }

    public void changeTextZoom(int changeZoom) {
        // Only fragments the adapter currently holds are changed. keyAt walks the SparseArray's
        // keys, which need not be contiguous.
        SparseArray<Fragment> items = pagerAdapter.getRegisteredFragments();
        for (int i = 0; i < items.size(); i++) {
            RssDetailFragment item = (RssDetailFragment) items.get(items.keyAt(i));
            if (item != null) {
                item.changeTextZoom(changeZoom);
            }
        }
    }
}
