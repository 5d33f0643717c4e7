/*
 * Styles dialog views for D-pad use and wires their focus order. style() gives a view a rounded
 * background that changes with focus. field(), vertical() and buttons() build on it to link fields
 * and buttons, and chooser() adds a list guarded by a PumaRemoteChooser key listener. fieldKey()
 * moves focus out of an edit field on up and down presses.
 */
package com.fenvozo.glass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public final class PumaRemoteFocus {

    private static final int FACE = 0xFF513E76;
    private static final int RING = 0xFFE4D5FF;
    private static final int IDLE_FACE = 0xFF282136;
    private static final int IDLE_RING = 0xFF75658F;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Converts dp to rounded pixels; 8 dp at density 2.0, for example, gives 16 px.
     */
    private static int dp(View v, int n) {
        return Math.round(n * v.getResources().getDisplayMetrics().density);
    }

    private static GradientDrawable shape(View v, int fill, int stroke, int width) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(v, 8));
        d.setStroke(dp(v, width), stroke);
        return d;
    }

    public static void style(TextView part) {
        StateListDrawable state = new StateListDrawable();
        // The focused entry must come first, because a StateListDrawable uses the first matching
        // entry and the empty state set matches everything.
        state.addState(new int[]{android.R.attr.state_focused},
            shape(part, FACE, RING, 3));
        state.addState(new int[]{}, shape(part, IDLE_FACE, IDLE_RING, 1));
        part.setBackground(state);
        // Clearing the tint stops theme tints from recolouring the state backgrounds.
        part.setBackgroundTintList(null);
        part.setTextColor(WHITE);
        int pad = dp(part, 12);
        part.setPadding(pad, pad, pad, pad);
        part.setMinimumHeight(dp(part, 48));
        part.setFocusable(true);
    }

    public static void field(EditText part) {
        // Focus links refer to views by id, so a generated id lets vertical() and fieldKey()
        // connect this field to its neighbours.
        part.setId(View.generateViewId());
        style(part);
        part.setFocusableInTouchMode(true);
        part.setHintTextColor(0xFFD2C9E4);
    }

    /**
     * Both views need ids already. Down and forward from upper go to lower, and up from lower
     * returns to upper.
     */
    public static void vertical(View upper, View lower) {
        int id = lower.getId();
        upper.setNextFocusDownId(id);
        upper.setNextFocusForwardId(id);
        lower.setNextFocusUpId(upper.getId());
    }

    public static void buttons(AlertDialog dialog) {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Hidden or absent buttons are left unstyled and unlinked.
        if (positive != null && positive.getVisibility() == View.VISIBLE) style(positive);
        if (negative != null && negative.getVisibility() == View.VISIBLE) {
            style(negative);
            if (positive != null && positive.getVisibility() == View.VISIBLE) {
                int pid = positive.getId();
                int nid = negative.getId();
                // Left and right both point at the other button, so either direction toggles
                // between the two.
                positive.setNextFocusLeftId(nid);
                positive.setNextFocusRightId(nid);
                negative.setNextFocusLeftId(pid);
                negative.setNextFocusRightId(pid);
            }
        }
    }

    public static void chooser(AlertDialog dialog) {
        buttons(dialog);
        ListView list = dialog.getListView();
        Button back = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (list == null || back == null) return;
        // The list needs an id before vertical() can point the back button's up link at it.
        list.setId(View.generateViewId());
        list.setFocusable(true);
        vertical(list, back);
        list.setSelector(shape(list, FACE, RING, 3));
        PumaRemoteChooser guard = new PumaRemoteChooser(list, back);
        list.setOnKeyListener(guard);
        back.setOnKeyListener(guard);
        dialog.setOnKeyListener(guard);
        list.requestFocus();
        list.setSelection(0);
    }

    public static boolean fieldKey(View field, int keyCode, KeyEvent event) {
        int next;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) next = field.getNextFocusUpId();
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) next = field.getNextFocusDownId();
        else return false;
        // A missing link or an unresolvable view returns false so the key gets default handling.
        if (next <= 0) return false;
        View target = field.getRootView().findViewById(next);
        if (target == null) return false;
        // Focus moves only on key down, but key up is still consumed with true, so default
        // handling sees neither half of the press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!target.requestFocus()) return false;
            // Moving onto a button hides the soft keyboard that was opened for the field.
            if (target instanceof Button) {
                InputMethodManager imm = (InputMethodManager) field.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
                }
            }
        }
        return true;
    }
}
