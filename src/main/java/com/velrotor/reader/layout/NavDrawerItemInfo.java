/*
 * Web drawer entry for the info page. Its URL is built either from a privacy-policy template or
 * from the plain info URL. updateCachedFallback can point the fallback at a cached info file in
 * storage and turn on file access, and it runs again after every URL change. Each launch can start
 * a background download that refreshes or deletes that cache file, so the result only affects
 * later updateCachedFallback calls.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class NavDrawerItemInfo extends NavDrawerItemWeb {
    private static final String TAG = NavDrawerItemInfo.class.getSimpleName();

    public NavDrawerItemInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        final VolatileResources volatileResources = Application.getVolatileResources();

        if (volatileResources.getBoolean(R.bool.info_use_privacy_policy)) {
            // The placeholders are replaced with URI-encoded values, e.g. a text "a b" is inserted
            // as "a%20b".
            url = URLHelper.create(Replace.resolve(R.string.privacy_policy_info_url))
                    .replaceString("PRIVACY_POLICY_TEXT", Uri.encode(volatileResources.getString(R.string.privacy_policy_text)))
                    .replaceString("PRIVACY_POLICY_URL", Uri.encode(volatileResources.getString(R.string.privacy_policy_url))).build().toString();
        } else {
            url = volatileResources.getString(R.string.info_url);
        }

        fallbackUrl = volatileResources.getString(R.string.info_fallback_url);
        // Must come after url and fallbackUrl are assigned, because it reads url.
        updateCachedFallback();

        webTitle = volatileResources.getString(R.string.info_page_title);

        setTitle(volatileResources.getString(R.string.nav_drawer_info));

        tracking = "Info";
    }

    /**
     * Runs on a background thread and always fetches from info_url after parameter replacement,
     * even when the entry's url came from the privacy template.
     */
    private void downloadInfoHtml() {
        final String infoUrl = URLHelper.replaceParameters(Application.getVolatileResources().getString(R.string.info_url));
        // URLs that URLHelper does not accept as HTTP are only logged.
        if (URLHelper.isHttpUrl(infoUrl)) {
            final Storage storage = Storage.getInstance();
            final String fileName = Application.getVolatileResources().getString(R.string.info_cache_file);
            L.debug(TAG, "Downloading info view html from url: " + infoUrl);

            Response response = null;
            InputStream inputStream = null;
            try {
                response = URLHelper.fetch(infoUrl);
                inputStream = response.body().byteStream();
                // The response body overwrites the cache file that updateCachedFallback looks for.
                storage.save(inputStream, fileName);
            } catch (HttpException e) {
                // A 404 deletes the cache so a removed page is not kept as a fallback; other HTTP
                // errors leave the existing copy in place.
                if (e.getCode() == 404) {
                    storage.delete(fileName);
                }
            } catch (IOException e) {
                L.error(TAG, e.getMessage(), e);
            } finally {
                // Runs on success and on failure; either value may still be null here.
                Utils.closeQuietly(inputStream);
                Utils.closeQuietly(response);
            }

        } else {
            L.debug(TAG, "Can't download info html from url "+ infoUrl);
        }
    }

    @Override
    public void launchActivity() {
        // The launch happens first, so this launch uses whatever cache already exists.
        super.launchActivity();

        final VolatileResources volatileResources = Application.getVolatileResources();

        if (volatileResources.getBoolean(R.bool.info_download_html)) {

            // AsyncTask.execute moves the network call off the calling thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    downloadInfoHtml();
                }
            });
        }
    }

    /**
     * Keeps the entry enabled only if it was already enabled and either URL holds a value. For
     * URLs with the app prefix, an existing cache file replaces the fallback and re-enables the
     * entry, and file access is turned on whether or not a cache exists.
     */
    protected void updateCachedFallback() {
        enabled = enabled && (ResourcesUtilities.hasValue(url) || ResourcesUtilities.hasValue(fallbackUrl));

        // Throws if url is null, so url must be set before this runs.
        if (url.startsWith(Application.getVolatileResources().getString(R.string.app_url_prefix))) {
            String fallbackFileName = Application.getVolatileResources().getString(R.string.info_cache_file);
            if (Storage.getInstance().exists(fallbackFileName)) {

                File fallbackFile = Storage.getInstance().getFile(fallbackFileName);
                L.debug(TAG, "We have cached info.html, so set it as fallback: " + fallbackFile.getAbsolutePath());
                this.fallbackUrl = "file://" + fallbackFile.getAbsolutePath();

                enabled = true;
            }
            allowFileAccess = true;
            allowFileAccessFromFileUrls = true;
        }
    }

    @Override
    public void setFallbackUrl(String url) {
        // Re-evaluated after the change, so a cached file can override the fallback just passed
        // in.
        super.setFallbackUrl(url);
        updateCachedFallback();
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        updateCachedFallback();
    }
}
