package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pumatv.one.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.AppInfoLoader;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void launcherShowsThePanelsRefusalWithThisDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activation required", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        AppInfoLoader loader = new AppInfoLoader(activity);
        assertTrue(message, message.contains("MAC: " + loader.getMacAddress()));
        assertTrue(message, message.contains("Device Key: " + loader.getDeviceKey()));
    }
}
