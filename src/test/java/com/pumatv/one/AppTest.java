/*
 * Base for the screen tests: each test runs under Robolectric with StubServers started and four
 * Realm model tables emptied beforehand, and the startup gate is reset afterwards. behindGate
 * prepares an accepted app info with its first playlist loaded, and the helpers read the newest
 * dialog, toast and started intent and lay lists out so their rows can be read.
 */
package com.pumatv.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import storage.RealmController;
import stubs.StubServers;

/** The app under Robolectric against fresh stand-ins; helpers to look at what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void stubs() throws Exception {
        StubServers.start();
        for (Class<?> model : new Class<?>[]{CategoryModel.class, EPGChannel.class, MovieModel.class, SeriesModel.class}) {
            RealmController.getInstance().realm.delete(model);
        }
    }

    @After
    public void gateClosed() {
        // Resets the gate after each test so one test's accept does not carry into the next.
        PumaStartupGate.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An app info that allows start: the stand-in panel's device with its playlists. */
    protected static AppInfoModel allowedInfo() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // folder.
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/app-info-allowed.json")), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, AppInfoModel.class);
    }

    /** A try behind the activation gate: its own accept call, the app info saved, playlist 0 loaded. */
    protected static AppInfoModel behindGate() throws Exception {
        AppInfoModel info = allowedInfo();
        AppInfoLoader loader = new AppInfoLoader(app());
        // The MAC address and device key are replaced with this device's own, so the saved info
        // matches the device.
        info.mac_address = loader.getMacAddress();
        info.device_key = loader.getDeviceKey();
        // Saved before accept, then playlist 0 is loaded; a result list that is empty fails here
        // with an index error.
        loader.saveAppInfo(info);
        PumaStartupGate.accept(info);
        CatalogLoader.load(app(), info.getResult().get(0));
        return info;
    }

    protected static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; a dismissed one or another Dialog type gives null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    protected static String title(AlertDialog d) {
        // String.valueOf turns a missing title into the text null.
        return String.valueOf(shadowOf(d).getTitle());
    }

    protected static String lastToast() {
        java.util.List<Toast> toasts = shadowOf(app()).getShownToasts();
        // Reads the private text field from the shadow of the newest toast; gives null when no
        // toast has shown.
        return toasts.isEmpty() ? null : String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toasts.get(toasts.size() - 1)), "text"));
    }

    /** A list's row, after laying the list out on a large screen. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Forces an exact 2000 by 4000 layout so rows get bound; a position outside it gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static Intent nextStarted() {
        // Takes the next started intent off Robolectric's queue, so each call sees a later one;
        // null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
