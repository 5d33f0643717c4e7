/*
 * Builds the home screen in the layout ThemeChooser picks, wires its navigation tiles to one click
 * handler, and lets GlassHomeBinder and the Puma helpers fill and colour the rows, expiry and
 * trial label. Clicks open the live guide, movies, series or playlists, refresh the playlist
 * login, add the hero item to My List, or close the app. onRestart rebinds the continue-watching
 * and recent rows. Settings lead through nested dialogs to a Format & Units picker that stores one
 * chosen index per key in the glass_format preferences.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.GlassVpnIndicator;
import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassRecentClick;
import com.fenvozo.glass.GlassState;
import com.fenvozo.glass.PumaArabicUi;
import com.fenvozo.glass.PumaExpiryNotice;
import com.fenvozo.glass.PumaGradients;
import com.fenvozo.glass.PumaHomeColors;
import com.fenvozo.glass.PumaPlaylistLogin;
import com.fenvozo.glass.PumaPromoHome;
import com.fenvozo.glass.PumaSectionColors;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaTrialLabel;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.iboaio.guide.GuideActivity;
import com.lanlano.iboaio.guide.LiveStyle;
import com.pumatv.one.R;
import com.telvito.HomeBackdropLoader;
import com.telvito.ThemeChooser;
import com.telvito.ThemeSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

import storage.AppInfoLoader;

/** Home, in the theme the panel or the user chose, with its nav tiles. */
public class HomeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A refused gate ends onCreate before any layout is set.
        if (!PumaStartupGate.guardEntry(this)) return;
        PumaSectionColors.init(this);
        setContentView(ThemeChooser.layoutFor(this));
        // Theme layouts need not hold every tile; an id missing from the current layout gives null
        // and is skipped.
        for (int id : new int[]{R.id.ly_live, R.id.ly_movie, R.id.ly_series, R.id.ly_change, R.id.ly_setting,
                R.id.ly_reload, R.id.ly_exit, R.id.btn_my_list_t6, R.id.btn_watch, R.id.btn_info}) {
            View tile = findViewById(id);
            if (tile != null) tile.setOnClickListener(this);
        }
        GlassHomeBinder.bindToActivity(this);
        GlassHomeBinder.bindContinueWatching(this);
        GlassHomeBinder.bindRecentlyAdded(this);
        GlassHomeBinder.bindExpiry(this);
        AppInfoModel info = new AppInfoLoader(this).getAppInfoModel();
        // The trial label is filled and shown only in the trial state; otherwise it keeps the
        // layout's visibility.
        if (info != null && "trial".equals(info.pumaState())) {
            TextView trial = findViewById(R.id.txt_trial);
            trial.setText(PumaTrialLabel.text(this, info));
            trial.setVisibility(View.VISIBLE);
        }
        GlassHomeBinder.checkPlaylistChange(this);
        GlassHomeBinder.refreshHomeIfEmpty(this);
        PumaHomeColors.apply(this);
        PumaGradients.home(this);
        PumaUiColors.homeActivity(this);
        PumaArabicUi.home(this);
        GlassVpnIndicator.attach(this);
        PumaPromoHome.styleVpn(this);
        // The regular backdrop loads only when PumaPromoHome.load returns false.
        if (!PumaPromoHome.load(this)) HomeBackdropLoader.load(this);
    }

    /**
     * Home shows again: continue watching and the recent rows are bound anew. A playlist change
     * already dropped the cached rows, so the pending refresh is done here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared here because the two binds below carry out that refresh.
        GlassState.homeNeedsRefresh = false;
        GlassHomeBinder.bindContinueWatching(this);
        GlassHomeBinder.bindRecentlyAdded(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PumaPromoHome.focus(this, hasFocus);
        // Runs each time the window regains focus, such as after a dialog or another screen
        // closes.
        if (hasFocus) PumaExpiryNotice.show(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ly_live) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (id == R.id.ly_movie) {
            startActivity(new Intent(this, MovieActivity.class));
        } else if (id == R.id.ly_series) {
            startActivity(new Intent(this, SeriesActivity.class));
        } else if (id == R.id.ly_change) {
            startActivity(new Intent(this, ChangePlaylistActivity.class));
        } else if (id == R.id.ly_setting) {
            settings();
        } else if (id == R.id.ly_reload) {
            PumaPlaylistLogin.refresh(this);
        } else if (id == R.id.ly_exit) {
            finishAffinity();
        } else if (id == R.id.btn_my_list_t6) {
            GlassHomeBinder.addHeroToMyList(this);
        } else {
            // Any other tile, here btn_watch and btn_info, acts on the current hero item at
            // position 0.
            new GlassRecentClick(this, GlassState.heroItem, 0).onClick(v);
        }
    }

    /** The settings: the home theme picker, the live TV style chooser, and the formats of the chips. */
    private void settings() {
        String[] items = {PumaArabicUi.tr(this, "Themes"), PumaArabicUi.tr(this, "Live TV style"),
                PumaArabicUi.tr(this, "Format & Units")};
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the items array: 0 Themes, 1 Live TV style, 2 Format &
                        // Units.
                        if (which == 0) ThemeSettings.show(HomeActivity.this);
                        else if (which == 1) LiveStyle.show(HomeActivity.this);
                        else formats();
                    }
                })
                .show();
    }

    /** Format & Units: the clock's, the date's and the temperature's format, kept in prefs glass_format. */
    private void formats() {
        // keys and names are parallel arrays; the tapped index picks both and tells choices which
        // list to build.
        final String[] keys = {"time_format", "date_format", "temp_unit"};
        final String[] names = {PumaArabicUi.tr(this, "Time Format"), PumaArabicUi.tr(this, "Date Format"),
                PumaArabicUi.tr(this, "Temperature")};
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(PumaArabicUi.tr(this, "Format & Units"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(keys[which], names[which], choices(which));
                    }
                })
                .show();
    }

    /** The values their readers define: 0 follows the system, then 12 or 24 hours, four date patterns, Celsius or Fahrenheit. */
    private String[] choices(int which) {
        String auto = PumaArabicUi.tr(this, "System (auto)");
        if (which == 2) return new String[]{auto, PumaArabicUi.tr(this, "Celsius"), PumaArabicUi.tr(this, "Fahrenheit")};
        // Time has two patterns, date four; each is shown as the current moment formatted in the
        // display locale, so the user sees an example rather than the pattern.
        String[] patterns = which == 0 ? new String[]{"hh:mm a", "HH:mm"}
                : new String[]{"dd MMM", "dd MMM yyyy", "dd/MM/yyyy", "MM/dd/yyyy"};
        // One extra slot in front holds the automatic choice, so stored index n means pattern n -
        // 1; at 15:45 in an English locale time lists System (auto), 03:45 PM, 15:45, and picking
        // 24 hours stores 2.
        String[] out = new String[patterns.length + 1];
        out[0] = auto;
        for (int i = 0; i < patterns.length; i++) {
            out[i + 1] = new SimpleDateFormat(patterns[i], PumaArabicUi.displayLocale(this)).format(new Date());
        }
        return out;
    }

    private void choose(final String key, String title, String[] items) {
        final SharedPreferences prefs = getSharedPreferences("glass_format", MODE_PRIVATE);
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setSingleChoiceItems(items, prefs.getInt(key, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index, not a pattern, is written; apply saves in the background
                        // and the dialog closes right away.
                        prefs.edit().putInt(key, which).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
