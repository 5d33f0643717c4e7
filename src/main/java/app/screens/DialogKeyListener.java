/*
 * Handles the Back key of the playlist form's dialog by dismissing the form once per press.
 */
package app.screens;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keys of the playlist form (mode 0): the remote's Back closes it. */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final AddPlaylistFragment fragment;
    public final int mode;

    public DialogKeyListener(AddPlaylistFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        // Both the down and up events of Back are consumed, and dismissing only on ACTION_UP
        // closes the form once per press.
        if (event.getAction() == KeyEvent.ACTION_UP) fragment.dismiss();
        return true;
    }
}
