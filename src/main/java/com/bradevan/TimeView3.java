/*
 * Shows the current time as hours and minutes, updated once a second on the main thread.
 * updateTime posts a runnable that formats the time, sets the text and calls updateTime again, so
 * one chain keeps itself going. Attaching clears any pending runnable before starting a fresh
 * chain, so the chain begun by the constructor is not doubled, and detaching clears it to stop the
 * ticks.
 */
package com.bradevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvozo.glass.PumaArabicUi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeView3
extends TextView {
    /**
     * Bound to the main looper so each run, and its setText, happens on the UI thread, whichever
     * thread built the view.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TimeView3(Context context) {
        super(context);
        this.init();
    }

    public TimeView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public TimeView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.updateTime();
    }

    // The ticks stop while the view is off screen and start again when it shows.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.handler.removeCallbacksAndMessages(null);
        this.updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void updateTime() {
        Handler handler = this.handler;
        Runnable r = new Runnable(){

            @Override
            public void run() {
                Context context = TimeView3.this.getContext();
                SharedPreferences prefs = context.getSharedPreferences("glass_format", Context.MODE_PRIVATE);
                int format = prefs.getInt("time_format", 0);
                // 1 forces 12-hour "hh:mm a", 2 forces 24-hour "HH:mm", and 0 or any other value
                // follows the device setting: a device set to 24-hour shows 14:05, otherwise 02:05
                // PM.
                String timePattern = format == 1 ? "hh:mm a" : (format == 2 ? "HH:mm" : (DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a"));
                String timeStr = new SimpleDateFormat(timePattern, PumaArabicUi.displayLocale(context)).format(new Date());
                TimeView3.this.setText(timeStr);
                TimeView3.this.updateTime();
            }
        };
        // The first text appears one second after posting; until then the view keeps whatever text
        // it had.
        handler.postDelayed(r, 1000L);
    }

}
