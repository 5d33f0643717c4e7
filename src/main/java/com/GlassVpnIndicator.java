package com;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.glass.PumaGradients;
import com.pumatv.one.R;

// Small VPN status chip. GlassVpn's status can change outside the picker, so
// it re-reads the state every 2s on the UI thread and shows the server name
// while connected. Click opens the server picker.
public class GlassVpnIndicator implements Runnable, View.OnClickListener {
    Activity mActivity;
    TextView mView;
    int mBgIdle;   // home_tile_rounded_bg  (not connected)
    int mBgGreen;  // glass_vpn_connected_bg (connected)

    public static void attach(Activity activity) {
        // idempotency: skip if we were already attached to this activity
        if (activity.findViewById(R.id.ly_vpn) != null) return;
        TextView v = new TextView(activity);
        v.setId(R.id.ly_vpn);
        v.setText("VPN");
        v.setTextColor(Color.WHITE);
        v.setTextSize(10);
        v.setGravity(Gravity.CENTER);
        float dp = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, e.g. density 2.0 gives 20px sides and 8px top and bottom.
        int hPad = (int) (10 * dp), vPad = (int) (4 * dp);
        v.setPadding(hPad, vPad, hPad, vPad);
        v.setFocusable(true); v.setClickable(true);

        GlassVpnIndicator ind = new GlassVpnIndicator();
        ind.mActivity = activity;
        ind.mView = v;
        // normal click dispatch -> onClick
        v.setOnClickListener(ind);

        // pill background
        int bgId = activity.getResources().getIdentifier("home_tile_rounded_bg", "drawable", activity.getPackageName());
        v.setBackgroundResource(bgId);
        ind.mBgIdle = bgId;
        // getIdentifier returns 0 when the drawable is absent; run then sets background 0, leaving
        // no background.
        ind.mBgGreen = activity.getResources().getIdentifier("glass_vpn_connected_bg", "drawable", activity.getPackageName());

        // vpn icon on the left of the text + small gap
        int iconId = activity.getResources().getIdentifier("vpn", "drawable", activity.getPackageName());
        if (iconId != 0) {
            Drawable icon = activity.getDrawable(iconId);
            if (icon != null) {
                int iw = (int) (13 * dp); // 13dp wide icon
                // Compound drawables draw with the bounds given, so the icon is a 13dp square.
                icon.setBounds(0, 0, iw, iw);
                v.setCompoundDrawablesRelative(icon, null, null, null);
                v.setCompoundDrawablePadding((int) (6 * dp));
            }
        }

        // place the indicator to the LEFT of the weather chip; when the weather
        // sits in a container tagged "puma_role_weather", insert into that
        // container's LinearLayout parent instead
        int weatherId = activity.getResources().getIdentifier("weather_temp", "id", activity.getPackageName());
        View weather;
        ViewParent parent;
        if (weatherId != 0 && (weather = activity.findViewById(weatherId)) != null
                && (parent = weather.getParent()) instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent;
            // The tagged wrapper holds only the weather view, so the chip goes into the row around
            // it.
            if ("puma_role_weather".equals(container.getTag())) {
                ViewParent row = container.getParent();
                if (row instanceof LinearLayout) {
                    container = (LinearLayout) row;
                }
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMarginEnd((int) (6 * dp));
            rowParams.gravity = Gravity.CENTER_VERTICAL;
            v.setLayoutParams(rowParams);
            // Index 0 puts the chip first, before the weather view, in a horizontal row.
            container.addView(v, 0);
        } else {
            // no weather chip: pin to the top-end corner of the content
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.END;
            int dp16 = (int) (16 * dp);
            lp.setMargins(dp16, dp16, dp16, dp16);
            activity.addContentView(v, lp);
        }
        // focus from ly_live going up and from the chip going down lands on btn_watch
        int liveId = activity.getResources().getIdentifier("ly_live", "id", activity.getPackageName());
        if (liveId != 0) {
            View live = activity.findViewById(liveId);
            if (live != null) {
                live.setNextFocusUpId(R.id.btn_watch);
                v.setNextFocusDownId(R.id.btn_watch);
            }
        }

        // Posting defers the first status read until after the view is attached; run checks
        // attachment.
        v.post(ind); // kicks off the initial state and the 2s reposting
    }

    @Override
    public void onClick(View v) { GlassVpnPicker.showPicker(mActivity); }

    @Override
    public void run() {
        // Returning without reposting ends the loop for good; a detached chip never resumes.
        if (!mView.isAttachedToWindow()) return; // stop reposting once the chip is detached
        // status: 2 = connected, 1 = connecting
        int s = GlassVpn.status(mActivity);
        mView.setBackgroundResource(s == 2 ? mBgGreen : mBgIdle);
        // Any status other than 2 uses the idle look, including connecting.
        if (s != 2) PumaGradients.vpnIdle(mView);
        else PumaGradients.vpnActive(mView);
        if (s == 2) mView.setText(GlassVpn.label());
        else if (s == 1) mView.setText("Connecting...");
        else mView.setText("VPN");
        // Each run schedules exactly one successor, so one chip keeps a single pending callback.
        mView.postDelayed(this, 2000);
    }
}
