/*
 * Sets up the promo home web view and logo when the theme value is 7. load() configures and loads
 * the page only when the layout's web view carries the promo tag and app info names the built-in
 * promo address, and it then loads the logo. focus() runs or pauses the page and its script as
 * window focus changes. isPromo() and styleVpn() reuse the tag check for other styling.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.models.AppInfoModel;
import com.telvito.ThemeChooser;
import com.pumatv.one.R;

import storage.AppInfoLoader;


public final class PumaPromoHome {

    private static final String PROMO_URL = "https://promo.example/app/promo-home.php";
    private static final String PROMO_TAG = "puma_promo_home";

    /**
     * Returns false when the theme or the view tag shows this is not the promo layout. It returns
     * true otherwise, even when the view is missing, app info does not match or setup throws.
     */
    public static boolean load(Activity activity) {
        if (ThemeChooser.currentTheme(activity) != 7) return false;
        try {
            WebView promo = activity.findViewById(R.id.hax_webview1);
            if (promo == null) return true;
            if (!PROMO_TAG.equals(promo.getTag())) return false;

            AppInfoModel appInfo = new AppInfoLoader(activity).getAppInfoModel();
            // The page loads only when app info holds exactly the built-in promo address.
            if (appInfo == null || appInfo.puma_promo_url == null
                    || !PROMO_URL.equals(appInfo.puma_promo_url)) return true;

            // The script may run, but it cannot open windows or read files or content URIs, and
            // plain HTTP content is never mixed into the page.
            WebSettings settings = promo.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setSupportMultipleWindows(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            promo.setBackgroundColor(Color.TRANSPARENT);
            promo.setWebViewClient(new PumaPromoClient());

            // The lang query value follows PumaArabicUi.isArabic.
            String promoUrl = PROMO_URL + (PumaArabicUi.isArabic(activity)
                    ? "?lang=ar" : "?lang=en");
            promo.loadUrl(promoUrl);
            logo(activity);
        } catch (Throwable ignored) {
        }
        return true;
    }

    public static void logo(Activity activity) {
        try {
            ImageView logo = activity.findViewById(R.id.image_logo);
            if (logo == null) return;

            AppInfoModel appInfo = new AppInfoLoader(activity).getAppInfoModel();
            if (appInfo == null || appInfo.puma_promo_logo == null) return;
            // Only a name of 64 lowercase hex characters ending in .jpg, .png or .webp is passed
            // on as the image parameter; anything else keeps the existing logo.
            if (!appInfo.puma_promo_logo.matches("^[a-f0-9]{64}\\.(jpg|png|webp)$")) return;

            String safeLogo = PROMO_URL + "?image=" + appInfo.puma_promo_logo;
            // The bundled home logo shows while loading and when the download fails.
            Glide.with(activity).load(safeLogo)
                    .error(R.drawable.home_logo).placeholder(R.drawable.home_logo).into(logo);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isPromo(Activity activity) {
        View promo = activity.findViewById(R.id.hax_webview1);
        return promo != null && PROMO_TAG.equals(promo.getTag());
    }

    public static void styleVpn(Activity activity) {
        if (!isPromo(activity)) return;
        View vpn = activity.findViewById(R.id.ly_vpn);
        if (vpn != null) PumaSectionColors.row(vpn, 0);
    }

    public static void focus(Activity activity, boolean focused) {
        if (ThemeChooser.currentTheme(activity) != 7) return;
        try {
            WebView promo = activity.findViewById(R.id.hax_webview1);
            if (promo == null || !PROMO_TAG.equals(promo.getTag())) return;
            String js = focused
                    ? "if(window.pumaRun)window.pumaRun(true)"
                    : "if(window.pumaRun)window.pumaRun(false)";
            // On gaining focus the view resumes before the script call, and on losing focus it
            // pauses only after the call, so the page gets the call while it is active.
            if (focused) promo.onResume();
            promo.evaluateJavascript(js, null);
            if (!focused) promo.onPause();
        } catch (Throwable ignored) {
        }
    }

}
