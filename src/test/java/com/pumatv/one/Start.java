package com.pumatv.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import stubs.StubServers;

/**
 * The app's start here: its host (Robolectric) launches MainActivity, or with --open another
 * screen, against the stand-ins of stubs/, then performs the steps of -Dstart.args in order and
 * prints what the user sees. Not a test: it asserts nothing.
 *
 * Options: --behind-gate <app-info.json> (the run's own PumaStartupGate.accept with that app info,
 * which is saved and whose first playlist is loaded), --open <Activity class>, --no-panel (the
 * stand-ins stay stopped), --shot <file.png>. Steps: click:<id>, text:<id>=<value>,
 * key:<KEYCODE name>, button:positive|negative|neutral, item:<n>, back, wait:<ms>.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity current;

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split("\\s+")));
        args.removeIf(String::isEmpty);
        String shot = null;
        String open = null;
        boolean stubs = true;
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("--shot")) shot = args.get(++i);
            else if (a.equals("--open")) open = args.get(++i);
            else if (a.equals("--no-panel")) stubs = false;
            else if (a.equals("--behind-gate")) behindGate(args.get(++i));
            else steps.add(a);
        }
        if (stubs) StubServers.start();
        Class<? extends Activity> first = open == null ? MainActivity.class
                : Class.forName(open.contains(".") ? open : find(open)).asSubclass(Activity.class);
        current = Robolectric.buildActivity(first, new Intent(RuntimeEnvironment.getApplication(), first)).setup().get();
        settle(1500);
        for (String step : steps) {
            perform(step);
            settle(1500);
        }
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

    private void behindGate(String file) throws Exception {
        AppInfoModel info = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), AppInfoModel.class);
        AppInfoLoader loader = new AppInfoLoader(RuntimeEnvironment.getApplication());
        info.mac_address = loader.getMacAddress();
        info.device_key = loader.getDeviceKey();
        loader.saveAppInfo(info);
        PumaStartupGate.accept(info);
        StubServers.start();
        if (info.getResult() != null && !info.getResult().isEmpty()) {
            CatalogLoader.load(RuntimeEnvironment.getApplication(), info.getResult().get(0));
        }
    }

    /** Runs the main looper for ms while background work goes on, following started screens. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private View view(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (id == 0) id = current.getResources().getIdentifier(idName, "id", "android");
        View v = root().findViewById(id);
        if (v == null) v = current.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        return v;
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
            case "key": {
                int code = KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg);
                Dialog d = dialog();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent e = new KeyEvent(action, code);
                    if (d != null) d.dispatchKeyEvent(e);
                    else current.dispatchKeyEvent(e);
                }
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
                else current.onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void print() {
        System.out.println("activity: " + current.getClass().getSimpleName());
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
            System.out.println("toast: " + String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text")).replace('\n', ' '));
        }
        printViews(current.getWindow().getDecorView());
    }

    private void printViews(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() > 0 && v.getId() != View.NO_ID) {
            String name;
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException noName) {
                name = null;
            }
            if (name != null) {
                if (v instanceof TextView) {
                    System.out.println("view " + name + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
                } else if (v instanceof RecyclerView || v instanceof AdapterView) {
                    System.out.println("view " + name + ": " + rows(v));
                }
            }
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
