package com.lanlano.exo;

import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.glass.PumaMonitor;

import com.lanlano.iboaio.PanelClient;

import org.json.JSONException;
import org.json.JSONObject;

import storage.AppInfoLoader;

/**
 * Posts one monitoring report to the panel and hands the panel's reply to
 * PumaMonitor.response, tagged with the monitoring session it was made in.
 */
public final class MonitorReportJob implements Runnable {
    public final ActivityPresenceTracker tracker;
    public final String appType;
    public final String page;
    private final int session = PumaMonitor.epoch;

    public MonitorReportJob(ActivityPresenceTracker tracker, String appType, String page) {
        this.tracker = tracker;
        this.appType = appType;
        this.page = page;
    }

    @Override
    public void run() {
        String base = PumaLoginUi.base();
        if (base.isEmpty()) return;
        try {
            String url = base + "api/device/monitor.php";
            AppInfoLoader loader = new AppInfoLoader(tracker.appContext);
            JSONObject body = new JSONObject()
                    .put("mac", loader.getMacAddress())
                    .put("app_type", appType)
                    .put("page", page)
                    .put("interval", PumaMonitor.interval);
            PumaLoginUi.attach(tracker.appContext, body, url);
            // A lost report is not retried; the next tick sends a new one.
            JSONObject reply = PanelClient.post(url, body);
            if (reply != null) PumaMonitor.response(tracker.appContext, reply, session);
        } catch (JSONException ignored) {
            // the body is built from plain values
        }
    }
}
