/*
 * Lists the device's playlists from the saved app info and lets the user load one, add one, or
 * edit and delete one through a row menu. In this class, refresh is the only place that sets
 * playlists, urlModels and the adapter; delete writes the shortened list back to storage and calls
 * refresh again. Add, edit and delete each ask PumaPlaylistPolicy first and show its denial when
 * refused. Loading runs CatalogLoader off the main thread, then replaces the whole task with Home.
 * The QR controller follows the activity's start, stop and destroy.
 */
package com.fenvozo.livestore.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.screens.AddPlaylistFragment;

import com.fenvozo.glass.PumaPlaylistLogin;
import com.fenvozo.glass.PumaPlaylistPolicy;
import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.iboaio.PinLogin;
import com.lanlano.iboaio.PumaQrController;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import storage.AppInfoLoader;
import storage.CatalogLoader;

/**
 * The playlists of this device: choose one to load it and open Home, add one (form, or PIN when
 * the panel allows it), edit or delete one with the menu key as the policy allows; with the
 * device's MAC and key, and the QR card on TV or the contact button on phones.
 */
public class ChangePlaylistActivity extends FragmentActivity
        implements Function3<AppInfoModel.UrlModel, Integer, Boolean, Unit> {
    /**
     * Saved app info as filtered by PumaPlaylistLogin.screenInfo; when it is null the list below
     * stays empty.
     */
    public AppInfoModel appInfoModel;
    /**
     * The same list object as playlists; refresh assigns both together.
     */
    public List<AppInfoModel.UrlModel> urlModels;
    public List<AppInfoModel.UrlModel> playlists;
    public PlaylistAdapter playlistAdapter;
    public Button contactButton;
    public TextView macText;
    public TextView deviceKeyText;
    public View qrImage;
    public TextView qrCaption;
    private RecyclerView list;
    /**
     * Stays null when guardEntry stops onCreate early, which is why onStart, onStop and onDestroy
     * check it.
     */
    private PumaQrController qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the guard refuses, onCreate returns before any view or the QR controller is set up.
        if (!PumaPlaylistLogin.guardEntry(this)) return;
        setContentView(R.layout.activity_change_playlist);
        contactButton = findViewById(R.id.btn_contact);
        macText = findViewById(R.id.txt_mac);
        deviceKeyText = findViewById(R.id.txt_key);
        qrImage = findViewById(R.id.image_qr);
        qrCaption = findViewById(R.id.txt_qr_caption);
        list = findViewById(R.id.recycler_playlist);
        list.setLayoutManager(new LinearLayoutManager(this));
        AppInfoLoader loader = new AppInfoLoader(this);
        macText.setText(loader.getMacAddress());
        deviceKeyText.setText(loader.getDeviceKey());
        refresh();
        qr = PumaQrController.create(this);
        // The login screen covers the list only while the panel restricts playlists.
        if (PumaPlaylistLogin.screenInfo(null) != null) PumaPlaylistLogin.show(this);
    }

    /** Shows the current app info's playlists, the current one marked. */
    public void refresh() {
        appInfoModel = PumaPlaylistLogin.screenInfo(new AppInfoLoader(this).getAppInfoModel());
        List<AppInfoModel.UrlModel> result = appInfoModel == null ? null : appInfoModel.getResult();
        // A missing app info or result list becomes an empty list, so the loop and the adapter
        // never see null.
        playlists = result == null ? new ArrayList<AppInfoModel.UrlModel>() : result;
        urlModels = playlists;
        String current = new AppInfoLoader(this).getPlaylistId();
        // -1 means no row is marked; if ids repeat, the last match wins because the loop does not
        // stop early.
        int selected = -1;
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getId() != null && playlists.get(i).getId().equals(current)) selected = i;
        }
        // A fresh adapter on each refresh; this activity is also the Function3 callback whose
        // invoke handles row events.
        playlistAdapter = new PlaylistAdapter(playlists, this, selected, this);
        list.setAdapter(playlistAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (qr != null) qr.start();
    }

    @Override
    protected void onStop() {
        if (qr != null) qr.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (qr != null) qr.dispose();
        super.onDestroy();
    }

    /** A playlist row (chosen: load it and open Home) or the add card (null). */
    @Override
    public Unit invoke(AppInfoModel.UrlModel playlist, Integer position, Boolean clicked) {
        // Rows also report focus with clicked false; only a click acts.
        if (!clicked) return Unit.INSTANCE;
        if (playlist == null) {
            // When PinLogin.choose does not take over (returns false), the form opens with index
            // -1 for a new playlist.
            if (!PinLogin.choose(this, -1)) onAddPlaylistChoice(-1);
        } else {
            open(playlist);
        }
        return Unit.INSTANCE;
    }

    private void open(final AppInfoModel.UrlModel playlist) {
        // Indeterminate and not cancelable, so the user waits until the load thread reports back.
        final ProgressDialog progress = ProgressDialog.show(this, null, "Loading " + playlist.getName() + "...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The catalog loads off the main thread; the result is handed back through
                // runOnUiThread.
                final boolean loaded = CatalogLoader.load(ChangePlaylistActivity.this, playlist);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // On failure the user stays on this screen with the list unchanged.
                        if (!loaded) {
                            Toast.makeText(ChangePlaylistActivity.this, "Could not load " + playlist.getName(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent home = new Intent(ChangePlaylistActivity.this, HomeActivity.class);
                        // Clearing the task leaves Home as the only activity, so Back from Home
                        // does not return here.
                        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(home);
                        finish();
                    }
                });
            }
        }, "playlist-load").start();
    }

    /** Opens the playlist form: -1 adds, a row index edits that playlist. */
    public void onAddPlaylistChoice(int index) {
        // Adding checks the policy against the whole app info; editing checks it for the playlist
        // at that row index.
        if (index == -1 ? !PumaPlaylistPolicy.add(appInfoModel) : !PumaPlaylistPolicy.at(appInfoModel, playlists, index)) {
            PumaPlaylistPolicy.denied(this);
            return;
        }
        AddPlaylistFragment form = new AddPlaylistFragment();
        // The form gets this activity and the index, so -1 adds and any row index edits.
        form.hostContext = this;
        form.selectedIndex = index;
        form.show(getSupportFragmentManager(), "add_playlist");
    }

    /** The menu key on a playlist row offers Edit and Delete. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focused = getCurrentFocus();
        // Acts only when focus sits inside a row of the playlist list; otherwise the key goes to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && focused != null && list.findContainingViewHolder(focused) != null) {
            final int position = list.findContainingViewHolder(focused).getAdapterPosition();
            // Positions outside playlists, such as NO_POSITION (-1) or any adapter row past them,
            // fall through to default handling.
            if (position >= 0 && position < playlists.size()) {
                rowMenu(position);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void rowMenu(final int position) {
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(playlists.get(position).getName())
                .setItems(new String[]{"Edit", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is Edit, which reuses the playlist form with this row's index;
                        // item 1 is Delete.
                        if (which == 0) onAddPlaylistChoice(position);
                        else delete(position);
                    }
                })
                .show();
    }

    private void delete(int position) {
        if (!PumaPlaylistPolicy.delete(appInfoModel, playlists.get(position))) {
            PumaPlaylistPolicy.denied(this);
            return;
        }
        // Works on a copy before saving: with [A, B, C] and position 1, [A, C] is saved and
        // refresh reads it back from storage.
        List<AppInfoModel.UrlModel> kept = new ArrayList<>(playlists);
        kept.remove(position);
        appInfoModel.setResult(kept);
        new AppInfoLoader(this).saveAppInfo(appInfoModel);
        refresh();
    }
}
