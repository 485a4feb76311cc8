/*
 * Builds and runs the app's settings screen from an XML preference hierarchy stored in the
 * reader_preferences shared file. onCreate inflates the hierarchy and then runs a series of setup
 * methods. They remove categories that the build's resource flags or the device don't support,
 * fill in summaries, and attach change and click listeners. The fragment also listens for every
 * write to that file, so a change from a checkbox or from code triggers side effects such as
 * scheduling background downloads, registering for push messages or starting an auto-delete pass.
 * The storage location list is rebuilt from the mounted volumes at startup and on each media mount
 * or unmount broadcast. Changing it moves all files on a background task before the new location
 * is saved.
 */
package com.velrotor.reader.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AutoDelete;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.RenameAndMoveFiles;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.AutoDeleteListPreference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a shared preference listener in onCreate and unregistered in onDestroy.
 * onSharedPreferenceChanged therefore runs for any key written to reader_preferences while the
 * fragment exists, including writes made by this class itself.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * The same reader_preferences file the PreferenceManager is pointed at in onCreate. Checkbox
     * and list values that the framework persists are therefore the ones read and written here.
     */
    private SharedPreferences preferences;
    /**
     * Resource accessor fetched once in onCreate and used by the methods and listeners that run
     * after it.
     */
    private VolatileResources resources;
    /**
     * Kept so that onDestroy can unregister the same instance from the application context it was
     * registered on.
     */
    private ExternalStorageBroadcastReceiver storageReceiver;
    /**
     * Assigned in setupMobileNetworkPreferences. updateMobileDownload keeps this box and
     * downloadOnMobilePreference set opposite to each other.
     */
    CheckBoxPreference mobileDialogPreference;
    /**
     * Paired with mobileDialogPreference; both boxes and their stored keys are written together in
     * updateMobileDownload.
     */
    CheckBoxPreference downloadOnMobilePreference;

    /**
     * Registered on the application context for media mounted and unmounted broadcasts with the
     * file scheme. The storage list is rebuilt when a card is inserted or removed while the screen
     * is open.
     */
    public class ExternalStorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            L.debug(TAG, "ExternalStorageBroadcastReceiver got action " + intent.getAction());
            // user has either inserted or removed the sd card.
            setupStorageLocation();
        }
    }

    /**
     * Shows the readable entry of the chosen value as the summary. The caller must pass a
     * ListPreference, or the cast throws. A null preference, such as a key with no matching
     * preference on screen, is ignored.
     */
    public void updateSummary(Preference preference) {
        if (preference == null) {
            return;
        }
        // Set summary to be selected entry
        ListPreference listPreference = (ListPreference) preference;
        // getEntry is null when the stored value matches none of the entry values, and then the
        // summary is cleared.
        CharSequence entry = listPreference.getEntry();
        preference.setSummary(entry);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = Application.getVolatileResources();

        // Must come before addPreferencesFromResource, so the inflated preferences load and
        // persist their values in reader_preferences rather than in the default shared file.
        getPreferenceManager().setSharedPreferencesName("reader_preferences");

        preferences = getActivity().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        // Registered before the setup methods run, so writes they make, such as the mobile network
        // flags or the push messaging state, already reach onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Every setup call below looks preferences up by key, so they all need the hierarchy
        // inflated first.
        addPreferencesFromResource(R.xml.preferences);
        // Some setup steps remove whole categories from the root screen. Later lookups of keys
        // inside those categories then return null, which the null checks in those methods handle.
        setupMobileNetworkPreferences();
        setupAutoDownloadPreference();
        // Also called again by the storage receiver and after a successful file move, so it must
        // stay correct when run repeatedly.
        setupStorageLocation();
        hideAutoDeleteIfUnsupported();
        setupTracking();
        setupSignOut();
        setupOpenSourceLicenses();
        setupPrivacyPolicy();
        setupAppSummary();

        // Mount and unmount broadcasts carry a file URI, so without the file data scheme this
        // filter would match none of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");

        storageReceiver = new ExternalStorageBroadcastReceiver();

        // Registered on the application context, not the activity, and paired with the unregister
        // call in onDestroy.
        Application.getAppContext().registerReceiver(storageReceiver, intentFilter);

        // getArguments must return a bundle here. When the caller sets this flag, the auto-delete
        // dialog opens at once. The cast and call rely on hideAutoDeleteIfUnsupported having left
        // auto_delete in place.
        if (getArguments().getBoolean("extra_open_auto_delete", false)) {
            ((AutoDeleteListPreference)findPreference("auto_delete")).openDialog();
        }

    }

    @Override
    public void onDestroy() {
        // Both registrations from onCreate are undone before the superclass runs its teardown, so
        // no callback reaches a destroyed fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        Application.getAppContext().unregisterReceiver(storageReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Push messaging is set up on every resume, not only in onCreate. Returning from the
        // system notification settings therefore re-reads whether notifications are allowed and
        // updates the checkbox.
        setupPushMessagingPreference();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Set summary to be the user-description for the selected value
        Preference connectionPref = findPreference(key);
        // Any list preference change, including storage_location and auto_delete, refreshes its
        // summary before the key-specific handling below.
        if (connectionPref instanceof ListPreference) {
            updateSummary(connectionPref);
        }
        if (key.equals("com.velrotor.reader.google_cloud_messaging_enabled")) {
            // Falls back to the push_messaging_default flag when the key has not been written yet.
            boolean enable = sharedPreferences.getBoolean(key, Application.getVolatileResources().getBoolean(R.bool.push_messaging_default));
            if (enable) {
                CloudMessagingUtilities.register();
            } else {
                CloudMessagingUtilities.unregister();
            }
        } else if (key.equals("com.velrotor.reader.use_auto_download")) {
            boolean autoDownloadIsEnabled = sharedPreferences.getBoolean(key, false);
            // Acts only while the fragment is attached. With no activity, the new value stays
            // stored but no job is scheduled or cancelled.
            Activity activity = getActivity();
            if (activity != null) {
                if (autoDownloadIsEnabled) {
                    // Auto-download requires mobile downloads to be allowed.
                    // download_on_mobile_network defaults to true here, matching the value written
                    // for devices without a mobile network.
                    if (preferences.getBoolean("download_on_mobile_network", true)) {
                        DownloadJobService.Companion.schedule(activity);
                    } else {
                        CheckBoxPreference autoDownload = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
                        // setChecked writes false back to the same key. That re-enters this method
                        // on the cancel branch, so the job is cancelled there.
                        autoDownload.setChecked(false);
                        String message = resources.getFormattedString(R.string.auto_download_requires_mobile_network, resources.getString(R.string.download_on_mobile_network_title), resources.getString(R.string.auto_download_title));
                        new AlertDialog.Builder(activity).setMessage(message).setTitle(R.string.dialog_title).setNeutralButton(R.string.ok, null).setCancelable(true).show();
                    }
                } else {
                    DownloadJobService.Companion.cancel(activity);
                }
            }
        } else if (key.equals("auto_delete")) {
            // When the stored value is "0", every full catalog is marked not deletable. Any other
            // value starts an AutoDelete run if the build flag enables it.
            if (sharedPreferences.getString("auto_delete", Application.getVolatileResources().getString(R.string.auto_delete_default)).equals("0")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Locks on the AutoDelete class object, so this pass cannot interleave
                        // with other code that synchronizes on the same object.
                        synchronized (AutoDelete.class) {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                            // Builds a raw where clause that matches catalogs whose partialcontent
                            // column equals the enum name, giving partialcontent = 'Full'.
                            String filter = "partialcontent" + " = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
                            List<Catalog> catalogs = databaseHelper.findCatalogs(null, null, filter);
                            // Iterates over a copy of the returned list. Only catalogs that are
                            // still deletable are rewritten, so a repeated run saves nothing new.
                            for (Catalog catalog : new ArrayList<>(catalogs)) {
                                if (catalog.isDeletable()) {
                                    catalog.setDeletable(false);
                                    databaseHelper.saveCatalog(catalog);
                                }
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The build flag gates the background pass, which runs on a plain new thread
                // rather than the executor used above.
                if (getResources().getBoolean(R.bool.use_auto_delete)) {
                    new Thread(new AutoDelete()).start();
                }
            }
        }
    }

    /**
     * Sets the checkbox, stores the value under the separate google_push_messaging key that
     * setupPushMessagingPreference reads as the user's wish, and registers or unregisters.
     * setChecked also persists the checkbox key, which reaches onSharedPreferenceChanged and
     * registers or unregisters there too.
     */
    public void setPushMessagingEnabled(boolean enabled) {
        CheckBoxPreference pushMessaging = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
        pushMessaging.setChecked(enabled);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.velrotor.reader.google_push_messaging", enabled);
        editor.apply();
        if (enabled) {
            CloudMessagingUtilities.register();
        } else {
            CloudMessagingUtilities.unregister();
        }
    }

    /**
     * Returns the storage name and, when the free size is known, a second line such as "1.5 GB"
     * plus the free_space string in smaller gray text. For example, 1610612736 bytes divided by
     * 1024 three times gives 1.5. A negative size yields only the name.
     */
    private SpannableString formatStorageSummary(String storage, long freeSizeInBytes) {
        if (freeSizeInBytes >= 0) {
            DecimalFormat df = new DecimalFormat();
            // Minimum and maximum are both one fractional digit, so exactly 2 GB is shown as 2.0.
            df.setMinimumFractionDigits(1);
            df.setMaximumFractionDigits(1);

            String free = "\n" + df.format((double)(freeSizeInBytes) / 1024 / 1024 / 1024) + " GB " + resources.getString(R.string.free_space);
            SpannableString summary = new SpannableString(storage + free);
            // Both spans start at storage.length(), so only the appended free-space line is shrunk
            // to 80 percent and grayed, and the name keeps its normal style.
            summary.setSpan(new RelativeSizeSpan(0.8f), storage.length(), summary.length(), 0);
            summary.setSpan(new ForegroundColorSpan(Color.GRAY), storage.length(), summary.length(), 0);
            return summary;
        } else {
            return new SpannableString(storage);
        }
    }

    /**
     * True when the system reports a mobile network whose state is anything but UNKNOWN. Connected
     * and disconnected both count, so a phone on wifi still shows the network category.
     */
    private boolean hasMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.getState() != NetworkInfo.State.UNKNOWN;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only, shared or removed volumes are treated as unavailable.
     */
    private boolean isStorageMounted(File directory) {
        String state = Environment.getStorageState(directory);
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Applies a choice of whether downloads may use mobile data. The choice is accepted if it
     * allows mobile downloads, if the build has no auto-download feature, or if auto-download is
     * off. It is refused when the user tries to forbid mobile downloads while auto-download is on;
     * then the boxes are forced back, a dialog explains why, and nothing is written.
     */
    private void updateMobileDownload(boolean downloadOnMobileNetwork) {
        boolean autoDownloadOn = ReaderPreferenceUtilities.getBoolean("com.velrotor.reader.use_auto_download", Application.getVolatileResources().getBoolean(R.bool.auto_download_default));
        // Example: the feature is built in and enabled, and the user forbids mobile downloads, so
        // the argument is false. All three conditions are false and the else branch runs.
        if ((downloadOnMobileNetwork) || !resources.getBoolean(R.bool.use_auto_download) || (resources.getBoolean(R.bool.use_auto_download) && !autoDownloadOn)) {
            // The change listeners return false, which stops the framework from persisting the
            // value, so both keys are written here by hand and kept opposite.
            mobileDialogPreference.setChecked(!downloadOnMobileNetwork);
            downloadOnMobilePreference.setChecked(downloadOnMobileNetwork);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("see_mobile_network_dialog", !downloadOnMobileNetwork);
            editor.putBoolean("download_on_mobile_network", downloadOnMobileNetwork);
            editor.apply();
        } else {
            // Only the checkboxes are reset here; the stored keys keep their previous values.
            mobileDialogPreference.setChecked(false);
            downloadOnMobilePreference.setChecked(true);
            String message = resources.getFormattedString(R.string.auto_download_mobile_network_info, resources.getString(R.string.auto_download_title), resources.getString(R.string.download_on_mobile_network_title));
            Activity activity = getActivity();
            new AlertDialog.Builder(activity).setMessage(message).setTitle(R.string.dialog_title).setNeutralButton(R.string.ok, null).setCancelable(true).show();
        }
    }

    /**
     * Picks the value the list shows from the stored setting and the volumes currently offered. A
     * stored SD_CARD falls back to EXTERNAL, and then to INTERNAL, when the card is no longer
     * listed, and the fallback is written back. A stored EXTERNAL is kept only while it is
     * offered.
     */
    private void restoreStorageLocation(ListPreference storageLocation, List<CharSequence> entryValues) {

        // The EXTERNAL default applies when no location has been stored yet.
        String storageSetting = ReaderPreferenceUtilities.getString("storage_location", "EXTERNAL");

        if ("SD_CARD".equals(storageSetting)) {
            if (entryValues.contains(storageSetting)) {
                storageLocation.setValue("SD_CARD");
                storageLocation.setSummary(resources.getString(R.string.sd_card));
            } else {
                if (entryValues.contains("EXTERNAL")) {
                    ReaderPreferenceUtilities.putString("storage_location", "EXTERNAL");
                    storageLocation.setValue("EXTERNAL");
                    storageLocation.setSummary(resources.getString(R.string.device_storage));
                } else {
                    ReaderPreferenceUtilities.putString("storage_location", "INTERNAL");
                    storageLocation.setValue("INTERNAL");
                    storageLocation.setSummary(resources.getString(R.string.device_storage));
                }
            }
        } else if ("EXTERNAL".equals(storageSetting) && entryValues.contains(storageSetting)) {
            storageLocation.setValue("EXTERNAL");
            storageLocation.setSummary(resources.getString(R.string.device_storage));
        } else {
            // Reached for a stored INTERNAL, an unknown value, or a stored EXTERNAL whose volume
            // is not offered; each case is rewritten as INTERNAL.
            ReaderPreferenceUtilities.putString("storage_location", "INTERNAL");
            storageLocation.setValue("INTERNAL");
            storageLocation.setSummary(resources.getString(R.string.device_storage));
        }
    }

    /**
     * Opens the version screen when the app summary row is tapped, and also sets the static
     * L.debugEnabled flag to true. Exits early if the XML has no app_summary row.
     */
    private void setupAppSummary() {
        Preference appSummary = findPreference("app_summary");
        if (appSummary == null) {
            return;
        }

        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final Intent intent = new Intent();
                intent.setClass(preference.getContext(), VersionActivity.class);
                startActivity(intent);
                L.debugEnabled = true;
                // Returning false lets any default handling declared for the preference run as
                // well.
                return false;
            }
        };

        setClickListener("app_summary", clickListener);
    }

    /**
     * Removes the auto_delete list from storage_group when the use_auto_delete flag is off. Does
     * nothing if either preference is missing from the XML.
     */
    private void hideAutoDeleteIfUnsupported() {
        ListPreference preference = (ListPreference) findPreference("auto_delete");
        PreferenceGroup storageCategory = (PreferenceGroup) findPreference("storage_group");
        if (preference != null && null != storageCategory) {
            if (!Application.getVolatileResources().getBoolean(R.bool.use_auto_delete)) {
                storageCategory.removePreference(preference);
            }
        }
    }

    /**
     * When the build supports auto-download, sets the checkbox summary and its checked state from
     * the stored value, or from auto_download_default if none is stored. Otherwise the whole
     * category is removed from the root screen.
     */
    private void setupAutoDownloadPreference() {
        PreferenceCategory autoDownloadPreferenceCategory = (PreferenceCategory) findPreference("use_auto_download_category");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
        if ((autoDownloadPreferenceCategory == null) || (preferenceScreen == null)) {
            return;
        }
        if (Application.getVolatileResources().getBoolean(R.bool.use_auto_download)) {
            CheckBoxPreference autoDownloadIsEnabled = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
            boolean autoDownloadDefault = Application.getVolatileResources().getBoolean(R.bool.auto_download_default);
            autoDownloadIsEnabled.setSummary(ResourcesUtilities.getString(R.string.auto_download_summary));
            autoDownloadIsEnabled.setChecked(preferences.getBoolean("com.velrotor.reader.use_auto_download", autoDownloadDefault));
        } else {
            preferenceScreen.removePreference(autoDownloadPreferenceCategory);
        }
    }

    /**
     * Runs on every resume. The category is removed when the build hides push messaging or the
     * has_google_play_services flag is false. Otherwise the checkbox follows the system
     * notification setting on Android N and later, and a change listener only allows enabling when
     * that permission is granted.
     */
    private void setupPushMessagingPreference() {
        PreferenceCategory pushMessagingPreferenceCategory = (PreferenceCategory) findPreference("com.velrotor.reader.google_push_messaging");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
        if ((pushMessagingPreferenceCategory == null) || (preferenceScreen == null)) {
            // Should not happen
            return;
        }
        boolean hideCategory = Application.getVolatileResources().getBoolean(R.bool.hide_push_messaging);
        boolean noGooglePlayServices = !Application.getVolatileResources().getBoolean(R.bool.has_google_play_services);
        if (hideCategory || noGooglePlayServices) {
            // On a later resume the category is already gone, so findPreference returns null and
            // the method exits at the check above.
            preferenceScreen.removePreference(pushMessagingPreferenceCategory);
        } else {
            boolean pushMessagingDefault = resources.getBoolean(R.bool.push_messaging_default);
            boolean wantPushMessaging = preferences.getBoolean("com.velrotor.reader.google_push_messaging", pushMessagingDefault);
            // Before Android N, the stored wish is used as is.
            boolean systemPermissionGiven = wantPushMessaging;

            NotificationManager mNotificationManager = ContextHolder.Companion.getInstance().component.notificationManager();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && mNotificationManager != null) {
                // From N on, the system setting decides. If notifications are off in system
                // settings, the checkbox is unchecked even when the stored wish was true.
                systemPermissionGiven = mNotificationManager.areNotificationsEnabled();
            }

            CheckBoxPreference pushMessagingIsEnabled = (CheckBoxPreference)findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
            pushMessagingIsEnabled.setSummary(ResourcesUtilities.getText(R.string.push_messaging_summary));
            // Writes both keys and registers or unregisters for cloud messages on every resume.
            setPushMessagingEnabled(systemPermissionGiven);
            pushMessagingIsEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean settingsWantNotification = (Boolean) newValue;

                    boolean defaultPermission = resources.getBoolean(R.bool.push_messaging_default);
                    boolean appNotification = preferences.getBoolean("com.velrotor.reader.google_push_messaging", defaultPermission);
                    // Assumed granted where the system cannot be asked.
                    boolean systemPermissionGiven = true;

                    NotificationManager mNotificationManager = ContextHolder.Companion.getInstance().component.notificationManager();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && mNotificationManager != null) {
                        systemPermissionGiven = mNotificationManager.areNotificationsEnabled();
                    }

                    // Only turning notifications on needs the permission check; turning them off
                    // always goes straight to setPushMessagingEnabled(false).
                    boolean systemPermissionNeeded = settingsWantNotification && !systemPermissionGiven;
                    if (systemPermissionNeeded) {
                        String message = resources.getString(R.string.enable_notifications_message);
                        // On Android 13 and later, the POST_NOTIFICATIONS runtime permission is
                        // requested through the launcher of the host activity. This requires the
                        // fragment to be attached to a SettingsActivity.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && mNotificationManager != null) {
                            ((SettingsActivity)getActivity()).activityLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } else {
                            if (getActivity() != null) {
                                // Older versions have no runtime notification permission to
                                // request, so the user gets a dialog whose OK button opens the
                                // app's notification settings.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                final Intent i = new Intent();
                                                // From O on, the documented package extra is used.
                                                // Earlier versions get the app_package and app_uid
                                                // extras instead.
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                                } else {
                                                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                    i.putExtra("app_package", getActivity().getPackageName());
                                                    i.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                                                }
                                                // When the user comes back, onResume re-reads the
                                                // permission and updates the checkbox.
                                                getActivity().startActivity(i);

                                                break;

                                            default:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.dialog_title);
                                builder.setMessage(message).setPositiveButton(R.string.ok, dialogClickListener)
                                        .setNegativeButton(R.string.cancel, dialogClickListener).create().show();
                            }
                        }
                        // Returning false leaves the checkbox unchanged. onResume sets it later,
                        // once the permission state has been read again.
                        return false;
                    }

                    // setPushMessagingEnabled already sets the checkbox, and returning true lets
                    // the framework store the same value.
                    setPushMessagingEnabled(settingsWantNotification);
                    return true;
                }
            });
        }
    }

    /**
     * On devices with a mobile network, the two linked checkboxes are wired up from the stored
     * download_on_mobile_network value, which defaults to false. Otherwise mobile downloads are
     * stored as allowed with no warning dialog, and the network category is removed because there
     * is nothing to choose.
     */
    private void setupMobileNetworkPreferences() {
        mobileDialogPreference = (CheckBoxPreference) findPreference("see_mobile_network_dialog");
        downloadOnMobilePreference = (CheckBoxPreference) findPreference("download_on_mobile_network");
        if (hasMobileNetwork()) {
            boolean downloadOnMobileNetwork = preferences.getBoolean("download_on_mobile_network", false);
            setupMobileDownloadListeners(downloadOnMobileNetwork);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("see_mobile_network_dialog", false);
            // Storing true keeps the auto-download check in onSharedPreferenceChanged passing on
            // devices without mobile data.
            editor.putBoolean("download_on_mobile_network", true);
            editor.apply();

            // Remove category from preferences
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
            PreferenceCategory networkCategory = (PreferenceCategory) findPreference("network_category");
            // Both lookups must succeed here, because the removal has no null check.
            preferenceScreen.removePreference(networkCategory);
        }
    }

    /**
     * Rebuilds the storage choices from the Storage directories. Index 1 is offered as the SD card
     * and index 0 as device storage, each only if it exists and is mounted, with its free space in
     * the label. Then the selection is restored, and the list is disabled while a download runs.
     */
    private void setupStorageLocation() {
        final ListPreference storageLocation = (ListPreference) findPreference("storage_location");

        // Returns early when the XML has no storage_location preference.
        if (null == storageLocation) {
            return;
        }

        // A new listener is attached on every rebuild and replaces the previous one.
        storageLocation.setOnPreferenceChangeListener(new StorageChangedListener());

        File storageDirectories[] = Storage.getInstance().getStorageDirectories();
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> entryValues = new ArrayList<>();

        // The SD card is added first, so when both are present the list shows it above device
        // storage.
        if (storageDirectories.length > 1) {
            if ((storageDirectories[1] != null) && (storageDirectories[1].exists()) && isStorageMounted(storageDirectories[1])) {
                StatFs sdcard = new StatFs(storageDirectories[1].getAbsolutePath());
                long freeSizeInBytes = Storage.getAvailableBytes(sdcard);
                entries.add(formatStorageSummary(Application.getVolatileResources().getString(R.string.sd_card), freeSizeInBytes));
                entryValues.add("SD_CARD");
            }
        }

        if (storageDirectories.length > 0) {
            // For index 0, the primary external storage state is checked rather than the state of
            // that directory.
            if ((storageDirectories[0] != null) && (storageDirectories[0].exists()) &&
                (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                StatFs internal = new StatFs(storageDirectories[0].getAbsolutePath());
                long freeSizeInBytes = Storage.getAvailableBytes(internal);
                entries.add(formatStorageSummary(Application.getVolatileResources().getString(R.string.device_storage), freeSizeInBytes));
                entryValues.add("EXTERNAL");
            }
        }

        // Entries and values are built in step, so position i of each array describes the same
        // volume. With no mounted volume, both arrays are empty.
        storageLocation.setEntries(entries.toArray(new SpannableString[0]));
        storageLocation.setEntryValues(entryValues.toArray(new CharSequence[0]));

        // Restoring after the arrays are set lets restoreStorageLocation check the stored value
        // against the volumes actually offered.
        restoreStorageLocation(storageLocation, entryValues);
        DownloadManager downloadManager = new DownloadManager();
        // The list is disabled while isDownloading reports true and enabled otherwise. This is
        // checked again on every rebuild, including after a move.
        if (downloadManager.isDownloading()) {
            storageLocation.setEnabled(false);
        } else {
            storageLocation.setEnabled(true);
        }

    }

    private void setupTracking() {
        boolean useAnalytics = Application.getVolatileResources().getBoolean(R.bool.use_analytics);
        boolean useAppsFlyer = Application.getVolatileResources().getBoolean(R.bool.use_apps_flyer);

        PreferenceCategory trackingCategory = (PreferenceCategory) findPreference("tracking_category");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
        if (trackingCategory == null || preferenceScreen == null) {
            // Should not happen
            return;
        } else {
            // The tracking opt-out is shown only when analytics or AppsFlyer is configured. If
            // neither is in use, there is nothing to opt out of and the whole category is removed.
            boolean removeCategory = !useAnalytics && !useAppsFlyer;
            if (removeCategory) {
                preferenceScreen.removePreference(trackingCategory);
            } else {
                // The checkbox reflects the tracking flag held by AppPrefs rather than its own
                // stored key, so its checked state is set explicitly here.
                final AppPrefs appPrefs = AppPrefs.Companion.getInstance();
                CheckBoxPreference useAnalyticsPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.google_analytics_enabled");
                useAnalyticsPreference.setChecked(appPrefs.isTrackingEnabled());
                useAnalyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean enabled = (Boolean)newValue;
                        // The choice is saved to AppPrefs before the trackers change. Returning
                        // true also stores the checkbox's own key.
                        appPrefs.setTrackingEnabled(enabled);

                        // Turning tracking off first tells each tracker to stop and then disables
                        // tracking as a whole. Turning it on initialises tracking with the
                        // application context, which needs the fragment to be attached.
                        if (!enabled) {
                            for (AbstractTracker t : TrackingUtilities.INSTANCE.getTrackers()) {
                                t.enableTracking(false);
                            }
                            TrackingUtilities.INSTANCE.disableTracking();
                        } else {
                            TrackingUtilities.INSTANCE.initTracking(getActivity().getApplicationContext());
                        }

                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows the licenses dialog under a fixed tag. An earlier dialog with that tag is removed in
     * the same transaction, so repeated taps do not stack dialogs. The transaction goes on the
     * back stack, so Back closes the dialog.
     */
    private void setupOpenSourceLicenses() {
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment prev = fragmentManager.findFragmentByTag("dialog_licenses");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                final OpenSourceLicensesDialog dialog = new OpenSourceLicensesDialog();
                dialog.show(ft, "dialog_licenses");
                return false;
            }
        };
        setClickListener("open_source_licenses", clickListener);
    }

    /**
     * When the privacy_policy_url string is empty, the privacy row is removed from the application
     * category. The click listener is attached in both cases; after removal, setClickListener
     * finds no preference and does nothing.
     */
    private void setupPrivacyPolicy() {
        if (TextUtils.isEmpty(Application.getVolatileResources().getString(R.string.privacy_policy_url))) {
            PreferenceGroup applicationCategory = (PreferenceGroup) findPreference("com.velrotor.reader.app");
            Preference privacyPolicy = findPreference("privacy_policy");
            if ((privacyPolicy != null) && (applicationCategory != null)) {
                applicationCategory.removePreference(privacyPolicy);
            }
        }

        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Opens the configured URL in the app's WebActivity with the configured title, and
                // returns true to mark the click as handled.
                WebActivity.start(getActivity(), Application.getVolatileResources().getString(R.string.privacy_policy_url), Application.getVolatileResources().getString(R.string.privacy_policy_title));
                return true;
            }
        };

        setClickListener("privacy_policy", clickListener);
    }

    /**
     * For a logged-in user, the sign-out row shows the first available of name, email or user id,
     * or an empty summary if none is set, and signs out when tapped. For anyone else the row is
     * removed from the application category.
     */
    private void setupSignOut() {
        Preference signOut = findPreference("sign_out");
        if (signOut == null) {
            return;
        }

        if (User.isLoggedIn()) {
            String preferenceSummary = "";
            if (User.getName() != null) {
                preferenceSummary = User.getName();
            } else if (User.getEmail() != null) {
                preferenceSummary =  User.getEmail();
            } else if (User.getUserId() != null) {
                preferenceSummary = User.getUserId();
            }

            signOut.setSummary(preferenceSummary);
            setClickListener("sign_out", new SignOutOnPreferenceClickListener());
            // This return skips the removal below.
            return;
        }

        // Remove sign out button
        PreferenceCategory applicationCategory = (PreferenceCategory) findPreference("com.velrotor.reader.app");
        if (applicationCategory != null) {
            applicationCategory.removePreference(signOut);
        }
    }

    /**
     * Attaches a click listener by key. Keys that the XML lacks, or that an earlier setup step
     * removed, are skipped without error.
     */
    @SuppressWarnings("ConstantConditions")
    private void setClickListener(String key, Preference.OnPreferenceClickListener listener) {
        Preference p = findPreference(key);
        if (p == null) {
            return;
        }

        p.setOnPreferenceClickListener(listener);
    }

    /**
     * Applies the stored choice once, then routes every checkbox change through
     * updateMobileDownload. The dialog checkbox means the opposite of allowing mobile downloads,
     * so its value is inverted. Both listeners return false so the framework stores nothing
     * itself; updateMobileDownload either writes both keys or refuses the change.
     */
    private void setupMobileDownloadListeners(boolean downloadOnMobileNetwork) {
        updateMobileDownload(downloadOnMobileNetwork);

        mobileDialogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                updateMobileDownload(!value);
                return false;
            }
        });

        downloadOnMobilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                updateMobileDownload(value);
                return false;
            }
        });
    }
    /**
     * Moves every file from the old location's base directory to the new one on a background task
     * before the setting is saved. It always returns false, so the framework never stores the
     * value. The preference is updated only in onPostExecute, and only after a successful move.
     */
    private class StorageChangedListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            final String newLocation = (String) newValue;
            // Reads the old location with the same EXTERNAL default that restoreStorageLocation
            // uses.
            final String oldLocation = preferences.getString("storage_location", "EXTERNAL");

            if (newLocation.equals(oldLocation)) {
                // Choosing the current location does nothing.
                return false;
            }
            if (!newLocation.equals(oldLocation)) {
                final Activity activity = getActivity();
                // With no attached activity there is nothing to show a dialog on, so the change is
                // dropped.
                if (activity != null) {
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(Application.getVolatileResources().getString(R.string.moving_files));
                    progressDialog.setCancelable(false);
                    // A determinate horizontal bar; its maximum and progress come from the move
                    // broadcasts.
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();

                    // Receives progress broadcasts and updates the bar. For example, 30 moved of
                    // 120 total sets the maximum to 120 and the progress to 30. The long extras
                    // are narrowed to int.
                    final BroadcastReceiver movedReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("com.velrotor.reader.file.moved.action")) {
                                // Missing extras read as 0, which leaves the bar empty.
                                int currentFiles = (int) intent.getLongExtra("com.velrotor.areader.moved_files", 0);
                                int nbrOfFiles = (int) intent.getLongExtra("com.velrotor.areader.total_files", 0);

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.setMax(nbrOfFiles);
                                    progressDialog.setProgress(currentFiles);
                                }
                            }
                        }
                    };

                    // Registered with the local broadcast manager, so only broadcasts sent inside
                    // this app's process reach it. It is unregistered in onPostExecute.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(movedReceiver, new IntentFilter("com.velrotor.reader.file.moved.action"));

                    // Keep the CPU awake while the files are moved
                    PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    // The wake lock expires after 60 minutes even if onPostExecute never runs. A
                    // move that takes longer continues without it.
                    wakeLock.acquire(TimeUnit.MINUTES.toMillis(60));
                    // Keeps the screen on for the length of the move; the flag is cleared in
                    // onPostExecute whatever the result.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    new AsyncTask<Void, Void, Boolean>() {
                        String errorMessage = null;
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Base directories are resolved on the worker thread. If either is
                            // null, the move fails with no error message, and the generic toast is
                            // shown.
                            File baseOldLocation = Storage.forLocation(oldLocation).getBaseDirectory(null);
                            File baseNewLocation = Storage.forLocation(newLocation).getBaseDirectory(null);

                            boolean result;
                            if ((baseOldLocation != null) && (baseNewLocation != null)) {
                                try {
                                    // An IOException stops the move, and its message is kept for
                                    // the error dialog.
                                    new RenameAndMoveFiles().moveFiles(baseOldLocation, baseNewLocation);
                                } catch (IOException e) {
                                    result = false;
                                    errorMessage = e.getMessage();
                                    return result;
                                }

                                result = true;
                            } else {
                                result = false;
                            }
                            return result;
                        }

                        protected void onPostExecute(Boolean isSuccess) {
                            // Runs on the main thread. It unregisters the progress receiver and
                            // closes the dialog, then either saves and shows the new location or
                            // reports the failure.
                            LocalBroadcastManager.getInstance(activity).unregisterReceiver(movedReceiver);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (isSuccess) {
                                // The setting is saved only after every file has moved, so a
                                // failed move leaves the old location in effect.
                                ReaderPreferenceUtilities.putString("storage_location", newLocation);
                                if ("SD_CARD".equals(newLocation)) {
                                    ((ListPreference) preference).setValue("SD_CARD");
                                    preference.setSummary(resources.getString(R.string.sd_card));
                                } else if ("EXTERNAL".equals(newLocation)) {
                                    ((ListPreference) preference).setValue("EXTERNAL");
                                    preference.setSummary(resources.getString(R.string.device_storage));
                                } else {
                                    ((ListPreference) preference).setValue("INTERNAL");
                                    preference.setSummary(resources.getString(R.string.device_storage));
                                }

                                // Rebuilds the list so the free space figures reflect the moved
                                // files.
                                setupStorageLocation();
                            }
                            if (!isSuccess && (activity != null)) {
                                if (errorMessage != null) {
                                    new AlertDialog.Builder(activity).setMessage(errorMessage).setTitle(R.string.dialog_title).setNeutralButton(R.string.ok, null).setCancelable(true).show();
                                } else {
                                    final String message = ResourcesUtilities.getString(R.string.moving_files_failed);
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Released only if still held, since the 60 minute timeout may already
                            // have released it.
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            return false;
        }
    }

    /**
     * Passes sign-out to the host activity when it is a SettingsActivity. In any other host, the
     * tap is consumed and nothing happens.
     */
    private class SignOutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Activity activity = getActivity();
            if ((activity != null) && (activity instanceof SettingsActivity)) {
                SettingsActivity sa = (SettingsActivity) activity;
                sa.signOut();
            }

            return true;
        }

    }

}
