/*
 * Builds a Retry/Cancel alert from the message set by newInstance and a listener the caller
 * assigns afterwards; Retry runs that listener and Cancel only closes the dialog.
 */
package app.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A message with Retry and Cancel; Retry runs the listener. */
public class ConfirmDialog extends DialogFragment {
    /**
     * Assigned by the caller after newInstance; while it is null, Retry just closes the dialog.
     */
    public Runnable listener;
    public String message;

    public static ConfirmDialog newInstance(Context context, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = message;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is read only here, when the dialog is built, so it must be set before the
        // fragment is shown.
        return new AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setMessage(message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.run();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
