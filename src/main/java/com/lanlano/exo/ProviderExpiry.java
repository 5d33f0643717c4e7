package com.lanlano.exo;

import android.app.Activity;

import com.fenvozo.livestore.models.LoginModel;

import storage.AppInfoLoader;

/** The playlist's own expiry, from its provider's account info. */
public final class ProviderExpiry {

    /** Epoch seconds, or 0 when the provider gave none (unlimited or unknown). */
    public static long expiresAt(Activity activity) {
        try {
            LoginModel login = new AppInfoLoader(activity).getLoginModel();
            String exp = login == null ? null : login.getExp_date();
            return exp == null || exp.trim().isEmpty() ? 0L : Long.parseLong(exp.trim());
        } catch (Throwable t) {
            return 0L;
        }
    }
}
