/*
 * Web drawer entry for the help page, with a primary and a fallback URL taken from resources.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class NavDrawerItemHelp extends NavDrawerItemWeb {
    public NavDrawerItemHelp(Context context, AttributeSet attrs) {
        super(context, attrs);

        final VolatileResources volatileResources = Application.getVolatileResources();

        url = volatileResources.getString(R.string.help_url);
        fallbackUrl = volatileResources.getString(R.string.help_fallback_url);

        // Stays enabled only if it was already enabled and the fallback URL holds a value; a
        // missing fallback disables the entry.
        enabled = enabled && ResourcesUtilities.hasValue(fallbackUrl);

        webTitle = volatileResources.getString(R.string.help_page_title);
        // The drawer label and the page title come from separate resources.
        setTitle(volatileResources.getString(R.string.nav_drawer_help));
        tracking = "Help";
    }

    @Override
    public void setUrl(String url) {
        // A null or empty URL is ignored, so the URL from resources is kept.
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }
}
