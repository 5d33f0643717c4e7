package com.fenvozo.glass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pumatv.one.R;

public class PumaColorText extends TextView {

    public PumaColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super has already read the id from the XML attributes, so the id check below works
        // inside the constructor.
        PumaSectionColors.text(this);
        // The Home/Live/Movie/Series headers also get the row colours.
        int id = getId();
        if (id == R.id.txt_home || id == R.id.txt_live || id == R.id.txt_movie || id == R.id.txt_series) {
            PumaSectionColors.row(this, 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Focusable, clickable text gets the focus colour and no selected colour.
        if (isFocusable() && isClickable()) {
            PumaUiColors.state(this, 0, PumaSectionColors.focus);
        }
    }

}
