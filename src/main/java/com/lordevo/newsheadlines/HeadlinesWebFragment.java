/*
 * Shows the web page whose address arrives in the "URL" argument inside a WebView, with JavaScript
 * on and file access off. onCreate reads the address, onCreateView inflates the layout and sets up
 * the WebView with the inner client, and onStart loads the page once per view. The inner client
 * shows a loading panel when a page starts and hides it when one finishes, also updating the
 * fragment's pageLoaded flag and pendingLoads count.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HeadlinesWebFragment extends Fragment {
    /**
     * Each instance keeps the "URL" of its own arguments, set in onCreate and loaded in onStart.
     */
    private String url;
    private Context activity;
    private WebView webView;
    private LoadingWebViewClient webClient;
    /**
     * pageLoaded becomes false when any page starts and true when one finishes; pendingLoads rises
     * and falls with the same two callbacks, so it counts loads started but not yet finished.
     */
    boolean pageLoaded=false;
    int pendingLoads=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle here, so the fragment has to be given its arguments
        // before it is created; a missing "URL" key leaves url null.
        url=getArguments().getString("URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.url_webview_fragment,container,false);
        activity=getActivity();
        initWebView(view);
        return view;
    }
    private void initWebView(View view){
        webView=(WebView)view.findViewById(R.id.webView);
        webClient=new LoadingWebViewClient();
        // The client has to be installed before onStart loads the page, or the first load's start
        // and finish callbacks would not reach the loading panel.
        webView.setWebViewClient(webClient);

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loaded on the first start of each view only, so becoming visible again keeps the page
        // the user reached.
        if (webView.getUrl() == null)
            webView.loadUrl(url);
    }

    /**
     * Non-static inner class, so its callbacks write the enclosing fragment's fields and reach its
     * root view through getView().
     */
    public class LoadingWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded=true;
            pendingLoads--;
            hideLoadingPanel();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded=false;
            pendingLoads++;
            showLoadingPanel();
        }


        private void showLoadingPanel(){
            // The panel is looked up in the fragment's root view on every call rather than kept in
            // a field.
            View view=getView().findViewById(R.id.displayNews_loadingPanel);
                view.setVisibility(View.VISIBLE);
        }
        private void hideLoadingPanel(){
            View view=getView().findViewById(R.id.displayNews_loadingPanel);
            // A layout without the panel leaves this as null, in which case hiding is skipped.
            if(view!=null)
                view.setVisibility(View.GONE);
        }
    }
}
