/*
 * Runs MainActivity against a local panel server and checks the dialogs that startup shows. For a
 * new device the panel offers a login chooser, MAC login leads to "Activation required", and a
 * stopped server leads to "Connection required". A PIN login stores a token, which the next
 * request sends back. The dialogs appear only after panel replies, so every check waits on alert()
 * and never reads it at once.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.iboaio.PanelClient;
import com.pumatv.one.AppTest;
import com.pumatv.one.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import storage.AppInfoLoader;
import stubs.StubServers;

/** The start and device login, from the launcher against the stand-in panel. */
public class StartupTest extends AppTest {

    /**
     * Setup runs the activity through create and resume, so the startup request to the panel
     * begins here.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog waitForAlert() {
        Wait.until(() -> alert() != null);
        return alert();
    }

    /** The panel holds no playlists for a new device, so it offers the login chooser; MAC login goes on. */
    private static AlertDialog macLogin() {
        // Item 0 of the chooser is MAC login; choosing it must lead to the refusal dialog.
        Wait.until(() -> alert() != null && title(alert()).startsWith("Choose login method"));
        alert().getListView().performItemClick(null, 0, 0);
        Wait.until(() -> alert() != null && title(alert()).equals("Activation required"));
        return alert();
    }

    @Test
    public void launcherShowsThePanelsRefusalWithThisDevice() {
        MainActivity activity = launch();
        AlertDialog dialog = macLogin();
        // The refusal must name this device by the same MAC and device key that the loader
        // reports, and the startup gate must stay closed.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        AppInfoLoader loader = new AppInfoLoader(activity);
        assertTrue(message, message.contains("MAC: " + loader.getMacAddress()));
        assertTrue(message, message.contains("Device Key: " + loader.getDeviceKey()));
        assertFalse(PumaStartupGate.approved());
    }

    @Test
    public void thePanelRefusesStartForAnyDevice() throws Exception {
        // Posts straight to the app_info endpoint, bypassing the UI; both MACs get puma_can_start
        // false and state "inactive", so the refusal does not depend on the MAC.
        String url = PumaLoginUi.base() + "api/device/app_info.php";
        for (String mac : new String[]{"02:00:00:00:00:01", "AA:BB:CC:DD:EE:FF"}) {
            JSONObject reply = PanelClient.post(url, new JSONObject().put("mac_address", mac).put("device_key", "1"));
            assertFalse(reply.getBoolean("puma_can_start"));
            assertEquals("inactive", reply.getString("puma_state"));
        }
    }

    @Test
    public void retryAsksThePanelAgainAndExitCloses() {
        MainActivity first = launch();
        // The negative button exits, which finishes the activity.
        macLogin().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(first::isFinishing);

        // Clears the dialogs recorded from the first launch, so alert() cannot return a stale one.
        ShadowDialog.reset();
        launch();
        AlertDialog dialog = macLogin();
        // Takes the request count before Retry; the positive button must send at least one more
        // request.
        int asked = StubServers.panel.requests.size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> StubServers.panel.requests.size() > asked);
        // The MAC login choice outlives the recreate: the refusal shows again, not the chooser.
        Wait.until(() -> alert() != null && alert() != dialog);
        assertEquals("Activation required", title(alert()));
    }

    @Test
    public void anUnreachablePanelAsksForAConnection() {
        // Stopping the servers before launch makes the first panel request fail.
        StubServers.stop();
        try {
            MainActivity activity = launch();
            AlertDialog dialog = waitForAlert();
            assertEquals("Connection required", title(dialog));
            assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("MAC: " + activity.appInfoLoader.getMacAddress()));
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void behindTheGateTheChosenPlaylistOpensHome() throws Exception {
        AppInfoModel info = allowedInfo();
        assertTrue(PumaStartupGate.accept(info));
        // Only built, not set up, so no lifecycle startup runs; the loader field is set by
        // reflection before continueStartup uses it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ReflectionHelpers.setField(activity, "appInfoLoader", new AppInfoLoader(app()));
        activity.continueStartup(info);
        Wait.until(() -> activity.isFinishing());
        Intent next = nextStarted();
        while (next != null && !HomeActivity.class.getName().equals(next.getComponent().getClassName())) next = nextStarted();
        assertNotNull("Home opened", next);
        // The chosen playlist's id "1" must be saved once Home opens.
        assertEquals("1", new AppInfoLoader(app()).getPlaylistId());
    }

    @Test
    public void deviceLoginByPinStoresTheTokenAndStartsAgain() throws Exception {
        StubServers.panel.data.getJSONObject("device").getJSONObject("puma_login").put("login_required", true);
        MainActivity activity = launch();
        AlertDialog chooser = waitForAlert();
        assertTrue(title(chooser).startsWith("Choose login method"));
        ListView methods = chooser.getListView();
        // The chooser lists three methods; index 2 is PIN login.
        assertEquals(3, methods.getAdapter().getCount());

        methods.performItemClick(null, 2, 2);
        Wait.until(() -> alert() != null && title(alert()).equals("PIN Login"));
        AlertDialog form = alert();
        // Submitting an empty form shows the "Fill in all fields" toast and returns to the
        // chooser.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "Fill in all fields".equals(lastToast()));
        Wait.until(() -> alert() != null && title(alert()).startsWith("Choose login method"));

        alert().getListView().performItemClick(null, 2, 2);
        Wait.until(() -> alert() != null && title(alert()).equals("PIN Login"));
        form = alert();
        findEditText(form).setText("4321");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> PumaLoginUi.prefs(app()).getString(PumaLoginUi.base(), "").matches("[a-f0-9]{64}"));
        // Started again, the panel no longer requires login; the device still has no playlists.
        AlertDialog pinForm = form;
        Wait.until(() -> alert() != null && alert() != pinForm && title(alert()).startsWith("Choose login method"));
        // The body of the last recorded request must carry the stored token as puma_login_token.
        JSONObject lastAsk = StubServers.panel.requests.get(StubServers.panel.requests.size() - 1).getJSONObject("body");
        assertEquals(PumaLoginUi.prefs(app()).getString(PumaLoginUi.base(), ""), lastAsk.getString("puma_login_token"));
    }

    /**
     * Searches the dialog's view tree breadth-first from the decor view and returns the first
     * EditText found; an AssertionError fails the test if there is none.
     */
    private static EditText findEditText(AlertDialog d) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(d.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) views.add(g.getChildAt(i));
            }
        }
        throw new AssertionError("no field");
    }
}
