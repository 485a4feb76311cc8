package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.IOException;

import okhttp3.Response;

/**
 * The ad package of the current kiosk's titles (R.string.ad_package_url, with {TITLES} filled), kept
 * in the app's storage as {@link #AD_PACKAGE_FILE} for the ads to be shown from.
 */
public final class AdUtility {
    /**
     * Path inside the app's storage; each download writes to this one path, so only the latest
     * package is kept.
     */
    public static final String AD_PACKAGE_FILE = "ads/ad_package";

    private AdUtility() {
    }

    /** The package's URL for the titles of the current kiosk (and its chosen region). */
    public static String getAdUrl() {
        // The titles fill the {TITLES} placeholder as one comma-joined value. For example, titles
        // A and B give "A,B".
        return URLHelper.create(Application.getVolatileResources().getString(R.string.ad_package_url))
                .replaceString("TITLES", StringHelper.join(UserConfig.getTitles(), ","))
                .build();
    }

    /** Downloads the package at the URL into the storage, replacing the one kept. */
    public static void download(String url) throws IOException {
        // try-with-resources closes the response and its body stream once the save is done, and
        // also when the save throws.
        try (Response response = URLHelper.fetch(url)) {
            Storage.getInstance().save(response.body().byteStream(), AD_PACKAGE_FILE);
        } catch (HttpException e) {
            // HTTP failures reach callers as IOException, keeping the message and cause, so
            // callers handle a single exception type.
            throw new IOException(e.getMessage(), e);
        }
    }
}
