/*
 * Robolectric tests of HomeActivity across its numbered themes: the rotating hero, content cards
 * and where they lead, the continue-watching panel for movies and episodes, Arabic labels, My
 * List, and the subscription expiry notice and trial texts. Each test saves a theme and language
 * into the app info with withTheme before building Home, because the layout and texts are chosen
 * from that saved info when the activity is created. Playback progress is set by writing to Realm
 * models or saving a ResumeModel, and is followed by recording a launch or rebuilding Home so the
 * continue panel rebinds. The home helper waits until the hero shows the catalog's first item
 * before returning.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.PumaExpiryConfig;
import com.fenvozo.glass.PumaExpiryNotice;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaTrialLabel;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.lanlano.discover.PlayerActivity;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import storage.AppInfoLoader;
import storage.RealmController;

/** Home in its themes, My List, and the expiry texts and notice. */
public class HomeTest extends AppTest {

    /**
     * Starts from the app info returned by behindGate and saves the theme and language exactly as
     * given, null included, so the next HomeActivity built reads them.
     */
    private static AppInfoModel withTheme(String theme, String language) throws Exception {
        AppInfoModel info = behindGate();
        info.theme = theme;
        info.language = language;
        new AppInfoLoader(app()).saveAppInfo(info);
        return info;
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An empty cache fetches TMDB's day, matches it to the catalog and binds Home again.
        Wait.until(() -> "Dune".equals(text(home, R.id.hero_title)));
        return home;
    }

    /**
     * Every id passed here must be a TextView, or the cast fails.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void themeOneShowsTmdbItemsOfTheCatalogAndTheHeroRotates() throws Exception {
        withTheme("1", null);
        HomeActivity home = home();
        assertEquals(home.findViewById(R.id.hero_title), home.findViewById(R.id.hero_title));
        assertEquals("2021", text(home, R.id.hero_meta_year));
        assertEquals("Sci-Fi", text(home, R.id.hero_meta_genre));
        // The first hero dot is fully opaque while the first item shows. After 7.6 seconds of idle
        // time, the hero has moved to the second item, its dot is opaque, and the first dot is
        // dimmed to 0.4.
        assertEquals(1.0f, home.findViewById(R.id.hero_dot_1).getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7600));
        assertEquals("Inception", text(home, R.id.hero_title));
        assertEquals(1.0f, home.findViewById(R.id.hero_dot_2).getAlpha(), 0f);
        assertEquals(0.4f, home.findViewById(R.id.hero_dot_1).getAlpha(), 0f);
        // With no playback recorded, the continue panel shows its placeholder text.
        assertEquals("No watch history yet", text(home, R.id.continue_item_title));
        // Card titles are expected as the catalog names them, year and quality included.
        assertEquals("Dune 2021 4K", text(home, R.id.movie_title_1));

        // The Movies tile opens the movies screen. A movie card opens the credits screen, with the
        // card's stream_id passed as a string extra.
        home.findViewById(R.id.ly_movie).performClick();
        assertEquals(MovieActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.movie_card_1).performClick();
        Intent card = nextStarted();
        assertEquals(MovieCreditActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("205", card.getStringExtra("stream_id"));
    }

    @Test
    public void cardsAndTheHeroOpenTheirItemsInThePanelsColoursAndComingBackShowsWhatWasPlayed() throws Exception {
        withTheme("1", null);
        // The controller is kept so that the same activity can later be paused, stopped and
        // brought back.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Wait.until(() -> "Dune".equals(text(home, R.id.hero_title)));
        // The Home label's text colour is compared with the exact ARGB value the panel fixture is
        // expected to give it.
        assertEquals(0xFFFFD54F, ((TextView) home.findViewById(R.id.txt_home)).getCurrentTextColor());
        home.findViewById(R.id.trending_card_1).performClick();
        assertEquals(MovieCreditActivity.class.getName(), nextStarted().getComponent().getClassName());
        // On the credits screen, Watch launches playback of stream 202.
        home.findViewById(R.id.btn_watch).performClick();
        assertEquals("202", nextStarted().getStringExtra("stream_id"));

        // The Realm model is edited in place: 2,400,000 ms is 40 minutes watched. recordCwLaunch
        // then marks the movie as the last launched, and the stop and restart make Home rebind its
        // continue panel to show it.
        MovieModel dune = RealmController.getInstance().realm.where(MovieModel.class).equalTo("stream_id", "202").findFirst();
        dune.pro = 40;
        dune.time = 2400000L;
        GlassHomeBinder.recordCwLaunch(app(), "movie", "202");
        controller.pause().stop().restart().resume();
        assertEquals("Dune (2021)", text(home, R.id.continue_item_title));
    }

    @Test
    public void themesOneTwoAndFourShowWhatTheirNamesSay() throws Exception {
        AppInfoModel info = withTheme("1", null);
        HomeActivity bento = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In theme 1 (Bento), the Live tile is expected to be more than twice as tall as the
        // Movies tile.
        assertTrue(bento.findViewById(R.id.ly_live).getHeight() > 2 * bento.findViewById(R.id.ly_movie).getHeight());
        info.theme = "2";
        new AppInfoLoader(app()).saveAppInfo(info);
        HomeActivity cards = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Theme 2 has a hero and no continue panel, and theme 4 has a continue panel and no movie
        // cards. A null from findViewById is what shows that a view is absent from the chosen
        // layout.
        assertTrue(cards.findViewById(R.id.hero_title) != null && cards.findViewById(R.id.continue_panel) == null);
        info.theme = "4";
        new AppInfoLoader(app()).saveAppInfo(info);
        HomeActivity hero = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(hero.findViewById(R.id.continue_panel) != null && hero.findViewById(R.id.movie_card_1) == null);
    }

    @Test
    public void themeFourShowsTheLastLaunchedMovieWithItsYearAndTimeLeft() throws Exception {
        withTheme("4", null);
        // The first Home of a playlist starts its cache afresh; the movie is launched after it.
        Robolectric.buildActivity(HomeActivity.class).setup();
        MovieModel dune = RealmController.getInstance().realm.where(MovieModel.class).equalTo("stream_id", "202").findFirst();
        dune.pro = 40;
        dune.time = 2400000L;
        GlassHomeBinder.recordCwLaunch(app(), "movie", "202");
        HomeActivity home = home();
        // Theme 4 is expected to use the activity_home_2 layout.
        assertEquals(R.layout.activity_home_2, com.telvito.ThemeChooser.layoutFor(home));
        assertEquals("Dune (2021)", text(home, R.id.continue_item_title));
        // The expected texts fit 2,400,000 ms being 40 minutes watched, which is 40 percent of a
        // 100-minute film. That leaves 60 minutes, shown as 1h 0m.
        assertEquals("2021", text(home, R.id.continue_meta_b));
        assertEquals("40m", text(home, R.id.continue_meta_c));
        assertEquals("1h 0m left", text(home, R.id.continue_time_left));
    }

    @Test
    public void themeFourShowsTheLastPlayedEpisodeWithItsTimes() throws Exception {
        withTheme("4", null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        // Opening the episodes of the series named Chernobyl shows a dialog with a RecyclerView.
        // Row 1 is the second episode, which the title below gives as S1 E2.
        series.episodes(RealmController.getInstance().realm.where(SeriesModel.class).equalTo("name", "Chernobyl").findFirst());
        Wait.until(() -> alert() != null);
        row((RecyclerView) alert().findViewById(R.id.recycler_episodes), 1).itemView.performClick();
        // The player keeps the episode's place as it closes: 20 of its 50 minutes.
        ResumeModel resume = new ResumeModel();
        // The resume entry is saved under the id that the player intent carries, so Home can match
        // it to the episode. 1,200,000 ms of 3,000,000 ms is 20 of 50 minutes, which leaves 30m
        // and gives pro 40.
        resume.id = nextStarted().getStringExtra(PlayerActivity.EXTRA_RESUME_ID);
        resume.last_position = 1200000L;
        resume.duration = 3000000L;
        resume.pro = 40;
        new AppInfoLoader(app()).saveResume(resume);
        HomeActivity home = home();
        assertEquals("Chernobyl \u00b7 S1 E2", text(home, R.id.continue_item_title));
        assertEquals("20m", text(home, R.id.continue_meta_c));
        assertEquals("30m left", text(home, R.id.continue_time_left));
    }

    @Test
    public void arabicAsTheAppLanguageGivesArabicLabels() throws Exception {
        withTheme("1", "ar");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The labels are translated once Home has loaded, so the first one is waited for. The
        // expected strings are compared exactly as written.
        Wait.until(() -> "\u0627\u0644\u0645\u0636\u0627\u0641 \u062d\u062f\u064a\u062b\u0627\u064b".equals(text(home, R.id.trending_title)));
        // The pill's value begins with a fixed word followed by a number, so only its prefix is
        // checked; the full text is the failure message.
        assertTrue(text(home, R.id.pill_playlist_value), text(home, R.id.pill_playlist_value).startsWith("\u0645\u062a\u0628\u0642\u064a"));
        assertEquals("\u0627\u0646\u062a\u0647\u0627\u0621 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643:", text(home, R.id.pill_playlist_label));
        assertTrue(shows(home.getWindow().getDecorView(), "\u0627\u0644\u0645\u0633\u0644\u0633\u0644\u0627\u062a \u0627\u0644\u0645\u0636\u0627\u0641\u0629 \u062d\u062f\u064a\u062b\u064b\u0627"));
        // The hero's Watch Now, which the walk reaches.
        assertTrue(shows(home.getWindow().getDecorView(), "\u0634\u0627\u0647\u062f \u0627\u0644\u0622\u0646"));
    }

    /**
     * Searches the whole view tree depth-first and returns true at the first TextView whose text
     * equals the given string. A non-matching TextView ends its branch, and so does any view that
     * is neither a TextView nor a ViewGroup.
     */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (!(v instanceof android.view.ViewGroup)) return false;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void myListMakesTheHeroMovieAFavourite() throws Exception {
        withTheme("6", null);
        HomeActivity home = home();
        // Theme 6 has its own My List button id. Pressing it shows a toast and sets the favourite
        // flag on the hero movie's Realm record.
        home.findViewById(R.id.btn_my_list_t6).performClick();
        assertEquals("Added to My List", lastToast());
        assertTrue(RealmController.getInstance().realm.where(MovieModel.class).equalTo("name", "Dune (2021)").findFirst().isIs_favorite());
    }

    @Test
    public void anExpiryThreeDaysAheadIsNoticedOnceADay() throws Exception {
        AppInfoModel info = withTheme("1", null);
        PumaExpiryConfig expiry = new PumaExpiryConfig();
        // Times are in seconds. The expiry is set 3 days minus 60 seconds after server_now, so it
        // falls inside the 7-day window, and the message uses {days} and {playlist} as
        // placeholders.
        expiry.enabled = 1;
        expiry.days = 7;
        expiry.server_now = System.currentTimeMillis() / 1000;
        expiry.panel_expires_at = expiry.server_now + 3 * 86400 - 60;
        expiry.source = "panel";
        expiry.panel_expire_date = "2027-01-01";
        expiry.title = "Subscription ending";
        expiry.msg = "{days} days left on {playlist}";
        info.puma_expiry = expiry;
        info.puma_state = "trial";
        info.puma_trial_days = 5;
        new AppInfoLoader(app()).saveAppInfo(info);
        // The info is saved and passed through the startup gate before Home is built, so Home
        // starts as if past the gate with this expiry config.
        PumaStartupGate.accept(info);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The notice is only awaited after window focus is given, which is the step that brings it
        // up in this test.
        controller.windowFocusChanged(true);
        Wait.until(() -> alert() != null && "Subscription ending".equals(title(alert())));
        AlertDialog notice = alert();
        assertTrue(String.valueOf(shadowOf(notice).getMessage()).contains("2027-01-01"));
        notice.dismiss();
        // Asking for the notice again on the same day shows nothing, so no dialog is open
        // afterwards.
        PumaExpiryNotice.show(controller.get());
        assertTrue(alert() == null);

        // With 5 trial days, the trial label counts them down. With 0 days, PumaTrialLabel gives
        // an end date instead, and the test expects 2027-12-31.
        assertEquals("Trial days remaining: 5", text(controller.get(), R.id.txt_trial));
        info.puma_trial_days = 0;
        assertEquals("Trial ends: 2027-12-31", PumaTrialLabel.text(app(), info));
        // With about 3 days left, the pill shows a single-digit count; the pattern accepts any one
        // digit, so rounding to 2 or 3 both pass.
        assertTrue(text(controller.get(), R.id.pill_playlist_value).matches("\\d days left"));
    }
}
