/*
 * Builds the home theme picker as a dialog made entirely in code, lists every theme name with the
 * current one ticked, and hands a click to apply. apply records the pick through ThemeChooser,
 * starts a SaveToPanel thread that POSTs the theme with the device MAC, and restarts the home
 * activity in a fresh task so the new layout is inflated. When the panel locks the theme, both
 * show and apply stop at a toast instead. The helpers at the end supply row backgrounds,
 * drawable-or-colour fallbacks and dp conversion.
 */
package com.telvito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.glass.PumaArabicUi;

import java.util.Locale;

/**
 * Home theme picker. The chosen theme is kept locally and also saved to the panel
 * for this device's MAC.
 */
public class ThemeSettings {

    /** Display names, paired by index with VALUES. */
    static final String[] NAMES = {
            "Bento — Large Live + shortcuts",
            "Hero + Continue Watching + Trending",
            "Cards + featured hero panel",
            "Fullscreen backdrop + cards",
            "Side nav + Recently Added",
            "Hero + Recently Added",
            "Custom Backgrounds + TMDB",
    };
    /**
     * Index i pairs NAMES[i] with VALUES[i], not with the layout order: "Hero + Continue Watching
     * + Trending" at index 1 is theme 4, which ThemeChooser maps to LAYOUTS[3], activity_home_2.
     */
    static final int[] VALUES = {1, 4, 2, 3, 5, 6, 7};

    /** Opens the home theme picker dialog. */
    public static void show(final Activity activity) {
        if (activity == null) return;
        // The lock is checked before anything is built, so a locked panel shows only the toast and
        // never the dialog.
        if (ThemeChooser.isPanelLocked(activity)) {
            pumaManagedToast(activity);
            return;
        }
        if (activity.isFinishing()) return;

        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 20);
        root.setPadding(pad, pad, pad, pad);
        bg(activity, root, "round_dlg_bg", "#ff1c1f26");

        TextView title = new TextView(activity);
        title.setText(PumaArabicUi.tr(activity, "Themes"));
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(title);

        TextView sub = new TextView(activity);
        sub.setText(PumaArabicUi.tr(activity, "Pick the home screen style. It is saved to the panel too."));
        sub.setTextSize(12);
        sub.setTextColor(0xFFB9A8E0);
        sub.setGravity(Gravity.CENTER_HORIZONTAL);
        sub.setPadding(0, dp(activity, 4), 0, dp(activity, 12));
        root.addView(sub);

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);

        // currentTheme can clear a stale local pick as a side effect when the panel has moved to
        // another theme, so the tick reflects the theme actually shown.
        final int current = ThemeChooser.currentTheme(activity);
        Button first = null;
        Button selected = null;

        for (int i = 0; i < NAMES.length; i++) {
            final int value = VALUES[i];
            Button b = new Button(activity);
            b.setAllCaps(false);
            // VALUES has no duplicates, so at most one row is ticked; a current value of 0 or one
            // not in VALUES ticks none.
            boolean isSel = (value == current);
            b.setText((isSel ? "✓  " : "") + PumaArabicUi.tr(activity, NAMES[i]));
            b.setTextSize(14);
            b.setTextColor(Color.WHITE);
            com.fenvozo.glass.PumaUiColors.label(b, com.fenvozo.glass.PumaSectionColors.text);
            b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            b.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10));
            b.setBackground(rowBg(activity, isSel));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, dp(activity, 3), 0, dp(activity, 3));
            b.setLayoutParams(lp);
            b.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The dialog is closed before apply, which may finish the activity; a failure
                    // while dismissing is swallowed so apply still runs.
                    try { d.dismiss(); } catch (Exception ignored) {}
                    apply(activity, value);
                }
            });
            list.addView(b);
            if (first == null) first = b;
            if (isSel) selected = b;
        }

        ScrollView sv = new ScrollView(activity);
        sv.addView(list);
        root.addView(sv);

        Button cancel = new Button(activity);
        cancel.setText(PumaArabicUi.tr(activity, "Cancel"));
        cancel.setTextColor(Color.WHITE);
        bg(activity, cancel, "btn_fav_bg", "#ff555555");
        com.fenvozo.glass.PumaUiColors.button(cancel);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 40));
        clp.setMargins(0, dp(activity, 12), 0, 0);
        cancel.setLayoutParams(clp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { try { d.dismiss(); } catch (Exception ignored) {} }
        });
        root.addView(cancel);

        d.setContentView(root);
        if (d.getWindow() != null) {
            // Width is the smaller of 460 dp and 90% of the screen: at density 2 that is 920 px,
            // so on a 1920 px screen the result is min(920, 1728) = 920 and on a 720 px screen it
            // is 648.
            int desired = Math.min(dp(activity, 460),
                    (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f));
            d.getWindow().setLayout(desired, WindowManager.LayoutParams.WRAP_CONTENT);
            // The window background is made transparent so the rounded root drawable is the only
            // visible frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.show();
        // Focus goes to the ticked row, or to the first row when none is ticked, so a remote's
        // D-pad starts on a row.
        Button focusTarget = (selected != null) ? selected : first;
        if (focusTarget != null) focusTarget.requestFocus();
    }

    /** Apply locally and persist to the panel for this device's MAC. */
    static void apply(Activity activity, int theme) {
        if (ThemeChooser.isPanelLocked(activity)) {
            pumaManagedToast(activity);
            return;
        }
        // Re-picking the shown theme does nothing: no save, no panel call and no restart.
        if (theme == ThemeChooser.currentTheme(activity)) return;   // no change
        // setLocalTheme also stores the panel value seen now, so currentTheme keeps this pick
        // until the panel reports a different theme.
        ThemeChooser.setLocalTheme(activity, theme);
        // The network call runs off the UI thread and gets the application context, since this
        // activity is finished a few lines below.
        new Thread(new SaveToPanel(activity.getApplicationContext(), theme), "theme-save").start();
        Toast.makeText(activity, PumaArabicUi.tr(activity, "Theme changed"), Toast.LENGTH_SHORT).show();
        // Restart Home in a fresh task so the new layout takes effect.
        try {
            android.content.Intent restart = new android.content.Intent(activity,
                    Class.forName("com.fenvozo.livestore.activities.HomeActivity"));
            // NEW_TASK with CLEAR_TASK removes the current task, so HomeActivity is created anew
            // and ThemeChooser.layoutFor runs again.
            restart.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(restart);
            activity.finish();
        } catch (Throwable t) { Log.e("GLASS_THEME", "restart failed: " + t); }
    }

    // ── save theme to the panel ──
    public static class SaveToPanel implements Runnable {
        final Context ctx; final int value;
        public SaveToPanel(Context ctx, int value) { this.ctx = ctx; this.value = value; }
        @Override public void run() {
            try {
                // The base URL and MAC are read by reflection, and the path is appended with no
                // separator, giving base + "api/device/theme.php".
                String base = (String) Class.forName("com.PanelUrl").getField("_panelUrl").get(null);
                Class<?> loaderClass = Class.forName("storage.AppInfoLoader");
                Object loader = loaderClass.getConstructor(Context.class).newInstance(ctx);
                String mac = (String) loaderClass.getMethod("getMacAddress").invoke(loader);
                // A missing or empty base or MAC ends the run silently, with no request sent.
                if (base == null || base.isEmpty() || mac == null || mac.isEmpty()) return;
                java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                        new java.net.URL(base + "api/device/theme.php").openConnection();
                c.setConnectTimeout(10000); c.setReadTimeout(15000);
                c.setRequestMethod("POST"); c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // For theme 4 the body is {"mac": <mac>, "theme": 4}, sent as a JSON number.
                org.json.JSONObject body = new org.json.JSONObject()
                        .put("mac", mac).put("theme", value);
                java.io.OutputStream os = c.getOutputStream();
                int code;
                // The finally block disconnects even when the write fails; that exception then
                // reaches the outer catch. The response code is only logged, and no status
                // triggers a retry.
                try {
                    os.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    os.close();
                    code = c.getResponseCode();
                } finally {
                    c.disconnect();
                }
                Log.d("GLASS_THEME", "Saved theme " + value + " to panel: HTTP " + code);
            } catch (Throwable t) {
                Log.e("GLASS_THEME", "Could not save theme to panel: " + t);
            }
        }
    }

    // ── local helpers ──
    static StateListDrawable rowBg(Context ctx, boolean selected) {
        // The idle colour depends on whether the row is ticked; focused and pressed rows share one
        // drawable.
        GradientDrawable idle = new GradientDrawable();
        idle.setCornerRadius(dp(ctx, 10));
        int selectedColor = com.fenvozo.glass.PumaPalette.prefer(0x557C3AED,
                com.fenvozo.glass.PumaSectionColors.focus);
        int normalColor = com.fenvozo.glass.PumaPalette.prefer(0xFF2A2E39,
                com.fenvozo.glass.PumaSectionColors.button);
        idle.setColor(selected ? selectedColor : normalColor);
        GradientDrawable focus = new GradientDrawable();
        focus.setCornerRadius(dp(ctx, 10));
        focus.setColor(com.fenvozo.glass.PumaPalette.prefer(0xFF7C3AED,
                com.fenvozo.glass.PumaSectionColors.focus));
        // The stroke is white when a section focus colour is set (non-zero), otherwise the purple
        // fallback.
        focus.setStroke(dp(ctx, 2),
                com.fenvozo.glass.PumaSectionColors.focus != 0 ? Color.WHITE : 0xFFB98CFF);
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_focused}, focus);
        sld.addState(new int[]{android.R.attr.state_pressed}, focus);
        // A StateListDrawable uses the first state set that matches, so the empty catch-all must
        // come after the focused and pressed states.
        sld.addState(new int[]{}, idle);
        return sld;
    }

    static void bg(Activity a, View v, String resName, String fallback) {
        try {
            // A drawable is looked up by name; an id of 0 or a failed lookup falls through to the
            // parsed fallback colour.
            int id = a.getResources().getIdentifier(resName, "drawable", a.getPackageName());
            if (id != 0) { v.setBackgroundResource(id); return; }
        } catch (Exception ignored) {}
        v.setBackgroundColor(Color.parseColor(fallback));
    }

    static int dp(Context ctx, float v) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px, and 20
        // dp is 30 px.
        return (int) (v * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Tells the viewer that the panel controls the theme (Arabic or English). */
    private static void pumaManagedToast(Activity activity) {
        // Only a language code of "ar" selects the first message; a null locale or any other
        // language gets the English text.
        Locale locale = activity.getResources().getConfiguration().locale;
        Toast.makeText(activity,
                locale != null && "ar".equals(locale.getLanguage())
                        ? "\u064a\u062a\u0645 \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u062b\u064a\u0645 \u0645\u0646 \u062e\u0644\u0627\u0644 \u0645\u0632\u0648\u062f \u0627\u0644\u062e\u062f\u0645\u0629."
                        : "Home theme is managed by your service provider.",
                Toast.LENGTH_SHORT).show();
    }
}
