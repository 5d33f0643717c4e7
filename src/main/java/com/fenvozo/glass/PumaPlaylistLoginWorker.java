/*
 * Checks a playlist login, or adds an M3U playlist for this device, on a background thread and
 * reports the result on the UI thread. start() shows a progress dialog that cannot be cancelled
 * and runs this object on a new thread. run() posts a JSON request, then re-posts itself with
 * runOnUiThread, and the complete flag sends that second call to finish(). finish() saves any
 * returned token, closes the bound form and refreshes the playlist screen, or shows a failure
 * toast.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenvozo.livestore.models.AppInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class PumaPlaylistLoginWorker implements Runnable {

    private final Activity activity;
    private final AppInfoModel info;
    /**
     * Picks the request: 3 adds an M3U playlist with user as its URL, 1 sends username and
     * password, and any other value sends user as a PIN.
     */
    private final int mode;
    private String user;
    private String pass;

    private ProgressDialog progress;
    private Dialog form;
    private JSONObject result;
    /**
     * Set after the network step so that the same run() entry point switches to finish() when it
     * is called again.
     */
    private boolean complete;

    public PumaPlaylistLoginWorker(Activity activity, AppInfoModel info, int mode, String user, String pass) {
        this.activity = activity;
        this.info = info;
        this.mode = mode;
        this.user = user;
        this.pass = pass;
    }

    public void start() {
        progress = ProgressDialog.show(activity, "STREAM HUB", PumaLoginUi.ar(activity)
            ? "جارٍ التحقق من تسجيل الدخول…" : "Verifying login…", true, false);
        new Thread(this).start();
    }

    /**
     * Must be bound before the request completes for the form to close on success; a null form is
     * skipped.
     */
    public void bindDialog(Dialog dialog) {
        form = dialog;
    }

    /**
     * Returns the parsed JSON, or null on any failure: connection error, no stream, invalid JSON
     * or an oversized body. A non-null body makes the request a POST with a JSON content type.
     * Redirects are read as the final response instead of being followed.
     */
    private static JSONObject http(String url, JSONObject body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("Accept", "application/json");
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) return null;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                text.write(buf, 0, n);
                // Responses larger than 64 KB are rejected.
                if (text.size() > 65536) throw new IOException();
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    @Override
    public void run() {
        if (!complete) {
            try {
                String base = PumaLoginUi.base();
                // An empty base leaves result null, and finish() reports that as a failed login.
                if (!base.isEmpty()) {
                    String endpoint = base.concat(mode == 3
                        ? "api/device/playlist_add.php" : "api/device/puma_login.php");
                    JSONObject body = new JSONObject();
                    body.put("mac", info.getMac_address());
                    if (mode == 3) {
                        body.put("type", "m3u");
                        body.put("name", "M3U");
                        body.put("url", user);
                    } else if (mode == 1) {
                        body.put("method", "credentials_login");
                        body.put("username", user);
                        body.put("password", pass);
                    } else {
                        body.put("method", "pin_login");
                        body.put("pin", user);
                    }
                    result = http(endpoint, body);
                }
            } catch (Throwable ignored) {
            }
            // The credentials are dropped before handing back to the UI thread, whatever the
            // outcome.
            user = null;
            pass = null;
            complete = true;
            // Posts this same Runnable to the UI thread; because complete is now true, that call
            // goes to finish().
            activity.runOnUiThread(this);
        } else {
            finish();
        }
    }

    private void finish() {
        // The activity may have closed during the request, and in that case no dialog or toast is
        // touched.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (progress != null) progress.dismiss();
        boolean ok = false;
        // Success needs ok:true in the response, and a playlist add (mode 3) needs nothing more.
        if (result != null && result.optBoolean("ok")) {
            if (mode == 3) {
                ok = true;
            } else {
                String token = result.optString("puma_login_token");
                // The token must be exactly 64 lowercase hex characters. An empty or uppercase
                // token fails, so the login is reported as failed unless MAC login is on.
                boolean tokenOk = token.matches("[a-f0-9]{64}");
                // With MAC login enabled, a response without a valid token still succeeds, and an
                // empty string is stored under the base URL key.
                if (info.puma_login.methods.mac_login || tokenOk) {
                    SharedPreferences.Editor ed = PumaLoginUi.prefs(activity).edit();
                    ed.putString(PumaLoginUi.base(), tokenOk ? token : "");
                    // commit() writes synchronously and returns false on a failed write, which
                    // then counts as a failed login.
                    ok = ed.commit();
                    if (ok && mode == 1) LoginEpg.save();
                }
            }
        }
        if (ok) {
            if (form != null) form.dismiss();
            PumaPlaylistLogin.refresh(activity);
        } else {
            Toast.makeText(activity, PumaLoginUi.ar(activity)
                ? "تعذر تسجيل الدخول. تحقق من البيانات أو تواصل مع مسؤول الخدمة."
                : "Login failed. Check your details or contact the service administrator.",
                Toast.LENGTH_LONG).show();
        }
    }

}
