package com.lanlano.exo;

import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.glass.PumaMonitor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import storage.AppInfoLoader;

/**
 * Posts one monitoring report (mode 4) to the panel and hands the panel's reply to
 * PumaMonitor.response, tagged with the monitoring session it was made in.
 */
public final class IndexedJob implements Runnable {
    public final ActivityPresenceTracker tracker;
    public final String appType;
    public final String page;
    public final int mode;
    private final int session = PumaMonitor.epoch;

    public IndexedJob(ActivityPresenceTracker tracker, String appType, String page, int mode) {
        this.tracker = tracker;
        this.appType = appType;
        this.page = page;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode != 4) return;
        String base = PumaLoginUi.base();
        if (base.isEmpty()) return;
        HttpURLConnection c = null;
        try {
            String url = base + "api/device/monitor.php";
            AppInfoLoader loader = new AppInfoLoader(tracker.appContext);
            JSONObject body = new JSONObject()
                    .put("mac", loader.getMacAddress())
                    .put("app_type", appType)
                    .put("page", page)
                    .put("interval", PumaMonitor.interval);
            PumaLoginUi.attach(tracker.appContext, body, url);
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            }
            PumaMonitor.response(tracker.appContext, new JSONObject(out.toString("UTF-8")), session);
        } catch (Throwable ignored) {
            // A lost report is not retried; the next tick sends a new one.
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
