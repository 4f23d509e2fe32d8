/*
 * Shows the page named by the "URL" intent extra in a WebView, below a banner ad built from
 * App.adsManager. onCreate reads the URL, adds the banner and configures the WebView. onStart
 * performs the first load. PageClient shows a loading panel when a page starts and hides it when
 * the page finishes, while keeping pageLoaded and a count of pending loads. resumed records
 * whether the activity is in the foreground.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import jc.ads.BannerAdView;

public class URLWebViewActivity extends FragmentActivity {
    /**
     * Each instance keeps the "URL" extra it was started with.
     */
    private String url;
    private Context context;
    private WebView webView;
    private PageClient webClient;
    private boolean resumed;
    boolean pageLoaded = false;
    int pendingPageLoads = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Every later load in onStart uses this value.
        url = intent.getStringExtra("URL");
        setContentView(R.layout.url_webview_fragment);
        LinearLayout adViewView = (LinearLayout) findViewById(R.id.adViewView);
        BannerAdView bannerAdView = new BannerAdView(this, App.adsManager);
        // The banner is added to its container before the WebView is set up.
        adViewView.addView(bannerAdView);

        context = this;
        setupWebView();

    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webClient = new PageClient();
        webView.setWebViewClient(webClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and plugins are enabled, while file access from the page is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Loaded on the first start only, so coming back from the stopped state keeps the page
        // the user reached.
        if (webView.getUrl() == null)
            webView.loadUrl(url);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // resumed is false between onPause and the next onResume.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }


    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            // The count rises in onPageStarted and falls here, so it tracks pages that have
            // started but not finished.
            pendingPageLoads--;
            // The panel is hidden on every finished page, even if another load is still counted as
            // pending.
            hideLoadingPanel();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
            pendingPageLoads++;
            showLoadingPanel();
        }

        private void showLoadingPanel() {
            View loadingPanel = findViewById(R.id.displayNews_loadingPanel);
            loadingPanel.setVisibility(View.VISIBLE);
        }

        private void hideLoadingPanel() {
            View loadingPanel = findViewById(R.id.displayNews_loadingPanel);
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
