package util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Base64;

import com.fenvozo.glass.PumaPlaylistPolicy;
import com.fenvozo.livestore.models.AppInfoModel;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import storage.AppInfoLoader;

/** This device's identity, and the text formats of the app's lists. */
public final class DeviceId {
    private static volatile AppInfoModel appInfo;

    /** The device's identity in panel requests: its MAC address in lower case. */
    public static String get(Context context) {
        return new AppInfoLoader(context).getMacAddress().toLowerCase(Locale.ROOT);
    }

    public static void setAppInfo(AppInfoModel info) {
        appInfo = info;
    }

    /** Playlist URLs are hidden when the panel hides the subscription. */
    public static boolean shouldHideUrl() {
        AppInfoModel info = appInfo;
        return info != null && PumaPlaylistPolicy.hide(info);
    }

    /** Guide text as shown: the providers send it Base64-encoded, plain text passes as it is. */
    public static String formatText(String text) {
        if (text == null) return "";
        String t = text.trim();
        if (t.isEmpty() || t.length() % 4 != 0 || !t.matches("[A-Za-z0-9+/]+={0,2}")) return text;
        try {
            byte[] bytes = Base64.decode(t, Base64.DEFAULT);
            String decoded = new String(bytes, StandardCharsets.UTF_8);
            return decoded.contains("\uFFFD") ? text : decoded;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A time of day in the device's 12 or 24 hour format. */
    public static String formatTime(long ms, Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * An expiry, given as epoch seconds or as a date (yyyy-MM-dd, with or without a time), as
     * "N days left", "Expired" or "Unlimited" (none, 0 or "unlimited").
     */
    public static String formatExpDate(String expiry) {
        if (expiry == null) return "Unlimited";
        String e = expiry.trim();
        if (e.isEmpty() || e.equals("0") || e.equalsIgnoreCase("null") || e.equalsIgnoreCase("unlimited")) {
            return "Unlimited";
        }
        long at;
        if (e.matches("\\d+")) {
            at = Long.parseLong(e) * 1000L;
        } else {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                at = f.parse(e.length() > 10 ? e.substring(0, 10) : e).getTime();
            } catch (ParseException | RuntimeException ex) {
                return expiry;
            }
        }
        long left = at - System.currentTimeMillis();
        if (left <= 0) return "Expired";
        return (left / 86400000L) + " days left";
    }
}
