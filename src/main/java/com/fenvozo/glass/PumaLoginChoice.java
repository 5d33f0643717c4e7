/*
 * Click listener for the login-method list built by PumaLoginUi.show. It maps the tapped row to a
 * mode code and either resumes startup directly or opens the credential or PIN form.
 */
package com.fenvozo.glass;

import android.content.DialogInterface;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;

public final class PumaLoginChoice implements DialogInterface.OnClickListener {
    private final AppInfoModel info;
    private final int[] modes;
    private final MainActivity activity;

    public PumaLoginChoice(MainActivity activity, AppInfoModel info, int[] modes) {
        this.activity = activity;
        this.info = info;
        this.modes = modes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        AppInfoModel info = this.info;
        // which is the row index, and modes was filled in list order; with only credentials and
        // PIN enabled, modes is {1, 2, 0}, so row 0 gives mode 1.
        int mode = this.modes[which];
        dialog.dismiss();
        if (mode == 0) {
            // MAC login: skip the login prompt and continue startup
            activity.pumaLoginSkip = true;
            activity.continueStartup(info);
        } else {
            // Modes 1 and 2 both go to the form, which decides between username/password and PIN
            // from the value.
            PumaLoginForm.show(activity, info, mode);
        }

    }
}
