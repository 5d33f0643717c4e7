package com.telvito;

import android.net.Uri;

/** How a playlist's address is shown: just its service, the host name. */
public final class UrlDisplay {
    public static String serviceNameOf(String url) {
        if (url == null) return "";
        String host = Uri.parse(url.trim()).getHost();
        return host != null ? host : url.trim();
    }
}
