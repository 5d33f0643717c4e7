package com.telvito;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the home backdrop page once it has loaded and hides the progress; after an error of the
 * page itself the web view stays hidden, so the static background shows.
 */
public final class HomeBackdropClient extends WebViewClient {
    private final WebView webView;
    private final View progress;
    private boolean failed;

    public HomeBackdropClient(WebView webView, View progress) {
        this.webView = webView;
        this.progress = progress;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progress != null) progress.setVisibility(View.GONE);
        if (!failed) webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            failed = true;
            webView.setVisibility(View.INVISIBLE);
        }
    }
}
