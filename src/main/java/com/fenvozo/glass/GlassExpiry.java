package com.fenvozo.glass;

import android.content.Context;

import util.DeviceId;

/** A playlist's expiry as "N days left", "Expired" or "Unlimited", in the app's language. */
public final class GlassExpiry {
    public static String fmt(Context context, String expiry) {
        return PumaArabicUi.expiry(context, DeviceId.formatExpDate(expiry));
    }
}
