package com.fenvozo.glass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.exo.ProviderExpiry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import storage.AppInfoLoader;

/** "Account expiring" notice: inside the configured window, Home shows a dialog at most
 *  once per day, in English or Arabic, with the days left and the expiry date (Cairo time). */
public final class PumaExpiryNotice {

    private static PumaExpiryConfig config;
    private static AppInfoModel model;         // carries the URL-id -> playlist-name map
    private static long elapsed;               // SystemClock.elapsedRealtime() when accepted

    /**
     * Takes epoch seconds. The fixed Cairo zone keeps dates and the daily key independent of the
     * device zone. A new formatter per call, as SimpleDateFormat is not safe to share across
     * threads.
     */
    private static String format(long epoch, String pattern, Locale locale) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setTimeZone(TimeZone.getTimeZone("Africa/Cairo"));
        return f.format(new Date(epoch * 1000L));
    }

    /** Replaces any stored config; a failed response leaves none. */
    public static void accept(AppInfoModel info, boolean ok) {
        // Clearing first means a failed response also drops the previous config and model.
        reset();

        if (ok && info != null) {
            // May be null, in which case nothing is shown.
            config = info.puma_expiry;
            model = info;
            // Monotonic anchor for advancing server_now later; device clock changes do not move
            // it.
            elapsed = SystemClock.elapsedRealtime();
        }
    }

    /** Name of the playlist whose id matches the current URL id, or "". */
    private static String playlist(AppInfoLoader loader) {
        AppInfoModel info = model;
        if (info == null) return "";
        String current = loader.currentUrlId();
        if (current == null) return "";
        List<AppInfoModel.UrlModel> urls = info.getResult();
        if (urls == null) return "";
        for (AppInfoModel.UrlModel url : urls) {
            if (url != null && current.equals(url.getId())) {
                String name = url.getName();
                return name != null ? name : "";
            }
        }
        return "";
    }

    public static long pick(long panel, long provider, String source) {
        if ("panel".equals(source)) return panel;
        // Otherwise the earlier of the two, ignoring an unset panel date.
        if ("provider".equals(source)) return provider;
        // Examples: panel 0, provider 1000 gives 1000; panel 2000, provider 1000 gives 1000; panel
        // 2000, provider 0 gives 2000. With source "panel" or "provider", that value is returned
        // even when it is 0.
        if (panel <= 0) return provider;
        if (provider > 0 && panel > provider) return provider;
        return panel;
    }

    /** Drops the stored config and model. */
    public static void reset() {
        config = null;
        model = null;
    }

    /** Shows the once-per-day warning inside the window, or stays silent. */
    public static void show(Activity activity) {
        try {
            // Only on a focused, live Home screen after the startup gate.
            if (activity == null) return;
            if (!(activity instanceof HomeActivity)) return;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!activity.hasWindowFocus()) return;
            if (!PumaStartupGate.approved()) return;

            PumaExpiryConfig cfg = config;
            if (cfg == null || cfg.enabled != 1 || cfg.server_now <= 0) return;

            // Server time advanced by the device uptime since the config arrived.
            long now = cfg.server_now + (SystemClock.elapsedRealtime() - elapsed) / 1000L;
            long panel = cfg.panel_expires_at;
            long provider = ProviderExpiry.expiresAt(activity);
            long target = pick(panel, provider, cfg.source);
            long remaining = target - now;
            long maxDays = 30;
            // days is clamped to 1..30: 0 gives 86400s, 90 gives 30 days. An expired target
            // (remaining at or below 0) shows nothing.
            long window = Math.min(Math.max(cfg.days, 1), maxDays) * 86400L;
            if (remaining <= 0 || remaining > window) return;

            // One dialog per day.
            String today = format(now, "yyyy-MM-dd", Locale.US);
            SharedPreferences prefs = activity.getSharedPreferences("puma_expiry_notice", Context.MODE_PRIVATE);
            if (today.equals(prefs.getString("last_day", ""))) return;

            // Date line: the panel's own date text while the panel is the source,
            // otherwise the picked epoch in Cairo time.
            String date;
            // With no source set, the panel text is used whenever the picked time equals the panel
            // time.
            if (target == panel && !"provider".equals(cfg.source) && cfg.panel_expire_date != null) {
                date = cfg.panel_expire_date;
            } else {
                date = format(target, "yyyy-MM-dd", Locale.US);
            }

            AppInfoLoader loader = new AppInfoLoader(activity);
            String lang = loader.getLanguage();
            boolean ar = lang != null && lang.startsWith("ar");
            // Truncates: 129600s (1.5 days) gives "1 day"; anything under 86400s gives "less than
            // a day".
            int days = (int) (remaining / 86400L);
            String left = String.valueOf(days).concat(ar ? " يوم" : " days");
            if (days == 0) left = ar ? "أقل من يوم" : "less than a day";
            else if (days == 1) left = ar ? "يوم واحد" : "1 day";

            // Missing or stock wording is replaced by the default text in the user's
            // language; custom text passes through as sent.
            String title = cfg.title;
            if (title == null || title.isEmpty() || "Account expiring".equals(title)) {
                title = ar ? "اقترب انتهاء الاشتراك" : "Account expiring";
            }
            String msg = cfg.msg;
            if (msg == null || msg.isEmpty()
                    || "Your account will expire in {days}. Contact us to renew.".equals(msg)
                    || "Your account will expire in {days}.".equals(msg)) {
                msg = ar ? "ينتهي اشتراكك خلال {days}. تواصل مع مسؤول الخدمة للتجديد."
                        : "Your account will expire in {days}. Contact us to renew.";
            }
            // If no playlist matches, {playlist} becomes "".
            msg = msg.replace("{days}", left).replace("{date}", date).replace("{playlist}", playlist(loader));
            String line = ar ? "\n\nتاريخ الانتهاء: " : "\n\nExpiry date: ";
            String ok = ar ? "حسنًا" : "OK";

            AlertDialog.Builder builder = PumaAlert.build(activity, title, msg + line + date, true);
            builder.setPositiveButton(ok, null);
            // If show throws, last_day stays unwritten and the notice can appear again the same
            // day.
            AlertDialog alert = builder.show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("last_day", today); // only after a successful show
            editor.apply();
            PumaAlert.focus(alert);
        } catch (Throwable ignored) {
            // A notice must never crash the app.
        }
    }
}
