/*
 * Shows today's date as text, formatted by the "date_format" value in the "glass_format"
 * preferences, and redraws it when that value changes. Each constructor calls init, which
 * registers the view as the preference listener, picks a formatter, and sets the text once for the
 * current date.
 */
package com.bradevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvozo.glass.PumaArabicUi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateView extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {

    public DateView(Context context) {
        super(context);
        init();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context ctx = getContext();
        SharedPreferences prefs = ctx.getSharedPreferences("glass_format", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // 0, which is also the default when unset, uses PumaArabicUi.mediumDate; 1 to 3 pick a
        // fixed pattern, and any other value falls to month-first numeric, so 7 gives
        // "MM/dd/yyyy".
        int format = prefs.getInt("date_format", 0);
        DateFormat formatter;
        if (format == 0) {
            formatter = PumaArabicUi.mediumDate(ctx);
        } else {
            String pattern;
            if (format == 1) {
                pattern = "dd MMM";
            } else if (format == 2) {
                pattern = "dd MMM yyyy";
            } else if (format == 3) {
                pattern = "dd/MM/yyyy";
            } else {
                pattern = "MM/dd/yyyy";
            }
            formatter = new SimpleDateFormat(pattern, PumaArabicUi.displayLocale(getContext()));
        }
        String dateStr = formatter.format(new Date());
        this.setText(dateStr);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Other keys written to the same preferences file, such as "time_format" or "temp_unit",
        // leave the text unchanged.
        if ("date_format".equals(key)) {
            init();
        }
    }

}
