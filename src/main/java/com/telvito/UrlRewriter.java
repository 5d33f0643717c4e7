package com.telvito;

import com.fenvozo.glass.PumaLoginUi;

import config.Endpoints;

/** Moves the app's fixed panel addresses under the configured panel (PanelUrl._panelUrl). */
public final class UrlRewriter {
    public static String rewrite(String url) {
        if (url == null) return null;
        String base = PumaLoginUi.base();
        if (!base.isEmpty() && url.startsWith(Endpoints.PANEL)) {
            return base + url.substring(Endpoints.PANEL.length());
        }
        return url;
    }
}
