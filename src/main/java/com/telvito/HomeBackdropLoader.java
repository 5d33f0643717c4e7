package com.telvito;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvozo.livestore.models.AppInfoModel;
import com.pumatv.one.R;

import storage.AppInfoLoader;

/**
 * Loads the configured home_url1 into the hidden WebView (R.id.hax_webview1) of the
 * home layout. If anything is missing or the load fails, the layout's static background
 * simply stays visible.
 */
public class HomeBackdropLoader {

    /**
     * Never throws: any failure is logged under GLASS_HBL_ERR, and the layout's static background
     * stays visible.
     */
    public static void load(Activity activity) {
        try {
            if (activity == null) return;
            View wv = activity.findViewById(R.id.hax_webview1);
            if (wv == null || !(wv instanceof WebView)) return;  // layout without the backdrop
            // The WebView is hidden before the URL check, so a panel without home_url1 never shows
            // an empty WebView.
            wv.setVisibility(View.INVISIBLE);

            // Only bother if the panel actually has a home_url1 configured.
            AppInfoModel appInfo = new AppInfoLoader(activity).getAppInfoModel();
            String url = (appInfo == null) ? null : appInfo.getHome_url1();
            if (url == null || url.trim().isEmpty()) return;
            url = url.trim();

            WebView webView = (WebView) wv;
            WebSettings s = webView.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            s.setLoadsImagesAutomatically(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.INVISIBLE);
            View progress = activity.findViewById(R.id.progress_bar);
            if (progress != null) progress.setVisibility(View.VISIBLE);

            // progress may be null when the layout has no progress bar.
            webView.setWebViewClient(new HomeBackdropClient(webView, progress));

            // A bare host gets an https scheme.
            if (!url.contains("://")) url = "https://" + url;
            webView.loadUrl(url);
        } catch (final Throwable t) {
            Log.e("GLASS_HBL_ERR", t.toString());
        }
    }
}
