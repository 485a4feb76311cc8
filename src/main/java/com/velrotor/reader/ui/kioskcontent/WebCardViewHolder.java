/*
 * Holds the card, progress bar and web view of a web card, found once from the root view that the
 * parent holder keeps, so binding code can use the fields directly.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

/**
 * Web card view holder
 */
public class WebCardViewHolder extends ViewHolder {

    public final CardView cardView;
    public final ProgressBar progressBar;
    public final WebView webView;

    /**
     * @param view The View that you want to hold.
     */
    public WebCardViewHolder(View view) {
        super(view);

        cardView = rootView.findViewById(R.id.web_card);
        // The progress bar and web view are looked up inside the card, not the whole root, so both
        // must be children of the web_card view.
        progressBar = cardView.findViewById(R.id.web_card_progress);
        webView = cardView.findViewById(R.id.web_card_webview);
    }

}
