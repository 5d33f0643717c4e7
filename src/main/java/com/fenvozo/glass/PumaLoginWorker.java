/*
 * Runs one login request to the panel off the UI thread and applies the outcome. start() shows a
 * progress dialog and runs this Runnable on a new thread, which posts the request. It then sets
 * complete and posts itself to the UI thread, where the second run() call goes to finish(). On
 * success the token is stored and the activity recreated; otherwise the user gets a toast and
 * returns to the method chooser.
 */
package com.fenvozo.glass;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class PumaLoginWorker implements Runnable {
    /**
     * Switches run() between its background pass (false) and its UI-thread pass (true); it is set
     * only after result has been written.
     */
    private boolean complete;
    private final AppInfoModel info;
    private final int mode;
    private String pass;
    private ProgressDialog progress;
    private JSONObject result;
    private final MainActivity activity;
    private String user;

    public PumaLoginWorker(MainActivity activity, AppInfoModel info, int mode, String user, String pass) {
        this.activity = activity;
        this.info = info;
        this.mode = mode;
        this.user = user;
        this.pass = pass;
    }

    private void finish() {
        MainActivity activity = this.activity;
        // If the activity is already gone, the result is dropped and no dialog or toast is shown.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ProgressDialog progress = this.progress;
            if (progress != null) {
                progress.dismiss();
            }

            JSONObject result = this.result;
            if (result != null && result.optBoolean("ok")) {
                String token = result.optString("puma_login_token");
                boolean validToken = token.matches("[a-f0-9]{64}");
                // Success also requires a valid token unless MAC login is allowed; in that case an
                // invalid token is stored as "", which attach() ignores.
                if (info.puma_login.methods.mac_login || validToken) {
                    if (!validToken) {
                        token = "";
                    }

                    SharedPreferences.Editor editor = PumaLoginUi.prefs(activity).edit();
                    editor.putString(PumaLoginUi.base(), token);
                    // commit() writes synchronously, so recreate() only runs once the token is
                    // saved; a failed write falls through to the failure toast.
                    if (editor.commit()) {
                        activity.recreate();
                        return;
                    }
                }
            }

            Toast toast = Toast.makeText(activity, PumaLoginUi.ar(activity) ? "\u062a\u0639\u0630\u0631 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644. \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0623\u0648 \u062a\u0648\u0627\u0635\u0644 \u0645\u0639 \u0645\u0633\u0624\u0648\u0644 \u0627\u0644\u062e\u062f\u0645\u0629." : "Login failed. Check your details or contact the service administrator.", 1);
            toast.show();
            PumaLoginUi.show(activity, this.info);
        }

    }

    // Sends the body as JSON (POST when present) and parses a JSON reply of at most 64 KiB; null on any failure
    private static JSONObject http(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            // Redirects are not followed, so a 3xx reply usually has no JSON body, and parsing it
            // returns null, which counts as a failed login.
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");

            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream output = connection.getOutputStream();
                output.write(body.toString().getBytes("UTF-8"));
                output.close();
            }

            InputStream input;
            int responseCode = connection.getResponseCode();
            // For status 400 and above the error stream is read, so a JSON error body is still
            // parsed, and the caller then checks its "ok" flag.
            if (responseCode >= 400) {
                input = connection.getErrorStream();
            } else {
                input = connection.getInputStream();
            }

            if (input == null) {
                return null;
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];

            while (true) {
                int read = input.read(chunk);
                if (read <= 0) {
                    break;
                }

                buffer.write(chunk, 0, read);
                // More than 64 KiB aborts the read, and the thrown IOException turns into a null
                // result.
                if (buffer.size() > 65536) {
                    throw new IOException();
                }
            }

            input.close();
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Throwable e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void run() {
        if (this.complete) {
            this.finish();
        } else {
            try {
                String base = PumaLoginUi.base();
                if (!base.isEmpty()) {
                    // With a non-https panel URL, base() is empty, no request is made, and result
                    // stays null, so finish() reports failure.
                    String url = base.concat("api/device/puma_login.php");
                    JSONObject body = new JSONObject();
                    body.put("mac", this.info.getMac_address());
                    // Mode 1 sends username and password; any other mode sends the PIN, which the
                    // form stored in the user field.
                    if (this.mode == 1) {
                        body.put("method", "credentials_login");
                        body.put("username", this.user);
                        body.put("password", this.pass);
                    } else {
                        body.put("method", "pin_login");
                        body.put("pin", this.user);
                    }

                    this.result = http(url, body);
                }
            } catch (Throwable ignored) {
            }

            // Drop the credentials, then finish on the UI thread
            this.user = null;
            this.pass = null;
            this.complete = true;
            this.activity.runOnUiThread(this);
        }
    }

    /**
     * Must be called on the UI thread, since it creates the progress dialog; the dialog is
     * indeterminate and not cancelable and is dismissed in finish().
     */
    public void start() {
        MainActivity activity = this.activity;
        this.progress = ProgressDialog.show(activity, "PUMA ONE", PumaLoginUi.ar(activity) ? "\u062c\u0627\u0631\u064d \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644\u2026" : "Verifying login\u2026", true, false);
        (new Thread(this)).start();
    }
}
