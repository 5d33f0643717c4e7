package com;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Custom adapter: a plain, non-focusable white TextView per row.
public class GlassVpnAdapter extends ArrayAdapter<String> {
    private View.OnClickListener mClick;

    public GlassVpnAdapter(Context context, List<String> items,
                           View.OnClickListener click) {
        super(context, android.R.layout.simple_list_item_1, items);
        mClick = click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse a recycled TextView row, otherwise build a new one
        TextView row;
        // A recycled TextView already carries the styling below, so only its text is replaced.
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(getContext());
            row.setTextColor(Color.WHITE);
            row.setTextSize(18);
            row.setPadding(44, 36, 44, 36);
            // Rows take no focus or clicks, so the ListView keeps D-pad focus and its item-click
            // listener receives the selection.
            row.setFocusable(false);
            row.setClickable(false);
            row.setLongClickable(false);
        }
        row.setText(getItem(position));
        return row;
    }
}
