/*
 * Hosts a SettingsFragment under a toolbar with up navigation and custom back animations. A
 * permission request launcher is registered in onCreate; its result, granted or not, is recorded
 * in AppPrefs as requested and passed to the fragment's push messaging setting. The fragment is
 * added on first creation and looked up again after recreation, so the callback always has a
 * fragment to call.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires.
     * It is public so that other code can launch it with a permission name.
     */
    public ActivityResultLauncher<String> activityLauncher;
    SettingsFragment settingsFragment;

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void injectDependencies() {

        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectSettingsActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so that the back_enter and back_exit animations
        // replace the default transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // Any answer, granted or denied, marks the permission as requested before the
                // result is applied to the fragment.
                AppPrefs.Companion.getInstance().setPermissionRequested(true);
                settingsFragment.setPushMessagingEnabled(result);
            }
        });
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = setupToolbar();
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only added on first creation; after recreation the fragment manager restores it, and
        // settingsFragment is taken from there, as the permission callback depends on it being set.
        if (savedInstanceState == null) {
            // Add the settings fragment
            settingsFragment = new SettingsFragment();
            Bundle args = new Bundle();
            // The intent's value is forwarded unchanged under the same key; it is false when the
            // intent lacks the extra.
            boolean autoDeleteDialog = ActivityUtility.getBooleanExtra(getIntent(), savedInstanceState, "extra_open_auto_delete", false);
            args.putBoolean("extra_open_auto_delete", autoDeleteDialog);
            settingsFragment.setArguments(args);
            // Uses the platform fragment manager. The lookup after recreation uses the same
            // manager and container id.
            getFragmentManager().beginTransaction().add(R.id.settings_container, settingsFragment).commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.settings_container);
        }
    }
}
