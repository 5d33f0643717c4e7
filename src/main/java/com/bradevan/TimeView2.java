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

/**
 * Shows only the AM/PM marker. In 24-hour mode the text is empty.
 */
public class TimeView2
extends TextView {
    private Handler handler = new Handler(Looper.getMainLooper());

    public TimeView2(Context context) {
        super(context);
        this.init();
    }

    public TimeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public TimeView2(Context context, AttributeSet attrs, int defStyle) {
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
                Context context = TimeView2.this.getContext();
                SharedPreferences prefs = context.getSharedPreferences("glass_format", Context.MODE_PRIVATE);
                int format = prefs.getInt("time_format", 0);
                String timeStr = "";
                // 2 forces 24-hour with no marker, 1 forces 12-hour, and any other value follows
                // the system 24-hour setting.
                if (format != 2 && (format == 1 || !DateFormat.is24HourFormat(context))) {
                    SimpleDateFormat formatter = new SimpleDateFormat("a", PumaArabicUi.displayLocale(context));
                    timeStr = formatter.format(new Date());
                }
                TimeView2.this.setText(timeStr);
                // Schedules the next tick from inside this one, so the chain repeats every second
                // until the view is detached.
                TimeView2.this.updateTime();
            }
        };
        // The first update runs one second after the view is attached, so it starts blank. The
        // main looper keeps setText on the UI thread.
        handler.postDelayed(r, 1000L);
    }

}
