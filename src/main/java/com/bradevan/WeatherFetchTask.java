/*
 * Fetches a weather report over HTTP and fills a WeatherView with today's maximum temperature plus
 * the next two days. run is meant for a background thread: it downloads and parses the JSON, picks
 * Celsius or Fahrenheit from the "temp_unit" preference, formats three temperatures and two
 * weekday names, then hands them to a WeatherUpdater posted to the view so the widgets change on
 * the UI thread. Any failure is logged and leaves the view as it was.
 */
package com.bradevan;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class WeatherFetchTask
implements Runnable {
    final WeatherView weatherView;

    WeatherFetchTask(WeatherView view) {
        this.weatherView = view;
    }

    /**
     * Appends the unit unless the value is the "--" placeholder, so "21" with "°C" gives "21°C"
     * while "--" stays "--".
     */
    private static String formatTemperature(String value, String unit) {
        if (!"--".equals(value)) {
            value = value.concat(unit);
        }
        return value;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://weather.example/api/weather.php").openConnection();
            // Gives up after 5 seconds to connect or 30 seconds waiting for data; either timeout
            // throws and lands in the catch below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "PUMA-ONE-Weather/1.0");
            StringBuilder body = new StringBuilder();
            try (InputStream in = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing does not need.
                    body.append(line);
                }
            } finally {
                connection.disconnect();
            }

            JSONObject json = new JSONObject(body.toString());
            // The city comes from the first region of the first nearest area; a missing array or
            // key throws a JSONException.
            String city = json.getJSONArray("nearest_area").getJSONObject(0)
                    .getJSONArray("region").getJSONObject(0).getString("value");
            JSONArray temps = json.getJSONArray("weather");

            // 1 = Celsius, 2 = Fahrenheit, otherwise by locale country
            int unitPref = weatherView.getContext().getSharedPreferences("glass_format", Context.MODE_PRIVATE).getInt("temp_unit", 0);
            String key;
            if (unitPref == 1) {
                key = "maxtempC";
            } else if (unitPref == 2) {
                key = "maxtempF";
            } else {
                // With no explicit choice, only a default locale country of US shows Fahrenheit.
                if (Locale.getDefault().getCountry().equals("US")) {
                    key = "maxtempF";
                } else {
                    key = "maxtempC";
                }
            }
            // Entries 0 to 2 are today, tomorrow and the day after; fewer than three entries
            // throws and nothing is shown.
            String raw0 = temps.getJSONObject(0).getString(key);
            String raw1 = temps.getJSONObject(1).getString(key);
            String raw2 = temps.getJSONObject(2).getString(key);

            String unit;
            if (key.equals("maxtempC")) {
                unit = "\u00b0C";
            } else {
                unit = "\u00b0F";
            }
            String temp0 = formatTemperature(raw0, unit);
            String temp1 = formatTemperature(raw1, unit);
            String temp2 = formatTemperature(raw2, unit);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            // Each add moves one day on, so day1 is tomorrow's short weekday name and day2 the one
            // after, in the default locale.
            calendar.add(Calendar.DATE, 1);
            String day1 = dayFormat.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
            String day2 = dayFormat.format(calendar.getTime());

            WeatherView view = weatherView;
            WeatherUpdater updater = new WeatherUpdater();
            updater.weatherView = view;
            updater.city = city;
            updater.temp0 = temp0;
            updater.day1 = day1;
            updater.temp1 = temp1;
            updater.day2 = day2;
            updater.temp2 = temp2;
            // post queues the updater on the view's UI thread, since the views must not be touched
            // from this thread.
            view.post(updater);
        } catch (Throwable e) {
            // Catches Throwable, so network, parsing and any other error only logs a warning.
            Log.w("PumaWeather", "Panel weather request failed", e);
        }
    }
}
