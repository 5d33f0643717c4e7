package com.lanlano.iboaio;

import android.app.Activity;
import android.net.Uri;

import com.fenvozo.glass.PumaLoginUi;

import app.codec.StringCodec;
import storage.AppInfoLoader;

/**
 * Signs a panel URL for this device: its MAC, the time, the login token when there is one, and
 * sig = SHA-256 of "mac|ts|token".
 */
public final class VpnAuth {
    public static String url(Activity activity, String url) {
        String mac = new AppInfoLoader(activity).getMacAddress();
        String token = PumaLoginUi.prefs(activity).getString(PumaLoginUi.base(), "");
        String ts = String.valueOf(System.currentTimeMillis() / 1000L);
        Uri.Builder b = Uri.parse(url).buildUpon()
                .appendQueryParameter("mac", mac)
                .appendQueryParameter("ts", ts);
        if (!token.isEmpty()) b.appendQueryParameter("token", token);
        b.appendQueryParameter("sig", StringCodec.hashText(mac + "|" + ts + "|" + token));
        return b.build().toString();
    }
}
