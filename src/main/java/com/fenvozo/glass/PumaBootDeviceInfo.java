/*
 * Builds a small device description (form factor, manufacturer, model, Android release, app
 * version) and stores it under "puma_device_info" in the caller's JSON object. Any exception is
 * swallowed.
 */
package com.fenvozo.glass;

import android.content.Context;
import android.os.Build;

import com.lanlano.iboaio.PumaContactAction;

import org.json.JSONObject;

/**
 * Adds a "puma_device_info" object describing the device to the given JSON object.
 */
public final class PumaBootDeviceInfo {

    public static void attach(Context c, JSONObject obj) {
        try {
            JSONObject d = new JSONObject();
            String type = "mobile";
            // The TV check comes first, so a large-screen TV is still reported as "tv". Otherwise
            // a smallest width of 720dp gives "tablet" and 411dp gives "mobile".
            if (PumaContactAction.isTv(c, null)) {
                type = "tv";
            } else if (c.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                type = "tablet";
            }
            d.put("type", type);
            d.put("manufacturer", Build.MANUFACTURER);
            d.put("model", Build.MODEL);
            d.put("android", Build.VERSION.RELEASE);
            // Copies the "version" value the caller already placed in obj. If that key is absent,
            // optString gives an empty string.
            d.put("app_version", obj.optString("version"));
            obj.put("puma_device_info", d);
        } catch (Exception ignored) {}
    }
}
