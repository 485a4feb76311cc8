/*
 * Shows a web page in a full-screen translucent dialog with a close button in the toolbar.
 * newInstance stores the URL in the arguments, onCreate reads it back, and onCreateView loads it
 * with JavaScript on. Each time a page starts loading, the current consent script from the
 * Onetrust instance is run in it.
 */
package com.velrotor.areader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.velrotor.reader.BaseActivity;

import ie.irishtimes.reader.R;

public class WebDialogFragment extends DialogFragment {


    private String url;

    /**
     * The URL goes into the arguments bundle so the fragment framework can restore it when it
     * recreates the fragment.
     */
    public static DialogFragment newInstance( String url) {


        Bundle args = new Bundle();
        args.putString("url", url);
        WebDialogFragment fragment = new WebDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       url = getArguments().getString("url");

        // A missing URL closes the dialog.
        if (url == null) {
            dismiss();
        }


        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_welcome_screen, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        WebView webView = v.findViewById(R.id.webview);

        webView.setWebViewClient(  new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getInstance also rebinds the shared Onetrust instance to this host activity. The
                // cast requires the host to be a BaseActivity.
                Onetrust.getInstance((BaseActivity)getActivity()).applyConsentToWebView(view);
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        );
        // JavaScript must be on for both the injected consent script and the page's own scripts to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);





        return v;
    }

}
