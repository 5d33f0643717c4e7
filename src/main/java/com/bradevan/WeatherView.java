/*
 * A text view that starts a background weather fetch each time it is attached to a window and each
 * time temp_unit changes in prefs glass_format. The preference listener is registered on attach
 * and removed on detach, so a detached view gets no more updates.
 */
package com.bradevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The weather chip's temperature: fetches the weather off the main thread once it is attached,
 * and again when the temperature unit of prefs glass_format changes.
 */
public class WeatherView extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().getSharedPreferences("glass_format", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        fetch();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().getSharedPreferences("glass_format", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to other keys in glass_format are ignored.
        if ("temp_unit".equals(key)) fetch();
    }

    private void fetch() {
        // Each call starts a new daemon thread that runs WeatherFetchTask with this view, so the
        // thread never keeps the process from exiting.
        Thread t = new Thread(new WeatherFetchTask(this), "PumaWeather");
        t.setDaemon(true);
        t.start();
    }
}
