/*
 * Splash screen that either stops on a forced update or waits on consent before moving on. Once
 * the splash is shown, it tracks a screen view. If a forced update applies, it shows an update
 * message and makes the splash image open the store. Otherwise it asks Onetrust whether the
 * consent banner is needed and goes straight to main when it isn't. While resumed it keeps
 * Onetrust's category receiver registered, and continueToMain starts main and finishes the splash.
 */
package com.velrotor.areader;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;

import ie.irishtimes.reader.R;

public class OneTrustSplachScreenActivity extends SplashScreenActivity {
    /**
     * Static, so it is read from the shared context holder once, when the class loads.
     */
    private static AppResources appResources = ContextHolder.Companion.getInstance().appResources;
    private ImageView splashImage;
    private LinearLayout statusLayout;
    private TextView statusText;
    /**
     * Records a tap on the splash image; the force-update path replaces this listener.
     */
    private boolean splashClicked = false;
    /**
     * True between onStop and the next onStart.
     */
    private boolean stopped;
    @Override
    protected void initViews() {
        splashImage = findViewById(R.id.splash);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashClicked = true;
            }
        });
        super.initViews();
    }

    @Override
    protected void onSplashShown() {
        TrackingUtilities.INSTANCE.trackScreenView("Splash");

        if (needsForceUpdate()) {
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppInGooglePlay(null);
                }
            });
            // The status views are only looked up on this path; the Play Store button may be
            // absent from the layout, hence the null check.
            statusLayout = findViewById(R.id.splash_status_layout);
            statusText = findViewById(R.id.splash_status_text);
            statusText.setText(appResources.getString(R.string.please_update_app));
            statusLayout.setVisibility(View.VISIBLE);
            View openPlayStoreButton = findViewById(R.id.splash_open_play_store_button);
            if (openPlayStoreButton != null) {
                openPlayStoreButton.setVisibility(View.VISIBLE);
            }
        } else {
            boolean shouldShowBanner = Onetrust.getInstance(this).shouldShowBanner();
            L.debug("OneTrust", "shouldShowBanner: " + shouldShowBanner);
            if(!shouldShowBanner) {
                // When the banner is needed, the method returns here and the splash stays until
                // continueToMain is called.
                continueToMain();
            }
        }
    }
    private boolean needsForceUpdate() {
        // All three must hold: the force_update flag is on, the device SDK is at least
        // force_update_min_sdk_of_new_app (SDK 30 against a minimum of 28 passes, 26 does not),
        // and the build is not a Kindle one.
        return Application.getVolatileResources().getBoolean(R.bool.force_update) && (Build.VERSION.SDK_INT >= Application.getVolatileResources().getInteger(R.integer.force_update_min_sdk_of_new_app)) && !appResources.getBoolean(R.bool.is_kindle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered in onPause, so category broadcasts are received
        // only while this screen is in front.
        Onetrust.getInstance(this).registerCategoryReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Onetrust.getInstance(this).unregisterReceivers();
    }
    /** Called when the activity is becoming visible to the user. */
    @Override
    public void onStart()
    {
        super.onStart();
        stopped = false;
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        stopped = true;
    }

    /**
     * Finishes the splash after starting main, so Back doesn't return to it. One consent choice
     * fires several consent events that each call this; only the first one starts main.
     */
    public void continueToMain()  {
        // finish() below makes isFinishing true, which turns every later call into a no-op.
        if (isFinishing())
            return;
        super.startMainActivity();
        finish();
    }

}
