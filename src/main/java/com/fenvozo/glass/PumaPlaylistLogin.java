/*
 * Builds a full-screen login dialog in English or Arabic with MAC, username and password, PIN, and
 * (when policy allows) M3U URL modes. A static restricted model, stored by openRestricted, makes
 * guardEntry pass and makes screenInfo return that model instead of the activity's own; clear
 * drops it. show inflates the layout by name, wires labels and listeners in setup, picks the first
 * enabled method and calls render. render toggles sections and rebuilds the remote-control focus
 * links in focus. onClick either switches mode through render, restarts MainActivity in MAC mode,
 * or checks the input and hands it, with the dialog, to PumaPlaylistLoginWorker.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.Collections;

public final class PumaPlaylistLogin implements
        View.OnClickListener, View.OnKeyListener,
        TextView.OnEditorActionListener {

    /**
     * volatile makes a write from one thread visible to readers on others. Non-null means
     * restricted login mode is active.
     */
    private static volatile AppInfoModel restricted;

    private ChangePlaylistActivity activity;
    private AppInfoModel info;
    private Dialog dialog;
    private View root;
    private boolean arabic;
    /**
     * 0 is MAC, 1 is username and password, 2 is PIN, and 3 is M3U URL. The field starts at 0.
     */
    private int mode;

    /**
     * Passes at once in restricted mode; otherwise the decision is left to PumaStartupGate.
     */
    public static boolean guardEntry(
            ChangePlaylistActivity activity) {
        return restricted != null
                || PumaStartupGate.guardEntry(activity);
    }

    public static AppInfoModel screenInfo(AppInfoModel fallback) {
        AppInfoModel forced = restricted;
        return forced == null ? fallback : forced;
    }

    /**
     * Resets the startup gate, then starts MainActivity in a fresh task. CLEAR_TASK removes the
     * task's current activities, so Back cannot return to this screen.
     */
    public static void refresh(Activity activity) {
        PumaStartupGate.reset();
        Intent intent =
                new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void clear() {
        restricted = null;
    }

    /**
     * Opens the restricted screen only when activation is allowed, login is required, playlist
     * access is false, and credentials or PIN login is enabled. A model with only MAC login
     * enabled returns false.
     */
    public static boolean openRestricted(MainActivity activity,
                                         AppInfoModel info) {
        if (info == null || !info.pumaActivationAllowed()
                || info.puma_login == null
                || !info.puma_login.login_required
                || info.puma_login.playlist_access
                || info.puma_login.methods == null
                || !(info.puma_login.methods.credentials_login
                | info.puma_login.methods.pin_login)) {
            return false;
        }

        PumaStartupGate.reset();
        info.setResult(new ArrayList<>());
        restricted = info;
        activity.startActivity(new Intent(
                activity, ChangePlaylistActivity.class));
        activity.finish();
        return true;
    }

    public static void show(ChangePlaylistActivity activity) {
        // Shows nothing unless the startup gate approved entry or restricted mode is active.
        if (!PumaStartupGate.approved() && restricted == null) {
            return;
        }
        AppInfoModel origin = screenInfo(activity.appInfoModel);
        if (origin == null
                || !origin.pumaActivationAllowed()
                || origin.puma_login == null
                || origin.puma_login.methods == null) {
            return;
        }

        PumaPlaylistLogin screen = new PumaPlaylistLogin();
        screen.activity = activity;
        screen.info = origin;
        screen.arabic = PumaLoginUi.ar(activity);

        // getIdentifier returns 0 when no layout has that name; then no dialog is built.
        int layoutId = activity.getResources().getIdentifier(
                "puma_add_login", "layout",
                activity.getPackageName());
        if (layoutId == 0) return;
        screen.root = activity.getLayoutInflater().inflate(
                layoutId, null);

        screen.dialog = new Dialog(activity,
                android.R.style.Theme_NoTitleBar_Fullscreen);
        screen.dialog.setContentView(screen.root);
        screen.setup();

        // The first mode is chosen in priority order: MAC, then credentials, then PIN. M3U is
        // never the starting mode. If none is enabled, the dialog is set up but never shown.
        int visibleMode;
        if (origin.puma_login.methods.mac_login) {
            visibleMode = 0;
        } else if (origin.puma_login.methods.credentials_login) {
            visibleMode = 1;
        } else if (origin.puma_login.methods.pin_login) {
            visibleMode = 2;
        } else {
            return;
        }

        screen.dialog.show();
        Window window = screen.dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The keyboard starts hidden, and the window resizes when the keyboard appears.
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        screen.render(visibleMode);
    }

    /**
     * Some views are reused under other roles: btn_cancel is the PIN tab, btn_web_site is the M3U
     * tab, et_name holds the PIN or the URL, and et_url is hinted as an optional EPG field.
     */
    private void setup() {
        label(R.id.btn_back, "Back", "رجوع");
        label(R.id.txt_name, "ADD PLAYLIST",
                "إضافة قائمة تشغيل");
        label(R.id.txt_add_m3u, "MAC Login", "MAC");
        label(R.id.txt_add_xc, "Username & Password",
                "اسم المستخدم وكلمة المرور");
        label(R.id.btn_cancel, "PIN Login", "رمز PIN");
        label(R.id.str_mac_address, "MAC Address",
                "عنوان MAC");
        label(R.id.str_device_key, "Device Key",
                "مفتاح الجهاز");
        label(R.id.hax_servicespinner,
                "Service: Automatic",
                "الخدمة: اختيار تلقائي");
        label(R.id.str_username, "Username", "اسم المستخدم");
        label(R.id.str_password, "Password", "كلمة المرور");

        button(R.id.btn_back);
        button(R.id.txt_add_m3u);
        button(R.id.txt_add_xc);
        button(R.id.btn_cancel);
        label(R.id.btn_web_site, "M3U URL", "رابط M3U");
        button(R.id.btn_web_site);
        button(R.id.btn_add);

        field(R.id.et_username);
        field(R.id.et_password);
        field(R.id.et_url);
        field(R.id.et_name);

        ((TextView) view(R.id.txt_mac_address))
                .setText(info.getMac_address());
        ((TextView) view(R.id.txt_device_key))
                .setText(info.getDevice_key());
        macMessage();
        ((TextView) view(R.id.et_username)).setHint(arabic
                ? "اسم المستخدم" : "Username");
        ((TextView) view(R.id.et_password)).setHint(arabic
                ? "كلمة المرور" : "Password");
        ((TextView) view(R.id.et_url)).setHint(arabic
                ? "دليل البرامج (اختياري)"
                : "EPG (optional)");
        ((TextView) view(R.id.et_name)).setHint(
                arabic ? "رمز PIN" : "PIN");
        LoginEpg.attach(root);
    }

    /**
     * Uses the server message in the current language. A null or blank message falls back to the
     * built-in text.
     */
    private void macMessage() {
        TextView text = (TextView) view(R.id.txt_description);
        String fallback = arabic
                ? "لتفعيل جهازك، تواصل مع مزود الخدمة ثم اضغط تحديث."
                : "To activate your device, contact your service provider, then select Refresh.";
        String value = null;
        if (info != null && info.puma_login != null) {
            value = arabic
                    ? info.puma_login.mac_message_ar
                    : info.puma_login.mac_message_en;
        }
        text.setText(value == null
                || value.trim().isEmpty()
                ? fallback : value);
    }

    /**
     * Trimming makes whitespace-only input count as empty in onClick's checks.
     */
    private String read(int id) {
        return ((EditText) view(id)).getText().toString().trim();
    }

    /**
     * et_name is shared by the PIN and URL modes, so it is cleared whenever the mode changes and
     * either side is 2 or 3. For example, 2 to 3 clears it, but 0 to 1 does not.
     */
    private void render(int nextMode) {
        if (mode != nextMode
                && (mode >= 2 || nextMode >= 2)) {
            ((TextView) view(R.id.et_name)).setText("");
        }
        mode = nextMode;

        PumaLoginMethods methods =
                info.puma_login.methods;
        // The M3U tab is visible only while PumaPlaylistPolicy.rawAdd allows raw playlist adds.
        vis(R.id.btn_web_site,
                PumaPlaylistPolicy.rawAdd(info));
        label(R.id.str_following, nextMode == 3
                ? "M3U URL" : "PIN", nextMode == 3
                ? "رابط M3U" : "رمز PIN");
        String nameHint = nextMode == 3
                ? "M3U URL" : "PIN";
        String nameHintAr = nextMode == 3
                ? "رابط M3U" : "رمز PIN";
        ((TextView) view(R.id.et_name)).setHint(arabic
                ? nameHintAr : nameHint);
        vis(R.id.txt_add_m3u, methods.mac_login);
        vis(R.id.txt_add_xc,
                methods.credentials_login);
        vis(R.id.btn_cancel, methods.pin_login);
        vis(R.id.image_bg, nextMode == 0);
        vis(R.id.str_url, nextMode == 1);
        // The et_name section serves both PIN (2) and M3U URL (3).
        vis(R.id.str_list_name, nextMode >= 2);
        label(R.id.btn_add, nextMode == 0
                ? "Refresh"
                : nextMode == 3
                ? "Add Playlist"
                : "Sign In",
                nextMode == 0
                        ? "تحديث"
                        : nextMode == 3
                        ? "إضافة قائمة"
                        : "تسجيل الدخول");

        ((TextView) view(R.id.txt_add_m3u))
                .setTextColor(nextMode == 0
                        ? 0xFFF9D25F : Color.WHITE);
        ((TextView) view(R.id.txt_add_xc))
                .setTextColor(nextMode == 1
                        ? 0xFFF9D25F : Color.WHITE);
        ((TextView) view(R.id.btn_cancel))
                .setTextColor(nextMode == 2
                        ? 0xFFF9D25F : Color.WHITE);
        ((TextView) view(R.id.btn_web_site))
                .setTextColor(nextMode == 3
                        ? 0xFFF9D25F : Color.WHITE);
        focus();
    }

    /**
     * Links the visible tabs into a left/right ring. For example, with 3 tabs, left from index 0
     * goes to (0 + 3 - 1) % 3 = 2. The list is reversed for right-to-left layouts, so the Right
     * key still moves to the tab shown on the right.
     */
    private void focus() {
        ArrayList<View> horizontal = new ArrayList<>();
        if (view(R.id.txt_add_m3u).getVisibility()
                == View.VISIBLE) {
            horizontal.add(view(R.id.txt_add_m3u));
        }
        if (view(R.id.txt_add_xc).getVisibility()
                == View.VISIBLE) {
            horizontal.add(view(R.id.txt_add_xc));
        }
        if (view(R.id.btn_cancel).getVisibility()
                == View.VISIBLE) {
            horizontal.add(view(R.id.btn_cancel));
        }
        if (view(R.id.btn_web_site).getVisibility()
                == View.VISIBLE) {
            horizontal.add(view(R.id.btn_web_site));
        }
        if (root.getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            Collections.reverse(horizontal);
        }
        int count = horizontal.size();
        if (count <= 0) return;

        int modeButton = mode == 0
                ? R.id.txt_add_m3u
                : mode == 1
                ? R.id.txt_add_xc
                : mode == 3
                ? R.id.btn_web_site
                : R.id.btn_cancel;
        // MAC mode has no inputs, so down from a tab goes straight to btn_add. Credentials mode
        // starts at et_username, and modes 2 and 3 start at et_name.
        int firstInput = mode == 0
                ? R.id.btn_add
                : mode == 1
                ? R.id.et_username
                : R.id.et_name;
        View selected = view(modeButton);
        PumaRemoteFocus.vertical(
                view(R.id.btn_back), selected);
        for (int index = 0; index < count; index++) {
            View item = horizontal.get(index);
            item.setNextFocusRightId(
                    horizontal.get((index + 1) % count).getId());
            item.setNextFocusLeftId(
                    horizontal.get((index + count - 1) % count).getId());
            item.setNextFocusUpId(R.id.btn_back);
            item.setNextFocusDownId(firstInput);
        }

        View entry = view(firstInput);
        PumaRemoteFocus.vertical(selected, entry);
        // Credentials mode chains username, then password, then the EPG field vertically. Left and
        // right swap between username and password.
        if (mode == 1) {
            View password = view(R.id.et_password);
            PumaRemoteFocus.vertical(entry, password);
            entry.setNextFocusRightId(R.id.et_password);
            entry.setNextFocusLeftId(R.id.et_password);
            password.setNextFocusLeftId(R.id.et_username);
            password.setNextFocusRightId(R.id.et_username);
            entry = view(R.id.et_url);
            PumaRemoteFocus.vertical(password, entry);
        }
        View button = view(R.id.btn_add);
        // In mode 0, entry is already btn_add, so this extra link is not needed.
        if (mode != 0) {
            PumaRemoteFocus.vertical(entry, button);
        }
        // Down from the submit button wraps back to the active tab.
        button.setNextFocusDownId(modeButton);
        selected.requestFocus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            dialog.dismiss();
            return;
        }
        if (id == R.id.txt_add_m3u) {
            render(0);
            return;
        }
        if (id == R.id.txt_add_xc) {
            render(1);
            return;
        }
        if (id == R.id.btn_cancel) {
            render(2);
            return;
        }
        if (id == R.id.btn_web_site) {
            if (PumaPlaylistPolicy.rawAdd(info)) render(3);
            return;
        }
        // Any other clicked id is the submit button. In MAC mode it only dismisses the dialog and
        // restarts the app, so the activation state is fetched again.
        if (mode == 0) {
            dialog.dismiss();
            refresh(this.activity);
            return;
        }

        // In modes 2 and 3 the "username" carries the PIN or the URL, and the password stays
        // empty.
        String username = read(mode == 1
                ? R.id.et_username : R.id.et_name);
        String password = mode == 1
                ? read(R.id.et_password) : "";
        if ((mode == 1 && password.isEmpty())
                || username.isEmpty()) {
            Toast.makeText(activity, arabic
                    ? "أدخل البيانات المطلوبة."
                    : "Enter the required details.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (mode == 3 && (!PumaPlaylistPolicy.rawAdd(info)
                || !username.matches(
                "(?i)https?://[^\\s]+"))) {
            Toast.makeText(activity, arabic
                    ? "أدخل البيانات المطلوبة."
                    : "Enter the required details.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        PumaPlaylistLoginWorker worker =
                new PumaPlaylistLoginWorker(activity, info,
                        mode, username, password);
        worker.bindDialog(dialog);
        worker.start();
    }

    @Override
    public boolean onEditorAction(TextView input, int action,
                                  KeyEvent event) {
        // NEXT and DONE both move focus to the field's down target. Other actions are left to
        // default handling.
        if (action != EditorInfo.IME_ACTION_NEXT
                && action != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        View next = view(input.getNextFocusDownId());
        // With no down target set, the lookup finds no view, and the event is not consumed.
        if (next == null) return false;
        next.requestFocus();
        // Reaching a button hides the keyboard, so the button stays visible to press.
        if (next instanceof Button) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(
                        input.getWindowToken(), 0);
            }
        }
        return true;
    }

    @Override
    public boolean onKey(View view, int key, KeyEvent event) {
        return PumaRemoteFocus.fieldKey(view, key, event);
    }

    private void button(int id) {
        TextView view = (TextView) view(id);
        PumaRemoteFocus.style(view);
        view.setOnClickListener(this);
    }

    /**
     * Each field gets remote styling, key handling through PumaRemoteFocus.fieldKey, and editor
     * actions through onEditorAction.
     */
    private void field(int id) {
        EditText view = (EditText) view(id);
        PumaRemoteFocus.style(view);
        view.setOnKeyListener(this);
        view.setOnEditorActionListener(this);
    }

    private void label(int id, String en, String ar) {
        ((TextView) view(id)).setText(arabic ? ar : en);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the layout space, and focus() leaves these views out of
     * the tab ring.
     */
    private void vis(int id, boolean value) {
        view(id).setVisibility(value
                ? View.VISIBLE : View.GONE);
    }

    private View view(int id) {
        return root.findViewById(id);
    }
}
