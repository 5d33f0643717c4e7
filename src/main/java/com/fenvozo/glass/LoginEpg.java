package com.fenvozo.glass;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.pumatv.one.R;

/**
 * The optional EPG URL field of the playlist forms (et_epg, or et_url where the form's URL field
 * is the EPG one): attach takes the form's field, save keeps
 * its text for the playlist being saved (prefs "puma_epg", key "epg_url"; empty removes it).
 */
public final class LoginEpg {
    private static EditText field;

    public static void attach(View root) {
        View v = root.findViewById(R.id.et_epg);
        if (v == null) v = root.findViewById(R.id.et_url);
        field = v instanceof EditText ? (EditText) v : null;
    }

    public static void save() {
        EditText f = field;
        if (f == null) return;
        String url = f.getText().toString().trim();
        android.content.SharedPreferences.Editor ed =
                f.getContext().getSharedPreferences("puma_epg", Context.MODE_PRIVATE).edit();
        if (url.isEmpty()) ed.remove("epg_url");
        else ed.putString("epg_url", url);
        ed.apply();
    }
}
