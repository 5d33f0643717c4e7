/*
 * Robolectric tests that drive the controls around Home's content: the theme dialog, the VPN chip
 * and its picker, the weather, date and clock widgets, and the web views that load the backdrop
 * and promo pages. Each test gets the saved app info from behindGate, may change and save it, and
 * then builds HomeActivity so the screen reads that info. Dialogs are reached through the latest
 * shown dialog and searched with the recursive all helper. Timed behaviour is advanced by idling
 * the main looper, and work against the stub servers is awaited with Wait.until.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevan.DateView;
import com.fenvozo.livestore.models.AppInfoModel;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;
import com.telvito.ThemeChooser;
import com.telvito.ThemeSettings;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import storage.AppInfoLoader;
import stubs.StubServers;

/** Theme picker, VPN chip and picker, weather, date and clock, backdrop and promo. */
public class HomeChromeTest extends AppTest {

    /**
     * Depth-first, pre-order walk: root is added before its children, and children are visited in
     * index order, so index 0 of the result is the first matching view in layout order. A view
     * that is not a ViewGroup yields at most itself.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), type));
        }
        return out;
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views are laid out and bound before the test reads them.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void aPickedThemeRestartsHomeInItAndIsSavedToThePanel() throws Exception {
        AppInfoModel info = behindGate();
        HomeActivity home = home();
        ThemeSettings.show(home);
        // Each theme row in the dialog is a Button, so collecting Buttons from the dialog's decor
        // view gives the rows in display order; the first one carries the check mark of the
        // current theme.
        List<Button> rows = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        assertEquals(8, rows.size());
        assertEquals("\u2713  Bento \u2014 Large Live + shortcuts", rows.get(0).getText().toString());
        // Picking the second row has to restart Home in the new theme, so the next started intent
        // is expected to target HomeActivity again.
        rows.get(1).performClick();
        Intent restart = nextStarted();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(R.layout.activity_home_2, ThemeChooser.layoutFor(home));
        // The stub panel keys stored themes by the device MAC in lower case, so the lookup is
        // lowercased to match; the save is waited for because it reaches the panel after the click
        // returns.
        String mac = new AppInfoLoader(app()).getMacAddress().toLowerCase();
        Wait.until(() -> Integer.valueOf(4).equals(StubServers.panel.themes.get(mac)));

        // With the theme locked and saved, opening the dialog again only shows the toast and no
        // theme list.
        info.puma_theme_locked = true;
        new AppInfoLoader(app()).saveAppInfo(info);
        ThemeSettings.show(home);
        assertEquals("Home theme is managed by your service provider.", lastToast());
    }

    @Test
    public void theVpnPickerFiltersConnectsAndDisconnects() throws Exception {
        behindGate();
        HomeActivity home = home();
        TextView chip = home.findViewById(R.id.ly_vpn);
        // While no VPN is connected, the chip shows the plain label.
        assertEquals("VPN", chip.getText().toString());
        chip.performClick();
        Wait.until(() -> alert() != null);
        Dialog picker = alert();
        // The picker's first ListView holds the server rows: four before any filter text is
        // entered.
        ListView list = all(picker.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(4, list.getAdapter().getCount());
        // Filtering runs after the text changes, so the test waits until "amster" has narrowed the
        // list to its one matching row.
        all(picker.getWindow().getDecorView(), EditText.class).get(0).setText("amster");
        Wait.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Each 2.1-second idle moves the connection one stage: first the chip reads
        // "Connecting...", then it shows the chosen server's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Connecting...", chip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Amsterdam", chip.getText().toString());

        chip.performClick();
        // Reopening builds a new dialog, so the wait also requires that it is not the earlier
        // picker, which would still answer alert().
        Wait.until(() -> alert() != null && alert() != picker);
        ListView again = all(alert().getWindow().getDecorView(), ListView.class).get(0);
        // With a server connected, the first row of the reopened list disconnects, and the chip
        // goes back to the plain label.
        again.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("VPN", chip.getText().toString());
    }

    @Test
    public void theVpnListNeedsThePanel() throws Exception {
        behindGate();
        HomeActivity home = home();
        // The static sNames field is set to null before the servers stop, so the click below
        // starts without any names held from earlier and must ask the panel.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.GlassVpnPicker.class, "sNames", null);
        StubServers.stop();
        try {
            home.findViewById(R.id.ly_vpn).performClick();
            Wait.until(() -> "Could not load VPN list".equals(lastToast()));
        } finally {
            StubServers.stop();
        }
    }

    /** Settings, Format & Units, then the format (0 time, 1 date, 2 temperature) and its choice. */
    private static void format(HomeActivity home, int which, int choice) {
        // Each click opens a new dialog, so alert() is read again before every step. The position
        // and id passed to performItemClick are the same number. Settings row 2 opens Format &
        // Units, the which row opens that format's choices, and choice picks one of them.
        home.findViewById(R.id.ly_setting).performClick();
        alert().getListView().performItemClick(null, 2, 2);
        assertEquals("Format & Units", title(alert()));
        alert().getListView().performItemClick(null, which, which);
        alert().getListView().performItemClick(null, choice, choice);
    }

    @Test
    public void weatherShowsTheCityAndThreeDaysInTheChosenUnit() throws Exception {
        behindGate();
        HomeActivity home = home();
        // Temperature choice 1 gives Celsius here and choice 2 gives Fahrenheit below. Weather
        // arrives asynchronously from the stub, so the first reading is waited for.
        format(home, 2, 1);
        Wait.until(() -> "31\u00b0C".equals(((TextView) home.findViewById(R.id.weather_temp)).getText().toString()));
        assertEquals("Cairo", ((TextView) home.findViewById(R.id.weather_city)).getText().toString());
        // The third day's temperature is checked as well, so the test covers more than the current
        // reading.
        assertEquals("27\u00b0C", ((TextView) home.findViewById(R.id.weather_temp_3)).getText().toString());
        format(home, 2, 2);
        Wait.until(() -> "84\u00b0F".equals(((TextView) home.findViewById(R.id.weather_temp_2)).getText().toString()));
    }

    @Test
    public void theDateAndClockChipsFollowTheChosenFormatsAndStopOffScreen() throws Exception {
        AppInfoModel info = behindGate();
        // Home is built with theme 3, whose layout the test expects to contain the DateView and
        // the TimeView widgets.
        info.theme = "3";
        new AppInfoLoader(app()).saveAppInfo(info);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Date choice 3 is expected to give dd/MM/yyyy; today's date is formatted in the US locale
        // for comparison.
        format(home, 1, 3);
        DateView date = all(home.getWindow().getDecorView(), DateView.class).get(0);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), date.getText().toString());
        format(home, 0, 2);
        com.bradevan.TimeView3 clock = all(home.getWindow().getDecorView(), com.bradevan.TimeView3.class).get(0);
        // Idling 1.1 seconds lets the clock tick at least once. Time choice 2 then shows 24-hour
        // text such as 09:05, which is two digits, a colon and two digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));

        // In 12 hours, the clock and its AM/PM marker tick until the screen is gone.
        format(home, 0, 1);
        // Time choice 1 (12 hours) adds the AM/PM marker view, which is non-empty after a tick.
        com.bradevan.TimeView2 marker = all(home.getWindow().getDecorView(), com.bradevan.TimeView2.class).get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(marker.getText().length() > 0);
        // Once the activity is destroyed, the texts are blanked by hand. If either view were still
        // ticking, the idle below would write text back and the concatenation would be non-empty.
        controller.pause().stop().destroy();
        clock.setText("");
        marker.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("", clock.getText().toString() + marker.getText());
    }

    @Test
    public void theBackdropPageAndThePromoPageLoad() throws Exception {
        AppInfoModel info = behindGate();
        info.home_url1 = "promo.example/app/promo-home.php";
        new AppInfoLoader(app()).saveAppInfo(info);
        WebView backdrop = home().findViewById(R.id.hax_webview1);
        assertEquals("https://promo.example/app/promo-home.php", shadowOf(backdrop).getLastLoadedUrl());

        // Theme 7 with a promo URL reuses the same web view id but marks it with the
        // puma_promo_home tag. It loads the promo URL with lang=en appended, and the test sets no
        // language.
        info.theme = "7";
        info.puma_promo_url = "https://promo.example/app/promo-home.php";
        new AppInfoLoader(app()).saveAppInfo(info);
        WebView promo = home().findViewById(R.id.hax_webview1);
        assertEquals("puma_promo_home", promo.getTag());
        assertEquals("https://promo.example/app/promo-home.php?lang=en", shadowOf(promo).getLastLoadedUrl());
    }
}
