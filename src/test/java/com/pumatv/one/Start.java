package com.pumatv.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.internal.LocalControlledLooper;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import stubs.StubServers;
import util.DeviceId;

/**
 * The app's start here: its host (Robolectric) launches MainActivity, or with --open another
 * screen, against the stand-ins of stubs/, then performs the steps of -Dstart.args in order and
 * prints what the user sees. Not a test: it asserts nothing.
 *
 * Options: --behind-gate <app-info.json> (the try's own way past the refusing gate: without
 * --open, MainActivity.continueStartup with that app info once the launcher was refused; with
 * --open, PumaStartupGate.accept, the app info saved and its first playlist loaded), --open
 * <Activity class>, --no-panel (the stand-ins stay stopped), --stub-data <dir> (the stand-ins'
 * data files from there), --tv (a TV: leanback), --shot <file.png>. Steps:
 * click:<id>, text:<id>=<value>, seek:<id>=<fraction>, row:<list id>=<n>, longrow:<list id>=<n>,
 * focus:<id>, focus:<list id>=<n>, key:<KEYCODE name> (to the focused view), button:positive|negative|neutral,
 * item:<n>, back (the dialog's, else the device's Back key), wait:<ms> (the app's clock moves on).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The screens shown, bottom first, as the device's back stack holds them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The dialogs that have taken window focus. */
    private final Set<Dialog> focusedDialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Intents started that open no screen of the app, as "action data". */
    private final List<String> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split("\\s+")));
        args.removeIf(String::isEmpty);
        String shot = null;
        String open = null;
        String gate = null;
        boolean stubs = true;
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("--shot")) shot = args.get(++i);
            else if (a.equals("--open")) open = args.get(++i);
            else if (a.equals("--no-panel")) stubs = false;
            else if (a.equals("--stub-data")) System.setProperty("stub.data", args.get(++i));
            else if (a.equals("--tv")) {
                // A TV: leanback, and its windows start out of touch mode, as it has no touch screen.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
                ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
            }
            else if (a.equals("--behind-gate")) gate = args.get(++i);
            else steps.add(a);
        }
        if (stubs) StubServers.start();
        AppInfoModel info = gate == null ? null : appInfo(gate);
        if (info != null && open != null) {
            // The try's own accept call, with its app info saved and its first playlist loaded.
            reply(info);
            PumaStartupGate.accept(info);
            if (info.getResult() != null && !info.getResult().isEmpty()) {
                CatalogLoader.load(RuntimeEnvironment.getApplication(), info.getResult().get(0));
            }
        }
        Class<? extends Activity> first = open == null ? MainActivity.class
                : Class.forName(open.contains(".") ? open : find(open)).asSubclass(Activity.class);
        show(new Intent(RuntimeEnvironment.getApplication(), first));
        settle(1500);
        if (info != null && open == null) {
            // The launcher asked the panel, which answered with a dialog (login or refusal); the
            // try's app info stands for the panel's reply and its own call takes the approved path.
            for (int i = 0; i < 50 && dialog() == null; i++) settle(200);
            while (dialog() != null) dialog().dismiss();
            reply(info);
            ((MainActivity) current()).continueStartup(info);
            settle(1500);
        }
        for (String step : steps) {
            perform(step);
            settle(1500);
        }
        // Left by its last screen, the app runs on a while, as on a device, before what it did is shown.
        if (current().isFinishing()) advance(5000);
        print();
        if (shot != null) screenshot(shot);
    }

    private static String find(String simpleName) {
        for (String pkg : new String[]{"com.fenvozo.livestore.", "com.fenvozo.livestore.activities.",
                "com.lanlano.iboaio.guide.", "com.lanlano.discover."}) {
            try {
                Class.forName(pkg + simpleName);
                return pkg + simpleName;
            } catch (ClassNotFoundException next) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("no screen " + simpleName);
    }

    /** The try's app info, with this device's MAC and key. */
    private static AppInfoModel appInfo(String file) throws Exception {
        AppInfoModel info = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), AppInfoModel.class);
        AppInfoLoader loader = new AppInfoLoader(RuntimeEnvironment.getApplication());
        info.mac_address = loader.getMacAddress();
        info.device_key = loader.getDeviceKey();
        return info;
    }

    /** Keeps the app info as the launcher keeps the panel's reply. */
    private static void reply(AppInfoModel info) {
        new AppInfoLoader(RuntimeEnvironment.getApplication()).saveAppInfo(info);
        DeviceId.setAppInfo(info);
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts a screen on top, as the device does: the one below pauses, the new one gets window focus. */
    private void show(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().windowFocusChanged(true));
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    /** Follows started and finished screens: a finished top one shows the one below again. */
    private void follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            show(next);
        } else if (next != null) {
            started.add(next.getAction() + " " + next.getDataString());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing() || c.get().isDestroyed()) continue;
            boolean top = i == stack.size() - 1;
            // The last screen stays on record, closed, for the print.
            boolean below = stack.size() > 1;
            if (below) stack.remove(i);
            if (top) c.pause();
            c.stop().destroy();
            if (top && below) stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
        }
        // A dialog that shows takes window focus, and its first focusable view takes focus.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || !focusedDialogs.add(d)) continue;
            View decor = d.getWindow().getDecorView();
            new LocalControlledLooper().simulateWindowFocus(decor);
            if (decor.findFocus() == null) decor.restoreDefaultFocus();
        }
        // The host keeps its own current focus; it reports the window's, as a device does.
        shadowOf(current()).setCurrentFocus(current().getWindow().getDecorView().findFocus());
    }

    /** Runs the main looper for ms of real time while background work goes on, following screens. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Moves the app's clock on by ms in small steps, as time passes on a device. */
    private void advance(long ms) throws Exception {
        for (long done = 0; done < ms; done += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(25, ms - done)));
            follow();
            Thread.sleep(4);
        }
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A view by id name: in the dialogs still showing, newest first, then on the screen. */
    private View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog d : dialogs) {
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        View v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        return v;
    }

    /** Row n of a list, laid out where the list stands. */
    private View row(String arg) {
        View list = view(arg.substring(0, arg.indexOf('=')));
        int n = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.setSelection(n);
            View v = a.getChildAt(n - a.getFirstVisiblePosition());
            return v != null ? v : a.getAdapter().getView(n, null, a);
        }
        RecyclerView rv = (RecyclerView) list;
        rv.scrollToPosition(n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
        if (h == null) throw new IllegalArgumentException("no row " + arg + " on screen");
        return h.itemView;
    }

    private void perform(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "click":
                view(arg).performClick();
                break;
            case "text":
                ((EditText) view(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "seek": {
                // As a touch moves it: the listener hears the start, the change from the user, the stop.
                SeekBar bar = (SeekBar) view(arg.substring(0, arg.indexOf('=')));
                int to = Math.round(Float.parseFloat(arg.substring(arg.indexOf('=') + 1)) * bar.getMax());
                SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
                if (l != null) l.onStartTrackingTouch(bar);
                ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                        ClassParameter.from(int.class, to), ClassParameter.from(boolean.class, true),
                        ClassParameter.from(boolean.class, false));
                if (l != null) l.onStopTrackingTouch(bar);
                break;
            }
            case "row":
            case "longrow": {
                View v = row(arg);
                View list = (View) v.getParent();
                if (list instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) list;
                    int n = a.getPositionForView(v);
                    if (verb.equals("row")) a.performItemClick(v, n, a.getItemIdAtPosition(n));
                    else if (a.getOnItemLongClickListener() != null) a.getOnItemLongClickListener().onItemLongClick(a, v, n, a.getItemIdAtPosition(n));
                } else if (verb.equals("row")) {
                    v.performClick();
                } else {
                    v.performLongClick();
                }
                break;
            }
            case "focus":
                // As a D-pad press: the window leaves touch mode and the view or row takes focus.
                (arg.contains("=") ? row(arg) : view(arg)).requestFocusFromTouch();
                break;
            case "key": {
                int code = KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg);
                key(code);
                break;
            }
            case "button": {
                AlertDialog d = (AlertDialog) dialog();
                int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                d.getButton(which).performClick();
                break;
            }
            case "item": {
                ListView list = ((AlertDialog) dialog()).getListView();
                int n = Integer.parseInt(arg);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
                break;
            }
            case "back":
                if (dialog() != null) dialog().onBackPressed();
                else key(KeyEvent.KEYCODE_BACK);
                break;
            case "wait":
                advance(Long.parseLong(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * A key press as the device delivers it, to the dialog on top, else to the screen. As the
     * device's view root does: a D-pad or typing key leaves touch mode (a D-pad press that so
     * gives focus is used up), and an arrow that the views and the window don't use moves focus.
     */
    private void key(int code) {
        Dialog d = dialog();
        View root = root();
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        boolean navigation = direction != 0 || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        if (root.isInTouchMode() && (navigation || new KeyEvent(KeyEvent.ACTION_DOWN, code).getUnicodeChar() > 0)) {
            boolean focusGiven = ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "ensureTouchMode",
                    ClassParameter.from(boolean.class, false));
            if (focusGiven && navigation) return;
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            boolean used = d != null ? d.dispatchKeyEvent(e) : current().dispatchKeyEvent(e);
            View from = used || action != KeyEvent.ACTION_DOWN || direction == 0 ? null : root.findFocus();
            View to = from == null ? null : from.focusSearch(direction);
            if (to != null) to.requestFocus(direction);
        }
    }

    private void print() {
        System.out.println("activity: " + current().getClass().getSimpleName() + (current().isFinishing() ? " (closed)" : ""));
        if (StubServers.panel != null) {
            synchronized (StubServers.panel) {
                System.out.println("panel: " + StubServers.panel.reports.size() + " monitoring reports");
                for (JSONObject r : StubServers.panel.requests) {
                    System.out.println("panel call: " + r.opt("path") + (r.optJSONObject("body").has("puma_login_token") ? " (with login token)" : ""));
                }
                for (JSONObject r : StubServers.panel.reports) System.out.println("report: " + r.opt("app_type") + " " + r.opt("page"));
            }
        }
        for (String s : started) System.out.println("started: " + s);
        View focused = current().isFinishing() ? null : current().getWindow().getDecorView().findFocus();
        if (focused != null) System.out.println("focus: " + describe(focused));
        View dialogFocus = dialog() == null ? null : dialog().getWindow().getDecorView().findFocus();
        if (dialogFocus != null) System.out.println("dialog focus: " + describe(dialogFocus));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            StringBuilder sb = new StringBuilder("dialog: ");
            if (d instanceof AlertDialog) {
                AlertDialog a = (AlertDialog) d;
                CharSequence title = shadowOf(a).getTitle();
                CharSequence message = shadowOf(a).getMessage();
                sb.append(title == null ? "" : title).append(" | ").append(message == null ? "" : message).append(" |");
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE) {
                        sb.append(" [").append(a.getButton(which).getText()).append(']');
                    }
                }
                ListView list = a.getListView();
                Adapter items = list == null ? null : list.getAdapter();
                for (int i = 0; items != null && i < items.getCount(); i++) sb.append(" (").append(items.getItem(i)).append(')');
            } else {
                sb.append(d.getClass().getSimpleName());
            }
            System.out.println(sb.toString().replace('\n', ' '));
            printViews(d.getWindow().getDecorView());
        }
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("toast: " + String.valueOf((Object) ReflectionHelpers.getField(shadowOf(t), "text")).replace('\n', ' '));
        }
        printViews(current().getWindow().getDecorView());
    }

    private void printViews(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (v.getId() > 0 && v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException noName) {
                name = null;
            }
        }
        if (name == null && v.getTag() instanceof String) name = (String) v.getTag();
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            if (name != null && url != null) System.out.println("view " + name + ": " + url);
        } else if (name != null && v instanceof TextView) {
            System.out.println("view " + name + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
        } else if (name != null && (v instanceof RecyclerView || v instanceof AdapterView)) {
            System.out.println("view " + name + ": " + rows(v));
        }
        if (v instanceof ViewGroup && !(v instanceof RecyclerView) && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printViews(g.getChildAt(i));
        }
    }

    /** The texts of a list's rows. */
    private static String rows(View list) {
        List<String> out = new ArrayList<>();
        if (list instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) list).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) out.add(String.valueOf(a.getItem(i)));
        } else {
            ViewGroup g = (ViewGroup) list;
            for (int i = 0; i < g.getChildCount(); i++) out.add(texts(g.getChildAt(i)));
        }
        return out.toString();
    }

    /** A focused view: its class, and its texts (a list's selected item; an empty field's hint). */
    private static String describe(View v) {
        String text = v instanceof AdapterView ? "selected: " + ((AdapterView<?>) v).getSelectedItem() : texts(v);
        if (text.isEmpty() && v instanceof TextView && ((TextView) v).getHint() != null) text = "(" + ((TextView) v).getHint() + ")";
        return v.getClass().getSimpleName() + " " + text;
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " / " : "").append(t);
            }
        }
        return sb.toString();
    }

    private void screenshot(String file) throws Exception {
        View root = root();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
