// Stand-in for org.chromium.customtabsclient.shared.CustomTabsHelper of the Custom Tabs client sample (source only, in no package registry): attaches the keep-alive service to a Custom Tabs intent.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers for Custom Tabs intents.
 */
public final class CustomTabsHelper {
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    private CustomTabsHelper() {
    }

    /** Asks the browser to keep this app alive (bound to KeepAliveService) while the tab is shown. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getCanonicalName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }
}
