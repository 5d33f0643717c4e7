/*
 * Tests that when the panel requires login and denies playlist access, the launcher finishes and
 * opens the playlist screen in place of the catalog. That screen's dialog starts on the MAC tab,
 * with a Refresh button. Its buttons switch tabs, and each tab shows only its own fields.
 * Submitting a username and password stores a 64-character hex token under the panel base URL and
 * starts MainActivity again.
 */
package com.fenvozo.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/** A panel that restricts playlists opens the login screen; a login starts the app again. */
public class PlaylistLoginTest extends AppTest {

    @Test
    public void credentialsOnTheRestrictedScreenLogInAndStartAgain() throws Exception {
        // The device data is edited before launch, so the very first panel reply already restricts
        // playlists.
        JSONObject login = StubServers.panel.data.getJSONObject("device").getJSONObject("puma_login");
        login.put("login_required", true).put("playlist_access", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(main::isFinishing);
        // Read only after MainActivity finishes, so the started intent is the one its startup
        // produced.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePlaylistActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(ChangePlaylistActivity.class, next).setup();
        Dialog screen = ShadowDialog.getLatestDialog();
        assertNotNull(screen);
        // MAC first, then the other enabled methods as tabs.
        assertEquals("Refresh", ((TextView) screen.findViewById(R.id.btn_add)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_cancel).getVisibility());

        // Each tab shows only its own fields.
        assertTrue(screen.findViewById(R.id.txt_mac_address).isShown());
        assertFalse(screen.findViewById(R.id.et_username).isShown());
        // On this screen the cancel button switches to the name tab: et_name appears and the MAC
        // field hides.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.findViewById(R.id.et_name).isShown());
        assertFalse(screen.findViewById(R.id.et_username).isShown());
        assertFalse(screen.findViewById(R.id.txt_mac_address).isShown());
        // This switches to the username and password tab and relabels the submit button "Sign In".
        screen.findViewById(R.id.txt_add_xc).performClick();
        assertEquals("Sign In", ((TextView) screen.findViewById(R.id.btn_add)).getText().toString());
        assertTrue(screen.findViewById(R.id.et_password).isShown());
        assertFalse(screen.findViewById(R.id.et_name).isShown());
        ((EditText) screen.findViewById(R.id.et_username)).setText("puma");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret");
        screen.findViewById(R.id.btn_add).performClick();
        // The token is saved under the panel base URL as key, and must be exactly 64 lowercase hex
        // characters.
        Wait.until(() -> PumaLoginUi.prefs(app()).getString(PumaLoginUi.base(), "").matches("[a-f0-9]{64}"));
        // Polls started intents until one targets MainActivity, showing the app restarted after
        // login.
        Wait.until(() -> {
            Intent i = nextStarted();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }
}
