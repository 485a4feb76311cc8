/*
 * Opens the crosswords page in the web activity, full screen and with the toolbar hidden, passing
 * the two file-access flags to it as extras. launch does not start the activity when canLoadUrl
 * refuses both the resolved link and the fallback; it shows a no-network toast instead.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;

/**
 * The crosswords web app: the in-app browser full screen, without the toolbar, with the file
 * access the crosswords page asks for.
 */
public class CrosswordsWebActivity extends WebActivity {

    public static void launch(Activity activity, String url, String fallbackUrl, String title,
                              boolean allowFileAccess, boolean allowFileAccessFromFileUrls) {
        String resolvedLink = URLHelper.resolveUrl(url);
        // The screen still opens if only the fallback can be loaded.
        if (!canLoadUrl(resolvedLink) && !canLoadUrl(fallbackUrl)) {
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = createIntent(activity, CrosswordsWebActivity.class, resolvedLink, fallbackUrl, title, true)
                .putExtra(EXTRA_ALLOW_FILE_ACCESS, allowFileAccess)
                .putExtra(EXTRA_ALLOW_FILE_ACCESS_FROM_FILE_URLS, allowFileAccessFromFileUrls);
        activity.startActivity(intent);
        // Passing 0 for both animations turns off the transition into the new screen.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that the layout holding the toolbar exists before it is
        // looked up.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }
}
