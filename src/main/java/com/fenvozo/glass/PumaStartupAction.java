/*
 * Click listener for the startup access dialog's two buttons: the retry instance recreates the
 * activity, and the exit instance calls finishAffinity to close it and the activities below it in
 * the task.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Retry and exit actions of the startup access dialog.
 */
public final class PumaStartupAction implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final boolean retry;

    public PumaStartupAction(Activity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (retry) {
            activity.recreate();
        } else {
            activity.finishAffinity();
        }
    }
}
