/*
 * Builds and handles the credential or PIN dialog. show() lays out the fields for the chosen mode
 * and registers one instance as the listener for both buttons. onClick either validates the input
 * and hands it to PumaLoginWorker, or returns to the method chooser.
 */
package com.fenvozo.glass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;

public final class PumaLoginForm implements DialogInterface.OnClickListener {
    private final EditText pass;
    private final EditText user;
    private final AppInfoModel info;
    private final MainActivity activity;
    private final int mode;

    public PumaLoginForm(MainActivity activity, AppInfoModel info, int mode, EditText user, EditText pass) {
        this.activity = activity;
        this.info = info;
        this.mode = mode;
        this.user = user;
        this.pass = pass;
    }

    /**
     * Mode 1 builds username and password fields; any other mode builds a single PIN field.
     */
    public static void show(MainActivity activity, AppInfoModel info, int mode) {
        boolean arabic = PumaLoginUi.ar(activity);
        LinearLayout layout = new LinearLayout(activity);
        // Vertical orientation, so the fields stack.
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp, so the inset looks smaller on dense screens.
        layout.setPadding(24, 24, 24, 24);
        EditText userField = new EditText(activity);
        userField.setSingleLine(true);
        String userHint = "Username";
        String passHint = "Password";
        String signInLabel = "Sign In";
        String backLabel = "Back";
        String title = "Username & Password";
        if (arabic) {
            userHint = "\u0627\u0633\u0645 \u0627\u0644\u0645\u0633\u062a\u062e\u062f\u0645";
            passHint = "\u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631";
            signInLabel = "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644";
            backLabel = "\u0631\u062c\u0648\u0639";
            title = "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a";
        }

        EditText passField;
        if (mode == 1) {
            userField.setHint(userHint);
            userField.setInputType(InputType.TYPE_CLASS_TEXT);
            layout.addView(userField);
            passField = new EditText(activity);
            passField.setSingleLine(true);
            passField.setHint(passHint);
            // Text input with the password variation, so the input is masked. The PIN field uses
            // the same type.
            passField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(passField);
        } else {
            title = "PIN Login";
            userHint = "PIN";
            if (arabic) {
                title = "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0631\u0645\u0632 PIN";
                userHint = "\u0631\u0645\u0632 PIN";
            }

            userField.setHint(userHint);
            // The PIN reuses userField and is masked like a password, so onClick reads the PIN
            // from the user field.
            userField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(userField);
            // A null pass field marks PIN mode for onClick, which then sends an empty password
            // string.
            passField = null;
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(title);
        builder.setView(layout);
        // The same instance handles both buttons, and onClick tells them apart by the which
        // argument.
        PumaLoginForm form = new PumaLoginForm(activity, info, mode, userField, passField);
        builder.setPositiveButton(signInLabel, form);
        builder.setNegativeButton(backLabel, form);
        // Not cancelable, so the only ways out are the two buttons, and each of them reopens
        // either the chooser or a worker.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        AppInfoModel info = this.info;
        // -1 is DialogInterface.BUTTON_POSITIVE (Sign In); every other value is treated as Back.
        if (which == -1) {
            int mode = this.mode;
            String userText = this.user.getText().toString().trim();
            String passText = "";
            EditText passField = this.pass;
            if (passField != null) {
                passText = passField.getText().toString().trim();
            }

            // Empty input rejects both modes, and the password counts only for mode 1; for
            // example, a username with a blank password fails here.
            if (userText.isEmpty() || mode == 1 && passText.isEmpty()) {
                // The duration argument 1 is Toast.LENGTH_LONG; after the message the user is sent
                // back to the method list rather than kept in this form.
                Toast.makeText(activity, PumaLoginUi.ar(activity) ? "\u0623\u0643\u0645\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u0637\u0644\u0648\u0628\u0629" : "Fill in all fields", 1).show();
                dialog.dismiss();
                PumaLoginUi.show(activity, info);
                return;
            }

            // The dialog is dismissed before the worker starts, because the worker shows its own
            // progress dialog and later either recreates the activity or reopens the chooser.
            dialog.dismiss();
            (new PumaLoginWorker(activity, info, mode, userText, passText)).start();
        } else {
            dialog.dismiss();
            PumaLoginUi.show(activity, info);
        }

    }
}
