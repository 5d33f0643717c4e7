package com.lanlano.iboaio.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlano.exo.DialogChoiceListener;

/**
 * Switcher between the classic channel strip and the TiviMate-style TV guide.
 *
 * Both preferences live in the "aio_panel" file:
 *   - "live_style_panel" : default provided by the panel config.
 *   - "live_style_user"  : the user's explicit choice, which wins when set.
 */
public final class LiveStyle {

    private LiveStyle() {}

    /** True when the "guide" style should be shown. User choice first, panel default as fallback. */
    public static boolean isGuideStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aio_panel", Context.MODE_PRIVATE);
        String user = sp.getString("live_style_user", "");
        if ("guide".equals(user)) return true;
        if ("classic".equals(user)) return false;
        // A missing panel key or any panel value other than "classic" selects the guide. This is
        // reached when the user value is unset or unrecognized.
        return !"classic".equals(sp.getString("live_style_panel", "guide"));
    }

    /** Two-option chooser. Preselects the style currently in use. */
    public static void show(final Activity activity) {
        final String[] labels = { "TV Guide (TiviMate style)", "IBO Glass original" };
        // Must follow the order of labels: index 0 is the guide and index 1 is classic.
        int checked = isGuideStyle(activity) ? 0 : 1;
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("Live TV style")
                .setSingleChoiceItems(labels, checked, new DialogChoiceListener(activity, labels, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
