/*
 * WebView client for the promo page: once loading ends it tells the page script whether the view
 * has window focus. It hides the view on load errors and refuses all link navigation.
 */
package com.fenvozo.glass;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PumaPromoClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        // pumaRun is called only if the page defines it, so a page without it loads without a
        // script error.
        String js = view.hasWindowFocus()
            ? "if(window.pumaRun)window.pumaRun(true)"
            : "if(window.pumaRun)window.pumaRun(false)";
        view.evaluateJavascript(js, null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources are ignored; only a failure of the main page hides the view.
        if (request.isForMainFrame()) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // Navigation away from the promo page is blocked.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    /**
     * Older platforms call this overload, so it blocks navigation as well.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }

}
