package com.bradevan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The weather chip's temperature: fetches the weather off the main thread once it is attached. */
public class WeatherView extends TextView {

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Thread t = new Thread(new WeatherFetchTask(this), "PumaWeather");
        t.setDaemon(true);
        t.start();
    }
}
