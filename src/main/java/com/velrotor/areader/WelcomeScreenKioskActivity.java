/*
 * On first creation, shows the onboarding page once in a WebDialogFragment and records in private
 * preferences that it has been shown.
 */
package com.velrotor.areader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.VolatileResources;

import ie.irishtimes.reader.R;

public class WelcomeScreenKioskActivity extends IrishTimesKioskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("reader_preferences", MODE_PRIVATE);
        boolean welcomeScreenShown = settings.getBoolean("welcome_screen_shown", false);
        VolatileResources resources = Application.getVolatileResources();


        if (!welcomeScreenShown) {

            String onboardingUrl = resources.getString(R.string.onboarding_url);

            // An empty or missing URL skips the dialog, but the flag below is still set, so the
            // page will not be offered on a later launch.
            if(!TextUtils.isEmpty(onboardingUrl)){
                DialogFragment onBoardingScreen = WebDialogFragment.newInstance(onboardingUrl);
                onBoardingScreen.show(this.getSupportFragmentManager(), "welcome_screen");
            }


            // Set "welcome_screen_shown" to true
            SharedPreferences.Editor editor = settings.edit();
            // commit writes the flag synchronously before onCreate returns.
            editor.putBoolean("welcome_screen_shown",true);

            // Commit the edits!
            editor.commit();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
