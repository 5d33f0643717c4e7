package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.GlassVpnIndicator;
import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.PumaArabicUi;
import com.fenvozo.glass.PumaExpiryNotice;
import com.fenvozo.glass.PumaGradients;
import com.fenvozo.glass.PumaHomeColors;
import com.fenvozo.glass.PumaPlaylistLogin;
import com.fenvozo.glass.PumaPromoHome;
import com.fenvozo.glass.PumaSectionColors;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaUiColors;
import com.lanlano.iboaio.guide.GuideActivity;
import com.lanlano.iboaio.guide.LiveStyle;
import com.pumatv.one.R;
import com.telvito.HomeBackdropLoader;
import com.telvito.ThemeChooser;
import com.telvito.ThemeSettings;

/** Home, in the theme the panel or the user chose, with its nav tiles. */
public class HomeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PumaStartupGate.guardEntry(this)) return;
        setContentView(ThemeChooser.layoutFor(this));
        PumaSectionColors.init(this);
        for (int id : new int[]{R.id.ly_live, R.id.ly_movie, R.id.ly_series, R.id.ly_change, R.id.ly_setting,
                R.id.ly_reload, R.id.ly_exit, R.id.btn_my_list_t6}) {
            View tile = findViewById(id);
            if (tile != null) tile.setOnClickListener(this);
        }
        GlassHomeBinder.bindToActivity(this);
        GlassHomeBinder.bindContinueWatching(this);
        GlassHomeBinder.bindRecentlyAdded(this);
        GlassHomeBinder.bindExpiry(this);
        GlassHomeBinder.checkPlaylistChange(this);
        GlassHomeBinder.refreshHomeIfEmpty(this);
        PumaHomeColors.apply(this);
        PumaGradients.home(this);
        PumaUiColors.homeActivity(this);
        PumaArabicUi.home(this);
        GlassVpnIndicator.attach(this);
        PumaPromoHome.styleVpn(this);
        if (!PumaPromoHome.load(this)) HomeBackdropLoader.load(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PumaPromoHome.focus(this, hasFocus);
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
        }
    }

    /** The settings: the home theme picker and the live TV style chooser. */
    private void settings() {
        String[] items = {PumaArabicUi.tr(this, "Themes"), PumaArabicUi.tr(this, "Live TV style")};
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) ThemeSettings.show(HomeActivity.this);
                        else LiveStyle.show(HomeActivity.this);
                    }
                })
                .show();
    }
}
