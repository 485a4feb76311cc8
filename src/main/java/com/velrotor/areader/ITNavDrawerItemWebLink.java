/*
 * Opens a navigation drawer web link either in the app through ITWebActivity.openUrl, passing the
 * link's inherited settings, or in another app through openExternally, then records the open with
 * trackOpen in both cases.
 */
package com.velrotor.areader;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.layout.NavDrawerItemWebLink;

public class ITNavDrawerItemWebLink extends NavDrawerItemWebLink {
    public ITNavDrawerItemWebLink(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void launchActivity()
    {
        if ( useInternalBrowser )
        {
            ITWebActivity.openUrl(
                    activity,
                    url,
                    fallbackUrl,
                    title,
                    webViewHandlesLinks,
                    forceUseWebView);
        }
        else
        {
            ITWebActivity.openExternally(activity, url);
        }
        trackOpen();
    }
}
