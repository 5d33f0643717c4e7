package app.screens;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keys of the channel search (mode 1): the remote's Back commits the selection, like its back button. */
public final class KeyListener implements DialogInterface.OnKeyListener {
    public final SearchChannelFragment fragment;
    public final int mode;

    public KeyListener(SearchChannelFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) fragment.onClick(fragment.clearButton);
        return true;
    }
}
