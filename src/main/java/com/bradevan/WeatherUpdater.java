/*
 * Copies weather values gathered off the UI thread into views once posted to that thread. The
 * fetch task fills every field before posting; run then sets today's temperature on the
 * WeatherView and writes the city, day names and temperatures into sibling views found by resource
 * name in the same window.
 */
package com.bradevan;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.glass.PumaArabicUi;

class WeatherUpdater
implements Runnable {
    WeatherView weatherView;
    String city;
    String temp0;
    String day1;
    String temp1;
    String day2;
    String temp2;

    private void setSiblingText(View root, Resources res, String idName, String text) {
        // Looks up the id by name at run time; an unknown name gives 0, and a missing or
        // non-TextView target is skipped, so layouts without these views still work.
        int id = res.getIdentifier(idName, "id", this.weatherView.getContext().getPackageName());
        if (id != 0) {
            View view = root.findViewById(id);
            if (view != null && view instanceof TextView) {
                ((TextView)view).setText(text);
            }
        }
    }

    @Override
    public void run() {
        this.weatherView.setText(this.temp0);
        Context ctx = this.weatherView.getContext();
        Resources res = ctx.getResources();
        View root = this.weatherView.getRootView();
        this.setSiblingText(root, res, "weather_city", PumaArabicUi.tr(ctx, this.city));
        // Tomorrow goes to the "_2" views and the day after to the "_3" views, since the
        // WeatherView itself holds today.
        this.setSiblingText(root, res, "weather_day_2", PumaArabicUi.tr(ctx, this.day1));
        this.setSiblingText(root, res, "weather_temp_2", this.temp1);
        this.setSiblingText(root, res, "weather_day_3", PumaArabicUi.tr(ctx, this.day2));
        this.setSiblingText(root, res, "weather_temp_3", this.temp2);
    }
}
