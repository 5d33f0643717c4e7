package com.fenvozo.livestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvozo.glass.PumaBootDeviceInfo;
import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.glass.PumaMonitor;
import com.fenvozo.glass.PumaPlaylistLogin;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.google.gson.Gson;
import com.lanlano.iboaio.PanelClient;
import com.pumatv.one.R;

import org.json.JSONObject;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import util.DeviceId;

/**
 * The launcher. It asks the panel for this device's app info, then offers login when the panel
 * asks for it, or lets the startup gate decide: approved opens Home with the chosen playlist,
 * refused shows the access dialog.
 */
public class MainActivity extends Activity {
    public AppInfoLoader appInfoLoader;
    public View loadingView;
    /** Set once the access dialog is up, so it is never shown twice. */
    public boolean pumaDialogShown;
    /** Set when the user chose MAC login, so the login chooser is not offered again. */
    public boolean pumaLoginSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pumaLoginSkip = savedInstanceState != null && savedInstanceState.getBoolean("pumaLoginSkip");
        setContentView(R.layout.activity_main);
        appInfoLoader = new AppInfoLoader(this);
        loadingView = findViewById(R.id.loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppInfoModel info = requestAppInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) onAppInfo(info);
                    }
                });
            }
        }, "app-info").start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pumaLoginSkip", pumaLoginSkip);
    }

    /** The panel's app info for this device, or null when the panel can't be reached. */
    AppInfoModel requestAppInfo() {
        String base = PumaLoginUi.base();
        if (base.isEmpty()) return null;
        try {
            String url = base + "api/device/app_info.php";
            JSONObject body = new JSONObject()
                    .put("mac_address", appInfoLoader.getMacAddress())
                    .put("device_key", appInfoLoader.getDeviceKey())
                    .put("app_type", appInfoLoader.getAppType())
                    .put("version", LTVApp.version);
            PumaBootDeviceInfo.attach(this, body);
            JSONObject device = body.optJSONObject("puma_device_info");
            if (device != null) appInfoLoader.setDeviceType(device.optString("type"));
            PumaLoginUi.attach(this, body, url);
            JSONObject reply = PanelClient.post(url, body);
            if (reply == null) return null;
            AppInfoModel info = new Gson().fromJson(reply.toString(), AppInfoModel.class);
            appInfoLoader.saveAppInfo(info);
            DeviceId.setAppInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    void onAppInfo(AppInfoModel info) {
        if (info == null) {
            AppInfoModel saved = appInfoLoader.getAppInfoModel();
            if (saved == null) {
                saved = new AppInfoModel();
                saved.mac_address = appInfoLoader.getMacAddress();
                saved.device_key = appInfoLoader.getDeviceKey();
            }
            PumaStartupGate.show(this, saved, true);
            return;
        }
        if (PumaPlaylistLogin.openRestricted(this, info) || PumaLoginUi.offer(this, info)) return;
        continueStartup(info);
    }

    /** The gate decides; approved starts monitoring and opens the chosen playlist on Home. */
    public void continueStartup(final AppInfoModel info) {
        if (!PumaStartupGate.accept(info)) {
            PumaStartupGate.show(this, info, false);
            return;
        }
        PumaMonitor.boot(this, info);
        PumaStartupGate.prefetch(this);
        final AppInfoModel.UrlModel playlist = chosenPlaylist(info);
        if (playlist == null) {
            startActivity(new Intent(this, ChangePlaylistActivity.class));
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = CatalogLoader.load(MainActivity.this, playlist);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this,
                                loaded ? HomeActivity.class : ChangePlaylistActivity.class));
                        finish();
                    }
                });
            }
        }, "playlist-load").start();
    }

    /** The current playlist when it is still listed, else the first one, else null. */
    private AppInfoModel.UrlModel chosenPlaylist(AppInfoModel info) {
        if (info.getResult() == null || info.getResult().isEmpty()) return null;
        String current = appInfoLoader.getPlaylistId();
        for (AppInfoModel.UrlModel url : info.getResult()) {
            if (url.getId() != null && url.getId().equals(current)) return url;
        }
        return info.getResult().get(0);
    }
}
