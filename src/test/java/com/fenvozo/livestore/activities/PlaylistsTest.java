/*
 * Robolectric tests of the chosen playlist's catalog and of ChangePlaylistActivity, the screen
 * that lists, edits, adds and switches playlists. Tests start behind the gate with the fixture's
 * playlists, then either query RealmController directly or click rows and buttons on the screen
 * and wait for the stub panel or a started Home or MainActivity intent. Saving, adding and PIN
 * login reach the panel asynchronously, so each result is awaited with Wait.until. Tests that stop
 * the stub servers restart nothing themselves and stop them again in finally. The device MAC in
 * lower case is the key under which the stub panel stores each device's playlists.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.AddPlaylistFragment;
import app.screens.ConfirmDialog;

import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.google.gson.Gson;
import com.lanlano.iboaio.PanelClient;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import storage.RealmController;
import stubs.StubServers;

/** The catalog of the chosen playlist and the playlists screen. */
public class PlaylistsTest extends AppTest {

    /**
     * Each call builds a new activity that has gone through setup, so the list reflects whatever
     * app info is saved at that moment.
     */
    private ChangePlaylistActivity screen() {
        return Robolectric.buildActivity(ChangePlaylistActivity.class).setup().get();
    }

    /**
     * Joins the texts of the four row fields in a fixed order (name, url, expiry, connected) with
     * a '|' after each. Fields that are missing or not visible are skipped, so for example row 1
     * of the fixture reads "Family|Protected|Unlimited|". Every field found is assumed to be a
     * TextView.
     */
    private static String rowText(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = row(list, position);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.txt_name, R.id.txt_url, R.id.txt_expired, R.id.txt_connected}) {
            View v = h.itemView.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void theChosenPlaylistsCatalogIsLoadedWithFavouritesAndGroups() throws Exception {
        behindGate();
        RealmController db = RealmController.getInstance();
        // The fixture catalog: two live categories with four channels in All, News first with two
        // of them, one catch-up channel, one News channel matching "world", five movies and two
        // series.
        assertEquals(2, db.getCategories("live").size());
        assertEquals(4, db.getChannelsByCategory(new CategoryModel(RealmController.ALL, "All", "live"), "", true, 0).size());
        CategoryModel news = db.getCategories("live").get(0);
        assertEquals("News", news.getName());
        assertEquals(2, db.getChannelsByCategory(news, "", true, 0).size());
        assertEquals(1, db.getChannelsByCategory(new CategoryModel(RealmController.CATCH_UP, "", "live"), "", true, 0).size());
        assertEquals(1, db.getChannelsByCategory(news, "world", true, 0).size());
        assertEquals(5, db.realm.where(MovieModel.class).findAll().size());
        assertEquals("Sci-Fi", db.realm.where(MovieModel.class).equalTo("stream_id", "202").findFirst().getCategory_name());
        assertEquals(2, db.realm.where(SeriesModel.class).findAll().size());

        // A movie marked as favourite before the catalog is reloaded is expected to keep the mark
        // afterwards; stream 204 is that movie. No live channel is a favourite.
        db.setMovieFavorite("Heat (1995)", true, new GlassFavCb());
        assertTrue(CatalogLoader.load(app(), new AppInfoLoader(app()).getAppInfoModel().getResult().get(0)));
        assertTrue(db.realm.where(MovieModel.class).equalTo("stream_id", "204").findFirst().isIs_favorite());
        assertEquals(0, db.getChannelsByCategory(new CategoryModel(RealmController.FAVORITES, "", "live"), "", true, 0).size());
        // Of the three names asked for, one is not in the catalog, so two channels come back.
        assertEquals(2, db.getChannelsByIds(Arrays.asList("Sports One", "World News", "Nowhere"), "").size());
        assertNotNull(new AppInfoLoader(app()).getLoginModel().getExp_date());

        // A playlist that the provider refuses leaves the current account.
        AppInfoModel.UrlModel refused = new Gson().fromJson(
                "{\"id\":\"9\",\"url\":\"http://provider.example:8080/get.php?username=demo&password=wrong\"}", AppInfoModel.UrlModel.class);
        // Loading the refused playlist returns false, and the player API still carries the demo
        // account's credentials, so the account in use is unchanged.
        assertFalse(CatalogLoader.load(app(), refused));
        assertTrue(CatalogLoader.playerApi(app(), "").endsWith("username=demo&password=demo"));
    }

    @Test
    public void theListShowsProtectionExpiryAndTheCurrentOneAndChoosingLoadsIt() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        RecyclerView list = activity.findViewById(R.id.recycler_playlist);
        // The current playlist's row shows its name, host, a day count and Connected; the pattern
        // accepts any day count.
        assertTrue(rowText(list, 0), rowText(list, 0).matches("Demo TV\\|provider\\.example\\|\\d+ days left\\|Connected\\|"));
        assertEquals("Family|Protected|Unlimited|", rowText(list, 1));
        // Four rows: the fixture's playlists followed by the row that opens Add Playlist, which is
        // clicked at the last position in openAddForm and at position 3 in the PIN test.
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, 1).itemView.performClick();
        // Choosing a playlist loads it before Home is started, so the test polls started intents
        // until one is for HomeActivity.
        Wait.until(() -> {
            Intent i = nextStarted();
            return i != null && HomeActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // Once Home starts, the chosen playlist's id and its account's username are the ones
        // saved.
        assertEquals("2", new AppInfoLoader(app()).getPlaylistId());
        assertEquals("family", new AppInfoLoader(app()).getLoginModel().username);
    }

    @Test
    public void anM3uPlaylistLoadsItsChannels() throws Exception {
        behindGate();
        RecyclerView list = screen().findViewById(R.id.recycler_playlist);
        // Row 2 is the M3U playlist. Its channels are expected to land in the same categories as
        // the Xtream fixture: News first and four channels in All.
        row(list, 2).itemView.performClick();
        Wait.until(() -> {
            Intent i = nextStarted();
            return i != null && HomeActivity.class.getName().equals(i.getComponent().getClassName());
        });
        RealmController db = RealmController.getInstance();
        assertEquals("3", new AppInfoLoader(app()).getPlaylistId());
        assertEquals("News", db.getCategories("live").get(0).getName());
        assertEquals(4, db.getChannelsByCategory(new CategoryModel(RealmController.ALL, "All", "live"), "", true, 0).size());
    }

    @Test
    public void editingARowFillsThatPlaylistAndSavesItUnderItsId() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        // Choice 0 opens the form for the first row, filled with that playlist's name and
        // credentials.
        activity.onAddPlaylistChoice(0);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("add_playlist") != null);
        View root = activity.getSupportFragmentManager().findFragmentByTag("add_playlist").getView();
        assertEquals("Demo TV", ((EditText) root.findViewById(R.id.et_name)).getText().toString());
        assertEquals("demo", ((EditText) root.findViewById(R.id.et_username)).getText().toString());
        assertEquals("demo", ((EditText) root.findViewById(R.id.et_password)).getText().toString());
        ((EditText) root.findViewById(R.id.et_password)).setText("demo2");
        root.findViewById(R.id.btn_add).performClick();
        String mac = new AppInfoLoader(app()).getMacAddress().toLowerCase();
        // The panel's copy of the list is written asynchronously. The edited entry keeps id 1 and
        // gets the new password in its URL, so the playlist is updated and not added again.
        Wait.until(() -> StubServers.panel.playlists.get(mac) != null && StubServers.panel.playlists.get(mac).length() > 0);
        assertEquals("1", StubServers.panel.playlists.get(mac).getJSONObject(0).getString("id"));
        assertTrue(StubServers.panel.playlists.get(mac).getJSONObject(0).getString("url").contains("password=demo2"));
    }

    @Test
    public void editAndDeleteFollowThePolicy() throws Exception {
        AppInfoModel info = behindGate();
        ChangePlaylistActivity activity = screen();
        activity.onAddPlaylistChoice(1);
        // Under the fixture's policy, choice 1 is refused with a toast.
        assertEquals("This operation is not permitted.", lastToast());
        info.puma_playlist.allow_add = false;
        // The edited info is placed on the open screen's field rather than saved. With allow_add
        // off, choice -1 is refused, while choice 0 still opens the form.
        activity.appInfoModel = info;
        activity.onAddPlaylistChoice(-1);
        assertEquals("This operation is not permitted.", lastToast());
        activity.onAddPlaylistChoice(0);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("add_playlist") != null);
    }

    /**
     * Clicks the last row of the list, waits for the Add Playlist dialog, picks its first entry
     * and returns the form fragment once it is attached under the add_playlist tag.
     */
    private AddPlaylistFragment openAddForm(ChangePlaylistActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_playlist);
        row(list, list.getAdapter().getItemCount() - 1).itemView.performClick();
        Wait.until(() -> alert() != null && "Add Playlist".equals(title(alert())));
        alert().getListView().performItemClick(null, 0, 0);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("add_playlist") != null);
        return (AddPlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("add_playlist");
    }

    @Test
    public void anXtreamPlaylistIsCheckedThenSavedByThePanel() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        AddPlaylistFragment form = openAddForm(activity);
        View root = form.getView();
        ((EditText) root.findViewById(R.id.et_name)).setText("Sports");
        ((EditText) root.findViewById(R.id.et_username)).setText("sports");
        root.findViewById(R.id.btn_add).performClick();
        // Submitting without a password is stopped before anything is sent, and a toast is shown.
        assertEquals("Please enter a password", lastToast());

        ((EditText) root.findViewById(R.id.et_password)).setText("pass1");
        root.findViewById(R.id.btn_add).performClick();
        String mac = new AppInfoLoader(app()).getMacAddress().toLowerCase();
        Wait.until(() -> {
            JSONArray stored = StubServers.panel.playlists.get(mac);
            return stored != null && stored.toString().contains("\"Sports\"");
        });
        JSONArray stored = StubServers.panel.playlists.get(mac);
        // The new playlist is the last entry stored by the panel, with its URL built from the
        // provider host and the typed credentials.
        assertTrue(stored.getJSONObject(stored.length() - 1).getString("url")
                .startsWith("http://provider.example:8080/get.php?username=sports&password=pass1"));
        // After saving, the app is sent back to MainActivity, which the test awaits before acting
        // as the restarted app.
        Wait.until(() -> {
            Intent i = nextStarted();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });

        // Started again behind the gate with the panel's new app info, the list shows it.
        AppInfoModel fresh = new Gson().fromJson(PanelClient.post(
                com.fenvozo.glass.PumaLoginUi.base() + "api/device/app_info.php",
                new org.json.JSONObject().put("mac_address", mac)).toString(), AppInfoModel.class);
        // puma_can_start is set by hand before the fresh info is saved and passed through the
        // gate, so the rebuilt screen opens behind the gate with the panel's current list.
        fresh.puma_can_start = true;
        new AppInfoLoader(app()).saveAppInfo(fresh);
        com.fenvozo.glass.PumaStartupGate.accept(fresh);
        RecyclerView list = screen().findViewById(R.id.recycler_playlist);
        // The added playlist is expected in the first row.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("Sports|provider.example|"));
    }

    @Test
    public void withoutThePanelTheFormOffersARetry() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        AddPlaylistFragment form = openAddForm(activity);
        StubServers.stop();
        try {
            ((EditText) form.getView().findViewById(R.id.et_username)).setText("a");
            ((EditText) form.getView().findViewById(R.id.et_password)).setText("b");
            // With the servers stopped, submitting leads to the no_connection ConfirmDialog with
            // its message.
            form.getView().findViewById(R.id.btn_add).performClick();
            Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("no_connection") != null);
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("no_connection");
            assertEquals("Please check your internet connection", ((ConfirmDialog) dialog).message);
            // Retry fails again, before the closed dialog has gone: the dialog shows again.
            Dialog first = ((ConfirmDialog) dialog).getDialog();
            ((AlertDialog) first).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // runOneTask handles the click's posted work, and the sleep gives the retry's
            // background call time to fail before the wait for a different, showing dialog begins.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(500);
            Wait.until(() -> {
                Fragment again = activity.getSupportFragmentManager().findFragmentByTag("no_connection");
                Dialog shown = again == null ? null : ((ConfirmDialog) again).getDialog();
                return shown != null && shown != first && shown.isShowing();
            });
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void aPinAddsThePanelsPlaylistToTheList() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        RecyclerView list = activity.findViewById(R.id.recycler_playlist);
        // Row 3 is the Add Playlist row here; entry 1 of its dialog is PIN login.
        row(list, 3).itemView.performClick();
        Wait.until(() -> alert() != null && "Add Playlist".equals(title(alert())));
        alert().getListView().performItemClick(null, 1, 1);
        Wait.until(() -> alert() != null && "Log in with a PIN".equals(title(alert())));
        AlertDialog pinBox = alert();
        // The PIN field has no id to look up, so it is taken as the focused view in the dialog's
        // window.
        EditText pin = (EditText) pinBox.findViewById(android.R.id.custom).getRootView().findFocus();
        pin.setText("ab-");
        pinBox.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // "ab-" is rejected inside the dialog with an error on the field, and the dialog stays
        // open.
        assertEquals("Type your PIN", String.valueOf(pin.getError()));

        // A PIN made of digits with a space is accepted. The dialog closes once the panel's
        // playlist has been added, and the playlist lands at index 3, where the test then reads
        // it.
        pin.setText("24 68");
        pinBox.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !pinBox.isShowing());
        assertEquals("Kids TV", new AppInfoLoader(app()).getAppInfoModel().getResult().get(3).getName());
        assertTrue(rowText(list, 3), rowText(list, 3).startsWith("Kids TV|Protected|"));
    }

    @Test
    public void aPhoneOffersTheContactButton() throws Exception {
        behindGate();
        ChangePlaylistActivity activity = screen();
        // Without the TV feature, the screen shows the Contact Us button and keeps the QR hidden.
        assertEquals(View.VISIBLE, activity.contactButton.getVisibility());
        assertEquals("Contact Us", activity.contactButton.getText().toString());
        assertFalse(activity.qrImage.isShown());
    }

    @Test
    public void aTvShowsTheLoginQr() throws Exception {
        // The leanback feature has to be set before the gate and the screen are built, so the
        // screen sees a TV when it creates its views.
        org.robolectric.Shadows.shadowOf(app().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        behindGate();
        ChangePlaylistActivity activity = screen();
        assertEquals(View.VISIBLE, activity.qrImage.getVisibility());
        assertEquals("Scan to add playlist", activity.qrCaption.getText().toString());
        assertEquals(View.GONE, activity.contactButton.getVisibility());
        // After 30 s the custom QR: the image the panel's data names for its scope and version.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Wait.until(() -> "Custom QR".equals(activity.qrCaption.getText().toString()));
        // One pixel of the loaded bitmap is compared with the exact colour value the fixture image
        // is expected to carry, which tells the custom image apart from the default QR.
        Wait.until(() -> ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.qrImage).getDrawable()).getBitmap().getPixel(1, 1) == 0xFF1565C0);
    }
}
