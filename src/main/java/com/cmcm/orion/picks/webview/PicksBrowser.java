package com.cmcm.orion.picks.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.utils.AdUtils;

/**
 * The in-app browser: shows an ad's landing page in a WebView. A page that leads off the web (a
 * Google Play or other app link) is handed to the system and the browser closes.
 */
public class PicksBrowser extends Activity {
    private static final String EXTRA_LANDING_URL = "landing_url";
    private static final String EXTRA_BROWSER_URL = "browser_url";

    private static PickLoader.DownloadListener listener;

    private WebView webView;

    /** The listener told onClosed when the browser closes. */
    public static void setListener(PickLoader.DownloadListener l) {
        listener = l;
    }

    /** Opens landingUrl; browserUrl is loaded instead when the landing URL is empty. */
    public static void open(Context context, String landingUrl, String browserUrl) {
        Intent intent = new Intent(context, PicksBrowser.class);
        intent.putExtra(EXTRA_LANDING_URL, landingUrl);
        intent.putExtra(EXTRA_BROWSER_URL, browserUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_LANDING_URL);
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_BROWSER_URL);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean web = url.startsWith("http://") || url.startsWith("https://");
                if (web && !AdUtils.isGooglePlayUrl(url)) {
                    return false;
                }
                AdUtils.openUrl(PicksBrowser.this, url);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        if (listener != null) {
            listener.onClosed();
        }
    }
}
