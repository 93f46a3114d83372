/*
 * Sets up the layout and the up arrow, then loads the URL from the DATA_LINK extra into the
 * layout's WebView.
 */
package com.jalralor.lrv2.extra;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;

/**
 * Shows the page given in DATA_LINK. Links on it open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    public static final String DATA_LINK = "DATA_LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = findViewById(R.id.web_view);
        // With no client set, WebView hands link taps to the system instead of loading them
        // itself.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(DATA_LINK));
    }
}
