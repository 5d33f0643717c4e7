package com.fenvozo.glass;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/**
 * D-pad links of a chooser dialog: Down from the last list row goes to the Back button, Up from
 * the button returns to the last row, and the remote's Back key presses the button.
 */
public final class PumaRemoteChooser implements View.OnKeyListener, DialogInterface.OnKeyListener {
    private final ListView list;
    private final Button back;

    public PumaRemoteChooser(ListView list, Button back) {
        this.list = list;
        this.back = back;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        int last = list.getCount() - 1;
        if (v == list && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && list.getSelectedItemPosition() >= last) {
            return back.requestFocus();
        }
        if (v == back && keyCode == KeyEvent.KEYCODE_DPAD_UP && last >= 0) {
            list.requestFocus();
            list.setSelection(last);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) back.performClick();
        return true;
    }
}
