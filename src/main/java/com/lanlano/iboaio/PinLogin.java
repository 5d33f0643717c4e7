/*
 * Intercepts the add-playlist action when the stored app info enables PIN login, offering a
 * chooser between the usual credential path and a PIN dialog. choose() decides whether to take
 * over, and pinBox() collects the digits. send() posts the device MAC and PIN as JSON to the
 * panel's pin_login endpoint on a background thread. done() then runs on the main thread: it
 * replaces any saved playlist with the same id, persists the app info and refreshes the activity's
 * list. The static passing flag links choose() to the chooser's forward path, so a nested call
 * during forwarding falls through to the normal handling.
 */
package com.lanlano.iboaio;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.PanelUrl;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.models.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import storage.AppInfoLoader;

import util.DeviceId;

/**
 *  PIN sign-in for adding a playlist.
 *
 *  When PIN login is enabled, the add-playlist chooser offers
 *  "Username & password" or "PIN". The PIN is sent together with the
 *  device MAC to the panel; the returned playlist is saved into the
 *  app info and shown in the list.
 */
public final class PinLogin {

    /* true only while this class is forwarding to the normal handling */
    private static boolean passing = false;

    /**
     * Holds no instance state; every entry point is static.
     */
    private PinLogin() {
    }

    /**
     * Call this first inside the add-playlist handler.
     * Returns true when the event was handled here; the caller
     * then returns immediately. All faults fall back to the normal
     * handling.
     *
     * @return true if the normal handling must not run.
     */
    public static boolean choose(final ChangePlaylistActivity activity, int which) {
        // Every fault, including a failed dialog build, lands in the outer catch and yields false,
        // so the caller carries on with its own handling.
        try {
            // Set only while the chooser forwards the credential choice through
            // onAddPlaylistChoice(-1); if that handler calls choose again, this makes the nested
            // call fall through.
            if (passing) {
                return false; // re-entrant guard: never re-open
            }
            // The forward below passes this same -1, so a nested call would pass this check and
            // depends on the passing flag instead.
            if (which != -1) {
                return false; // only the add-playlist action
            }
            AppInfoLoader load = null;
            // A loader that fails to build is treated like PIN login being off, because a null
            // info returns false below.
            try {
                load = new AppInfoLoader(activity);
            } catch (Throwable skip) {
                load = null;
            }
            AppInfoModel info = (load == null) ? null : load.getAppInfoModel();
            // Only the exact string "1" enables the PIN path; null, empty or any other value keeps
            // the normal flow.
            if (info == null || !"1".equals(info.getPin_login())) {
                return false; // PIN login is off
            }

            // Index 0 is the credential path and index 1 the PIN path; the click handler below
            // depends on this order.
            final String[] labels = new String[] {"Username & password", "PIN"};
            new android.app.AlertDialog.Builder(activity,
                    android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle("Add Playlist")
                    .setItems(labels, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // Any index other than 1 is treated as the credential choice.
                            if (which == 1) {
                                pinBox(activity);

                            } else {
                                // username & password: forward to the normal handling
                                passing = true;
                                // passing is cleared in finally so a throwing forward cannot leave
                                // the chooser disabled for later calls.
                                try {
                                    activity.onAddPlaylistChoice(-1);
                                } catch (Throwable forward) {
                                } finally {
                                    passing = false;
                                }
                            }
                        }
                    })
                    .show();
            // Returns true once the chooser is shown; the choice itself is handled later by the
            // click listener, so the caller must not also run its handling.
            return true;

        } catch (Throwable fault) {
            return false;
        }
    }

    static void pinBox(final ChangePlaylistActivity activity) {
        final android.widget.EditText in = new android.widget.EditText(activity);
        // Numeric password input masks the digits and requests a number keypad.
        in.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        in.setGravity(android.view.Gravity.CENTER);
        in.setTextSize(26);
        in.setHint("PIN");

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
                activity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("Log in with a PIN")
                .setMessage("Type the PIN you got from your provider.")
                .setView(in)
                .setPositiveButton("Log in", null) // wired below to stay open
                .setNegativeButton("Cancel", null)
                .create();
        // The positive button gets a null listener at build time and is rewired here after
        // showing, because a builder listener would dismiss the dialog on every click; this one
        // keeps it open for validation and for the server's reply.
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            public void onShow(android.content.DialogInterface shown) {
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(android.view.View view) {
                        // Non-digits are stripped, so "12 34" is sent as "1234"; input with no
                        // digits at all is rejected in place without a request.
                        String pin = in.getText().toString().replaceAll("\\D+", "");
                        if (pin.isEmpty()) {
                            in.setError("Type your PIN");
                            return;
                        }
                        // The button stays disabled while the request runs, blocking a second
                        // send; done() re-enables it on each failure path.
                        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(false);
                        dialog.setMessage("Checking the PIN\u2026");
                        send(activity, dialog, pin);
                    }
                });
            }
        });
        dialog.show();
        in.requestFocus();
    }

    private static void send(final ChangePlaylistActivity activity,
            final android.app.AlertDialog dialog, final String pin) {
        // The request runs on a new thread, and its result, null on any fault, is handed to done()
        // on the main looper because done() touches the dialog and the activity's views.
        new Thread(new Runnable() {
            public void run() {
                JSONObject res = null;
                try {
                    String panel = PanelUrl._panelUrl;
                    // A missing panel URL becomes empty and every URL gets a trailing slash, so a
                    // panel with or without a final slash yields the same pin_login.php path.
                    if (panel == null) {
                        panel = "";
                    }
                    panel = panel.trim();
                    if (!panel.endsWith("/")) {
                        panel = panel + "/";
                    }
                    String mac = new AppInfoLoader(activity).getMacAddress();
                    JSONObject body = new JSONObject()
                            .put("mac", mac)
                            .put("pin", pin);
                    res = PanelClient.post(
                            panel + "api/device/pin_login.php", body);

                } catch (Throwable fault) {
                    // Any fault while reading the MAC, building the body or posting is turned into
                    // null, which done() reports as a connectivity failure.
                    res = null;
                }
                // A final copy is needed for capture by the main-thread Runnable.
                final JSONObject final_res = res;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        done(activity, dialog, final_res);
                    }
                });
            }
        }).start();
    }

    private static void done(ChangePlaylistActivity activity,
            android.app.AlertDialog dialog, JSONObject res) {
        // Three outcomes: a null reply keeps the dialog open with a connectivity message; a reply
        // without ok true or without a playlist object shows the server's error text or a default;
        // otherwise the playlist is stored and the dialog dismissed.
        try {
            if (res == null) {
                dialog.setMessage(
                        "Could not reach the service. Check the internet and try again.");
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(true);
                return;
            }

            JSONObject fresh = res.optJSONObject("playlist");

            // ok defaults to false, so a reply missing the flag counts as a rejection even when it
            // carries a playlist.
            if (!res.optBoolean("ok", false) || fresh == null) {
                dialog.setMessage(res.optString("error", "That PIN is not valid."));
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(true);
                return;
            }

            // Works on the model returned by a new loader rather than on activity.appInfoModel;
            // the activity field is overwritten with it further down.
            AppInfoLoader loader = new AppInfoLoader(activity);
            AppInfoModel info = loader.getAppInfoModel();

            List<AppInfoModel.UrlModel> merged;

            List<AppInfoModel.UrlModel> results = info.getResult();

            // The existing list is copied, so the removals and the add below build a new list that
            // then replaces the model's result.
            if (results == null) {

                merged = new ArrayList<AppInfoModel.UrlModel>();

            } else {

                merged = new ArrayList<AppInfoModel.UrlModel>(results);

            }

            /* drop any existing entry with the same id, walking backwards */

            String id = fresh.optString("id", "");

            // Walking from the end lets remove(i) run without skipping the next entry. getId is
            // found by reflection and compared through String.valueOf, so for id "42" an entry
            // returning the Integer 42 also matches; entries whose lookup fails are kept.
            for (int i = merged.size() - 1; i >= 0; i--) {
                try {
                    AppInfoModel.UrlModel e = merged.get(i);
                    Object v = e.getClass().getMethod("getId").invoke(e);

                    if (id.equals(String.valueOf(v))) {
                        merged.remove(i);
                    }

                } catch (Throwable skip) {
                }
            }

            // The new entry is appended after the removals, so a PIN add whose id already exists
            // replaces that entry and moves it to the end.
            AppInfoModel.UrlModel item = new AppInfoModel.UrlModel();
            item.setId(id);
            item.setName(fresh.optString("name", "My playlist"));
            item.setExpiry(fresh.optString("expiry", ""));
            item.setUrl(fresh.optString("url", ""));

            /*
             * A PIN add is marked with is_protected. The field is set
             * reflectively; any failure is absorbed by the catch below,
             * so it can never break the add.
             */
            try {
                java.lang.reflect.Field fp =
                        item.getClass().getDeclaredField("is_protected");
                fp.setAccessible(true);
                fp.set(item, "1");

            } catch (Throwable skip) {
            }

            merged.add(item);
            info.setResult(merged);

            // A fault from saving skips the screen update and the dismiss and shows the retry
            // message from the outer catch.
            loader.saveAppInfo(info); // persist

            try {
                // A failure here is ignored, so the playlist stays added and saved.
                DeviceId.setAppInfo(info);

            } catch (Throwable skip) {
            }

            /* update the screen's state and refresh the list */

            try {
                // The activity's model, playlist field and adapter all receive the same merged
                // list, and notifyDataSetChanged redraws the list from it.
                activity.appInfoModel = info;
                activity.playlists = merged;

                if (activity.playlistAdapter != null) {
                    activity.playlistAdapter.urls = merged;
                    activity.playlistAdapter.notifyDataSetChanged();
                }

            } catch (Throwable skip) {
            }

            // The dialog closes only on this success path; every failure leaves it open for
            // another try.
            dialog.dismiss();

            Toast.makeText(activity, "Playlist added: " + fresh.optString("name", ""),
                    Toast.LENGTH_LONG).show();

        } catch (Throwable fault) {
            // Reached by any fault after a reply arrives, for example a null stored model; the
            // button is re-enabled for a retry, with its own guard in case the button is
            // unavailable.
            dialog.setMessage("Could not add the playlist. Try again.");

            try {
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(true);

            } catch (Throwable still) {
            }
        }
    }
}
