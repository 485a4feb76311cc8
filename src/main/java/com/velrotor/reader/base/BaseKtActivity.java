package com.velrotor.reader.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import javax.inject.Inject;

/**
 * Base of every screen: an RxLifecycle activity (bindToLifecycle(), lifecycle()) whose fields come
 * from the app's graphs. The core graph fills them first; a screen's injectDependencies() may then
 * fill them again, together with its own fields, from a feature graph.
 */
public abstract class BaseKtActivity extends RxAppCompatActivity {
    /** Set by a feature graph; without one, view models are made by the default factory. */
    @Inject
    protected ViewModelFactory viewModelFactory;

    @Inject
    protected AppResources appResources;

    @Inject
    protected AnalyticsResources analyticsResources;

    @Inject
    protected AppPrefs appPrefs;

    @Inject
    protected AudioPlayerHelper audioPlayerHelper;

    @Inject
    protected AudioRepository audioRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so fragments restored there find the fields set.
        CoreComponent core = CoreComponentWrapper.Companion.getComponent(getApplication());
        // Every field is read from the core graph here, so a screen with an empty
        // injectDependencies still has them all.
        appResources = core.getAppResources();
        analyticsResources = core.analyticsResources();
        appPrefs = core.getAppPrefs();
        audioPlayerHelper = core.getAudioPlayerHelper();
        audioRepository = core.getAudioRepository();
        // Runs after the core fields are set, so a feature graph can replace any of them.
        injectDependencies();
        super.onCreate(savedInstanceState);
    }

    /** Screens inject their own fields here; called from onCreate before the content is set. */
    public void injectDependencies() {
    }

    public AppResources getAppResources() {
        return appResources;
    }

    /** The screen's view model of the given class, kept across configuration changes. */
    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // viewModelFactory is null unless a feature graph set it; the plain provider then builds
        // view models with its default factory.
        ViewModelProvider provider = viewModelFactory != null
                ? new ViewModelProvider(this, viewModelFactory)
                : new ViewModelProvider(this);
        // For a given class this returns the same instance as long as the activity's view model
        // store lives.
        return provider.get(modelClass);
    }
}
