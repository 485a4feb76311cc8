package com.velrotor.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AppPrefs;

import javax.inject.Inject;

/**
 * Launcher screen: shows the splash image, then lets the flavour decide when to move on to the main
 * activity.
 */
public class SplashScreenActivity extends BaseActivity {
    /** The kiosk, the app's main screen, with its welcome page on a new install. */
    static final String MAIN_ACTIVITY = "com.velrotor.areader.WelcomeScreenKioskActivity";

    @Inject
    AudioRepository audioRepository;

    @Inject
    AppPrefs appPrefs;

    @Inject
    AppResources appResources;

    /** Fills the splash's own fields from the core graph, as the app graph does for this screen. */
    @Override
    public void injectDependencies() {
        // Every @Inject field needs its own call here. A field without one stays null.
        CoreComponent core = CoreComponentWrapper.Companion.getComponent(getApplication());
        SplashScreenActivity_MembersInjector.injectAudioRepository(this, core.getAudioRepository());
        SplashScreenActivity_MembersInjector.injectAppPrefs(this, core.getAppPrefs());
        SplashScreenActivity_MembersInjector.injectAppResources(this, core.getAppResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        // Posted, so it runs after onCreate returns and the splash view is attached, letting the
        // splash be drawn first.
        findViewById(R.id.splash).post(this::onSplashShown);
    }

    /** Looks up the splash views; subclasses add their listeners. */
    protected void initViews() {
    }

    /** Called once the splash is on screen. */
    protected void onSplashShown() {
        startMainActivity();
        // Finished so that Back from the main screen does not return to the splash.
        finish();
    }

    public void startMainActivity() {
        // Started by class name, so this screen needs no compile-time reference to that class.
        startActivity(new Intent().setClassName(this, MAIN_ACTIVITY));
    }

    /** Opens this app's page in the Play Store, or in the browser where no store is installed. */
    public void openAppInGooglePlay(View view) {
        String packageName = getPackageName();
        try {
            // The market: scheme needs a store app. Without one, startActivity throws
            // ActivityNotFoundException and the web address is used instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
