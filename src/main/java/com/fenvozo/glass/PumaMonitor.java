/*
 * Controls a periodic monitoring cycle through two shared static values, an enabled interval and
 * an epoch counter. boot() resets state, takes the interval from the model, pushes the initial
 * config to Aio and starts ActivityPresenceTracker. response() queues server replies on
 * Aio.handler, and run() applies a reply only if its session matches the current epoch and
 * monitoring is still on. It may change the interval, reschedule the tracker and pass the reply to
 * Aio.configure.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;

import com.fenvozo.livestore.models.AppInfoModel;
import com.lanlano.exo.ActivityPresenceTracker;
import com.lanlano.iboaio.Aio;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PumaMonitor implements Runnable {
    /**
     * Incremented by every reset(); a queued reply whose session differs from it is ignored.
     */
    public static volatile int epoch;
    /**
     * Zero means monitoring is off; otherwise it is one of the supported values from valid().
     */
    public static volatile int interval;
    private final Context context;
    private final JSONObject response;
    private final int session;

    private PumaMonitor(Context context, JSONObject response, int session) {
        this.context = context;
        this.response = response;
        this.session = session;
    }

    /**
     * Only menu, live_style, more_sources and a discover block are copied; null strings are left
     * out, while more_sources is always written.
     */
    private static void applyConfig(Context context, PumaAioConfig config) {
        try {
            JSONObject object = new JSONObject();
            String value = config.menu;
            if (value != null) {
                object.put("menu", value);
            }

            value = config.live_style;
            if (value != null) {
                object.put("live_style", value);
            }

            object.put("more_sources", config.more_sources);
            if (config.discover != null) {
                JSONObject discoverObject = new JSONObject();
                PumaDiscoverConfig discover = config.discover;
                discoverObject.put("enabled", discover.enabled);
                value = discover.title;
                if (value != null) {
                    discoverObject.put("title", value);
                }

                object.put("discover", discoverObject);
            }

            Aio.configure(context, object);
        } catch (Throwable ignored) {
        }

    }

    /**
     * reset() runs first, so replies queued under the previous epoch are discarded even if the
     * model is null.
     */
    public static void boot(Activity activity, AppInfoModel model) {
        reset();
        if (model != null) {
            try {
                if (model.puma_monitoring != null) {
                    PumaMonitoringConfig monitoring = model.puma_monitoring;
                    interval = valid(monitoring.version, monitoring.periodic, monitoring.interval_seconds);
                }

                // Aio.reference is replaced with an empty weak reference before the tracker is
                // started.
                Aio.reference = new WeakReference<>(null);
                if (model.puma_aio_config != null) {
                    applyConfig(activity, model.puma_aio_config);
                }

                ActivityPresenceTracker.start(activity);
                ActivityPresenceTracker tracker = ActivityPresenceTracker.instance;
                if (tracker != null) {
                    // The current activity is reported as resumed straight away and the tracker
                    // restarted, so a cycle can begin without waiting for the next resume
                    // callback.
                    tracker.onActivityResumed(activity);
                    tracker.restart();
                }
            } catch (Throwable e) {
                // Any failure during boot leaves monitoring disabled, with interval 0 and a new
                // epoch.
                reset();
            }

        }
    }

    // Stops monitoring; bumping the epoch invalidates responses still queued
    public static void reset() {
        interval = 0;
        ++epoch;
        ActivityPresenceTracker tracker = ActivityPresenceTracker.instance;
        if (tracker != null) {
            tracker.cancelPendingTick();
        }

    }

    /**
     * The session passed in is compared with epoch when the task runs on Aio.handler, so a reply
     * from before a reset is dropped there.
     */
    public static void response(Context context, JSONObject object, int session) {
        Aio.handler.post(new PumaMonitor(context, object, session));
    }

    // Returns the interval only for version 1 periodic configs with a supported value, else 0
    public static int valid(int version, boolean periodic, int seconds) {
        // For example, valid(1, true, 300) returns 300, while valid(1, true, 120) or valid(2,
        // true, 300) returns 0.
        if (version == 1 && periodic) {
            int result = seconds;
            if (seconds != 60) {
                if (seconds != 300) {
                    if (seconds != 900) {
                        if (seconds != 1800) {
                            if (seconds != 3600) {
                                if (seconds == 86400) {
                                    return result;
                                } else {
                                    return 0;
                                }
                            } else {
                                return result;
                            }
                        } else {
                            return result;
                        }
                    } else {
                        return result;
                    }
                } else {
                    return result;
                }
            } else {
                return result;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void run() {
        if (this.session == epoch) {
            int current = interval;
            // Once interval is 0, replies are ignored entirely, including the Aio.configure call.
            if (current > 0) {
                try {
                    JSONObject response = this.response;
                    if (response.optBoolean("success")) {
                        JSONObject monitoring = response.optJSONObject("puma_monitoring");
                        if (monitoring != null) {
                            current = valid(monitoring.optInt("version"), monitoring.optBoolean("periodic"), monitoring.optInt("interval_seconds"));
                            // The tracker is only rescheduled when the interval changes; a reply
                            // can also set it to 0, which stops later replies from being applied.
                            if (current != interval) {
                                interval = current;
                                ActivityPresenceTracker tracker = ActivityPresenceTracker.instance;
                                if (tracker != null) {
                                    tracker.schedule();
                                }
                            }
                        }

                        // The full reply goes to Aio.configure whenever success is true, even when
                        // it has no monitoring block.
                        Aio.configure(this.context, response);
                    }
                } catch (Throwable ignored) {
                }

            }
        }
    }
}
