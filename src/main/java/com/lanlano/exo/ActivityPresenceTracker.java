/*
 * Follows the foreground activity through application lifecycle callbacks and, while one is shown,
 * posts a tick on the Aio handler that reports its screen type and section once per
 * PumaMonitor.interval seconds. startedAt is the shared timer: each report resets it, and
 * remaining() measures the next delay from it. The sports guide gets an extra report 1.5 seconds
 * after it resumes. With an interval of exactly 60, an empty foreground leads to an "off" report.
 */
package com.lanlano.exo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.fenvozo.glass.PumaMonitor;
import com.lanlano.iboaio.Aio;
import com.lanlano.iboaio.guide.GuideActivity;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Follows the foreground activity and, every {@code PumaMonitor.interval} seconds,
 * reports the screen type and section shown. An interval of 0 or less disables reporting.
 * Reports run on a single background thread.
 */
public final class ActivityPresenceTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once by start and read by sportsTask; null until tracking has begun.
     */
    public static ActivityPresenceTracker instance;

    /** The sports guide screen in the foreground, or null. */
    public static Activity sportsActivity;
    /** Reports the sports guide once it has stayed in the foreground for a while. */
    public static final Runnable sportsTask = new Runnable() {
        @Override
        public void run() {
            // Both statics are read once into locals; if the guide was paused or tracking never
            // started, nothing is reported.
            Activity activity = sportsActivity;
            ActivityPresenceTracker tracker = instance;
            if (activity != null && tracker != null) {
                tracker.report(screenType(activity), sectionName(activity));
            }
        }
    };

    /** Single shared worker so reports never run on the main thread. */
    private final ExecutorService pumaExecutor = Executors.newSingleThreadExecutor();

    /** Most-recently-resumed (foreground) activity, or null when nothing is in the foreground. */
    public Activity current;
    /** Label of the last reported page. */
    public String pendingTitle = "";
    /** elapsedRealtime when the current report interval began. */
    public long startedAt;
    public final Context appContext;

    /** Fires on the report interval while a page is held in the foreground. */
    public final PresenceTick tick = new PresenceTick(this);
    /** Posted once nothing is in the foreground. */
    public final BackgroundReportTask backgroundTask = new BackgroundReportTask(this);

    // ---- start ---------------------------------------------------------

    /** Begin tracking. Later calls do nothing. */
    public static synchronized void start(Activity activity) {
        if (instance != null) return;
        ActivityPresenceTracker t = new ActivityPresenceTracker(activity);
        instance = t;
        activity.getApplication().registerActivityLifecycleCallbacks(t);
        // Count the activity that is already in the foreground.
        t.onActivityResumed(activity);
    }

    public ActivityPresenceTracker(Activity first) {
        appContext = first.getApplicationContext();
    }

    // ---- lifecycle -----------------------------------------------------

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
        if ("SportsWebActivity".equals(activity.getClass().getSimpleName())) {
            sportsActivity = activity;
            // Removing first restarts the 1500 ms wait on every resume, so only a guide that stays
            // in front that long is reported.
            Aio.handler.removeCallbacks(sportsTask);
            Aio.handler.postDelayed(sportsTask, 1500L);
        }
        // schedule() also cancels a background report posted by an earlier pause, so switching
        // activities within 2000 ms reports no off.
        schedule();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the recorded current activity clears it; a late pause of another activity leaves
        // the foreground one in place.
        if (current == activity) {
            current = null;
        }
        if (sportsActivity == activity) {
            sportsActivity = null;
            Aio.handler.removeCallbacks(sportsTask);
        }
        // With nothing in front the tick stops; the off report waits 2000 ms so a resume can
        // cancel it.
        if (current == null) {
            cancelPendingTick();
            if (PumaMonitor.interval == 60) {
                Aio.handler.postDelayed(backgroundTask, 2000L);
            }
        }
    }

    /**
     * Only resume and pause matter to the tracker; the other callbacks do nothing.
     */
    @Override public void onActivityCreated(Activity a, Bundle b) { }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { }

    // ---- timing --------------------------------------------------------

    /** Periodic tick for the page currently in the foreground. */
    public void tick() {
        // Reports only once a full interval has passed, then reposts. Example: interval 30, last
        // report at 10000 ms, tick at 40000 ms: remaining() is 0, report moves startedAt to 40000
        // and the next tick waits 30000 ms.
        if (PumaMonitor.interval <= 0) return;
        Activity onScreen = current;
        if (onScreen == null) return;
        if (remaining() <= 0L) {
            report(screenType(onScreen), sectionName(onScreen));
        }
        schedule();
    }

    /**
     * URL-encodes s as UTF-8, turning null into an empty string and any encoding failure into an
     * empty result.
     */
    public static String encode(String s) {
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    // ---- report --------------------------------------------------------

    public void report(String appType, String page) {
        // Does nothing while reporting is off. startedAt is reset here, so the next interval is
        // timed from this report; jobs run in submission order on the single worker.
        if (PumaMonitor.interval <= 0) return;
        pendingTitle = page;
        startedAt = SystemClock.elapsedRealtime();
        pumaExecutor.execute(new MonitorReportJob(this, appType, page));
    }

    // ---- misc ----------------------------------------------------------

    public void cancelPendingTick() {
        Aio.handler.removeCallbacks(tick);
        Aio.handler.removeCallbacks(backgroundTask);
    }

    public long remaining() {
        // Example: interval 60 and 45000 ms since startedAt give 15000; 70000 ms gives 0.
        // startedAt starts at 0 and elapsedRealtime counts from boot, so the first tick fires at
        // once unless boot was under one interval ago.
        long interval = PumaMonitor.interval * 1000L;
        long elapsed = SystemClock.elapsedRealtime() - startedAt;
        return Math.max(interval - elapsed, 0L);
    }

    public void background() {
        // Runs from backgroundTask and does nothing if an activity resumed during the wait.
        if (current != null) return;
        if (PumaMonitor.interval == 60) {
            report("off", "");
        }
    }

    public void restart() {
        startedAt = SystemClock.elapsedRealtime();
        schedule();
    }

    public void schedule() {
        // Cancelling first keeps at most one tick posted.
        cancelPendingTick();
        if (PumaMonitor.interval > 0 && current != null) {
            Aio.handler.postDelayed(tick, remaining());
        }
    }

    public static String screenType(Activity a) {
        // Matches on the simple class name. GuideActivity follows the GuideActivity.playing flag;
        // any name containing Player, plus the trailer and live channel screens, counts as play;
        // everything else is browse.
        String cls = a.getClass().getSimpleName();
        if (cls.equals("GuideActivity")) {
            return GuideActivity.playing ? "play" : "browse";
        }
        if (cls.contains("Player") || cls.equals("TrailerActivity")
                || cls.equals("LiveChannelActivity")
                || cls.equals("LiveChannelMobileActivity")) {
            return "play";
        }
        return "browse";
    }

    public static String sectionName(Activity a) {
        // First match wins; unlisted classes give App.
        String cls = a.getClass().getSimpleName();
        if (cls.equals("PlayerActivity") || cls.equals("PersonActivity") || cls.equals("DetailsActivity")
                || cls.equals("TrailerActivity") || cls.equals("DiscoverActivity")) {
            SharedPreferences prefs = a.getSharedPreferences("aio_panel", Context.MODE_PRIVATE);
            // The Discover screens use the saved navigation title, falling back to Discover when
            // it is missing or empty.
            String title = prefs.getString("discover_nav_title", "Discover");
            return (title == null || title.isEmpty()) ? "Discover" : title;
        }
        if (cls.equals("SeriesInfoActivity") || cls.equals("SeriesMobilePlayer") || cls.equals("SeriesSecondActivity")) return "Series";
        if (cls.equals("MovieSecondActivity") || cls.equals("MovieInfoActivity")) return "Movies";
        if ( cls.equals("CategoryActivity")) return "Live TV";
        if ( cls.equals("MovieMobilePlayer")) return "Movies";
        if ( cls.equals("SeriesPlayerActivity")) return "Series";
        if ( cls.equals("MoviePlayerActivity")) return "Movies";
        if ( cls.equals("MovieCreditActivity")) return "Movies";
        if ( cls.equals("CatchUpPlayerActivity")) return "Catch-up";
        if ( cls.equals("LiveChannelMobileActivity")) return "Live TV";
        if ( cls.equals("HomeActivity")) return "Home";
        if ( cls.equals("AddGroupActivity")) return "Playlists";
        if ( cls.equals("SearchActivity")) return "Search";
        if ( cls.equals("ChangePlaylistActivity")) return "Playlists";
        if ( cls.equals("MovieActivity")) return "Movies";
        if ( cls.equals("LiveActivity")) return "Live TV";
        if ( cls.equals("SettingActivity")) return "Settings";
        if ( cls.equals("CatchUpActivity")) return "Catch-up";
        if ( cls.equals("MainActivity")) return "Starting";
        if ( cls.equals("SportsWebActivity")) return "Sports Guide";
        if ( cls.equals("GuideActivity")) return "Live TV";
        if ( cls.equals("LiveChannelActivity")) return "Live TV";
        if ( cls.equals("SeasonActivity")) return "Series";
        if ( cls.equals("LiveMobileActivity")) return "Live TV";
        if ( cls.equals("SeriesActivity")) return "Series";
        return "App";
    }
}
