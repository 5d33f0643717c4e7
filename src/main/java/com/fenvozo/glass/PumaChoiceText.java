package com.fenvozo.glass;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Checked text view whose check drawable is tinted with the section accent color.
 */
public class PumaChoiceText extends CheckedTextView {

    public PumaChoiceText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The accent is read once at construction, so later changes to it do not retint existing
        // views. 0 means no tint.
        int accent = PumaSectionColors.accent;
        // setCompoundDrawableTintList needs API 23.
        if (accent != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ColorStateList tint = ColorStateList.valueOf(accent);
            setCompoundDrawableTintList(tint);
        }
    }
}
