/*
 * Handles a click in a choice dialog. Only in mode 1 does it store a live TV style under
 * "live_style_user" in the "aio_panel" preferences. Every click closes the dialog, whatever the
 * mode.
 */
package com.lanlano.exo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/** Saves the live TV style picked in LiveStyle's chooser (mode 1): row 0 the guide, row 1 classic. */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String[] labels;
    public final int mode;

    public DialogChoiceListener(Activity activity, String[] labels, int mode) {
        this.activity = activity;
        this.labels = labels;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button constants such as -1 and any row past the labels fail the range check; row 0
        // saves "guide" and every other row saves "classic".
        if (mode == 1 && which >= 0 && which < labels.length) {
            activity.getSharedPreferences("aio_panel", Context.MODE_PRIVATE).edit()
                    .putString("live_style_user", which == 0 ? "guide" : "classic").apply();
        }
        dialog.dismiss();
    }
}
