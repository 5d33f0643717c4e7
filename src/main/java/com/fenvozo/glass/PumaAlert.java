package com.fenvozo.glass;

import android.app.Activity;
import android.app.AlertDialog;

/** Builds the app's alert dialogs and gives them the D-pad styling of PumaRemoteFocus. */
public final class PumaAlert {

    public static AlertDialog.Builder build(Activity activity, String title, String message, boolean cancelable) {
        return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
    }

    /** Styles the shown dialog's buttons; focus starts on the positive one. */
    public static void focus(AlertDialog dialog) {
        PumaRemoteFocus.buttons(dialog);
        android.widget.Button first = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (first != null) first.requestFocus();
    }
}
