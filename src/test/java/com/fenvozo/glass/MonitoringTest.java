/*
 * Checks the periodic monitor that reports the current screen to the panel. After boot with a
 * gated app info, the interval is 60 and the saved live style is "guide". Once an interval passes,
 * a report names the home screen and the panel's reply rewrites the aio_panel preferences. Pausing
 * the activity then leads to a background report.
 */
package com.fenvozo.glass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.exo.ActivityPresenceTracker;
import com.pumatv.one.AppTest;
import com.pumatv.one.Wait;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServers;

/** The panel's interval drives reports of the screen shown; replies reconfigure the app. */
public class MonitoringTest extends AppTest {

    /**
     * Looks for a recorded report whose app_type and page both match, reading the list while
     * holding the panel object's lock.
     */
    private static boolean reported(String appType, String page) {
        synchronized (StubServers.panel) {
            for (JSONObject r : StubServers.panel.reports) {
                if (r.optString("app_type").equals(appType) && r.optString("page").equals(page)) return true;
            }
        }
        return false;
    }

    @Test
    public void reportsTheScreenThenTheBackgroundAndAppliesThePanelsReply() throws Exception {
        AppInfoModel info = behindGate();
        // Clearing the tracker's static instance stops activity presence from an earlier test
        // leaking into this one.
        ReflectionHelpers.setStaticField(ActivityPresenceTracker.class, "instance", null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        PumaMonitor.boot(home.get(), info);
        assertEquals(60, PumaMonitor.interval);
        SharedPreferences aio = app().getSharedPreferences("aio_panel", 0);
        assertEquals("guide", aio.getString("live_style_panel", null));

        // The first report comes one interval after boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Idling 61 seconds moves one second past the 60-second interval, so the first scheduled
        // report is due; the report and the reply's effects are then awaited.
        Wait.until(() -> reported("browse", "Home"));
        // The reply swaps "guide" for "classic" and adds a navigation title.
        Wait.until(() -> "classic".equals(aio.getString("live_style_panel", null)));
        assertEquals("Explore", aio.getString("discover_nav_title", null));

        // After pausing, a report with app_type "off" and an empty page is expected within about
        // three seconds.
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> reported("off", ""));
    }

    @Test
    public void onlySupportedPeriodicIntervalsTurnMonitoringOn() {
        // The return value is the interval when accepted and 0 otherwise: 300 passes with 1 and
        // true, while 120, a first argument of 2, or false each give 0.
        assertEquals(300, PumaMonitor.valid(1, true, 300));
        assertEquals(0, PumaMonitor.valid(1, true, 120));
        assertEquals(0, PumaMonitor.valid(2, true, 60));
        assertEquals(0, PumaMonitor.valid(1, false, 60));
    }
}
