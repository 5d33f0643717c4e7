/*
 * Static helpers for the login flow: locale check, panel base URL, private token storage,
 * attaching the stored token to panel requests, and the method-choice dialog. offer() decides at
 * startup whether the chooser must be shown, and show() builds it with PumaLoginChoice as the row
 * listener.
 */
package com.fenvozo.glass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.PanelUrl;
import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.telvito.UrlRewriter;

import java.util.ArrayList;

import org.json.JSONObject;

import storage.AppInfoLoader;

public final class PumaLoginUi {
    /**
     * Arabic is chosen by a language code starting with "ar", so regional variants also match; a
     * null language falls back to English.
     */
    public static boolean ar(Context context) {
        String language = (new AppInfoLoader(context)).getLanguage();
        boolean arabic;
        if (language != null && language.startsWith("ar")) {
            arabic = true;
        } else {
            arabic = false;
        }

        return arabic;
    }

    // Adds the stored login token to requests that go to the panel
    public static void attach(Context context, JSONObject request, String url) {
        try {
            String base = base();
            if (!base.isEmpty()) {
                String rewritten = UrlRewriter.rewrite(url);
                String token;
                // The token is only added when the rewritten URL starts with the current https
                // panel base, so requests to other hosts never carry it.
                if (rewritten != null && rewritten.startsWith(base)) {
                    // Tokens are stored under the base URL as key, so each panel keeps its own
                    // token and a changed panel URL finds none.
                    token = prefs(context).getString(base, "");
                    // Only 64 lowercase hex characters are accepted, so the empty string stored
                    // after a MAC-only success is never sent.
                    if (token.matches("[a-f0-9]{64}")) {
                        request.put("puma_login_token", token);
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    // Panel base URL with a single trailing slash, or "" unless it uses https
    public static String base() {
        String url = PanelUrl._panelUrl;
        if (url != null) {
            url = url.trim();
            String trimmed = url;
            if (url.startsWith("https://")) {
                // Any number of trailing slashes collapse to exactly one, so "…/panel///" becomes
                // "…/panel/" and "api/…" can be appended directly.
                return trimmed.replaceAll("/+$", "").concat("/");
            }
        }

        return "";
    }

    /**
     * Returns true only when the chooser was opened, so the caller knows whether to hold startup;
     * a null model, no activation permission, or a missing config or methods block returns false.
     */
    public static boolean offer(MainActivity activity, AppInfoModel model) {
        if (model == null) {
            return false;
        } else if (!model.pumaActivationAllowed()) {
            return false;
        } else {
            PumaLoginConfig config = model.puma_login;
            if (config == null) {
                return false;
            } else {
                PumaLoginMethods methods = config.methods;
                if (methods == null) {
                    return false;
                } else if (config.login_required) {
                    PumaStartupGate.reset();
                    show(activity, model);
                    return true;
                } else if (config.playlist_access
                        && methods.mac_login
                        && !activity.pumaLoginSkip
                        && model.getResult().isEmpty()) {
                    byte credentials;
                    if (!methods.credentials_login) {
                        credentials = 0;
                    } else {
                        credentials = 1;
                    }

                    byte pin;
                    if (methods.pin_login) {
                        pin = 1;
                    } else {
                        pin = 0;
                    }

                    // At least one of credentials or PIN must be enabled; with only MAC available
                    // the chooser would offer nothing beyond continuing, so it is skipped.
                    if ((credentials | pin) != 0) {
                        show(activity, model);
                        return true;
                    }

                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Private preferences file holding tokens keyed by panel base URL; it is shared by attach()
     * and PumaLoginWorker.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("puma_login_private", Context.MODE_PRIVATE);
    }

    /**
     * Nothing is shown if the activity is finishing, and the model must have non-null
     * puma_login.methods, which offer() has checked.
     */
    public static void show(MainActivity activity, AppInfoModel model) {
        if (!activity.isFinishing()) {
            PumaLoginMethods methods = model.puma_login.methods;
            boolean arabic = ar(activity);
            ArrayList<CharSequence> labels = new ArrayList<>();
            // Fixed capacity 3 fits the three possible methods; count tracks how many rows were
            // added, and modes[i] is the mode code for row i.
            int[] modes = new int[3];
            int count = 0;
            if (methods.mac_login) {
                String macLabel;
                if (arabic) {
                    macLabel = "\u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0639\u0646\u0648\u0627\u0646 MAC";
                } else {
                    macLabel = "MAC Login";
                }

                labels.add(macLabel);
                modes[count++] = 0;
            }

            if (methods.credentials_login) {
                String credentialsLabel;
                if (arabic) {
                    credentialsLabel = "\u0627\u0633\u0645 \u0627\u0644\u0645\u0633\u062a\u062e\u062f\u0645 \u0648\u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631";
                } else {
                    credentialsLabel = "Username & Password";
                }

                labels.add(credentialsLabel);
                modes[count++] = 1;
            }

            if (methods.pin_login) {
                String pinLabel;
                if (arabic) {
                    pinLabel = "\u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0631\u0645\u0632 PIN";
                } else {
                    pinLabel = "PIN Login";
                }

                labels.add(pinLabel);
                modes[count++] = 2;
            }

            // With no method enabled, no dialog appears at all.
            if (count > 0) {
                CharSequence[] items = labels.toArray(new CharSequence[count]);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                String title;
                String exitLabel;
                if (arabic) {
                    title = "\u0627\u062e\u062a\u0631 \u0637\u0631\u064a\u0642\u0629 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644";
                    exitLabel = "\u062e\u0631\u0648\u062c";
                } else {
                    title = "Choose login method";
                    exitLabel = "Exit";
                }

                // The title also shows the device MAC and key so the user can read them off the
                // screen.
                builder.setTitle(title + "\nMAC: " + model.getMac_address() + "\nKey: " + model.getDevice_key());
                builder.setItems(items, new PumaLoginChoice(activity, model, modes));
                builder.setCancelable(false);
                builder.setNegativeButton(exitLabel, new PumaStartupAction(activity, false));
                builder.show();
            }
        }

    }
}
