package com.velrotor.reader.base;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.components.support.RxFragment;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.utils.AppConfig;

import javax.inject.Inject;

/**
 * Base of the app's fragments: an RxLifecycle fragment (bindToLifecycle(), lifecycle()) whose fields
 * come from the app's graphs, the core graph first, then the fragment's injectDependencies().
 */
public abstract class BaseFragment extends RxFragment {
    @Inject
    protected ViewModelFactory viewModelFactory;

    @Inject
    protected AppResources appResources;

    /** The configuration the app ships with. */
    protected AppConfig appConfig;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set from the core graph before injectDependencies(), so it is there even when a subclass
        // injects nothing.
        appResources = CoreComponentWrapper.Companion.getComponent((Application) context.getApplicationContext()).getAppResources();
        appConfig = AppConfig.getInstance();
        // Runs after super.onAttach, so requireActivity() works in injectDependencies().
        injectDependencies();
    }

    /** Fragments inject their own fields here; called when the fragment is attached. */
    public void injectDependencies() {
    }

    public AppResources getAppResources() {
        return appResources;
    }
}
