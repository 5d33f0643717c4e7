/*
 * Keeps one process-wide flag that says whether startup was approved, and shows a blocking dialog
 * when it was not. accept sets the flag from the app info and passes the result on to the expiry
 * notice. reset clears the flag together with the playlist login, expiry notice and monitor state.
 * guardEntry sends any calling activity back to MainActivity while the flag is false. show builds
 * a non-cancelable English or Arabic dialog whose retry and exit buttons are PumaStartupAction
 * listeners.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.models.AppInfoModel;

/**
 * Decides whether the app may start and shows the access dialog when it may not.
 */
public final class PumaStartupGate {

    /**
     * volatile makes a write from one thread visible to reads on another; the flag stays false
     * until accept sees app info that can start.
     */
    private static volatile boolean allowed;

    public static boolean approved() {
        return allowed;
    }

    /** Sends the user back to the main screen when startup was not approved. */
    public static boolean guardEntry(Activity activity) {
        if (approved()) return true;
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the existing task, so the main screen starts fresh.
        // Returning false tells the caller to stop its own setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }

    /**
     * Records whether the app may start for the given app info.
     */
    public static boolean accept(AppInfoModel info) {
        // Null info counts as not allowed. The flag is set before the expiry notice receives the
        // result.
        boolean canStart = info != null && info.pumaCanStart();
        allowed = canStart;
        PumaExpiryNotice.accept(info, canStart);
        return canStart;
    }

    public static void reset() {
        allowed = false;
        PumaPlaylistLogin.clear();
        PumaExpiryNotice.reset();
        PumaMonitor.reset();
    }

    public static void prefetch(Context context) {
        try {
            // Any failure while prefetching is swallowed, so startup carries on without it.
            new PrefetchLauncher(context).run();
        } catch (Throwable ignored) {
        }
    }

    public static void show(MainActivity activity, AppInfoModel info, boolean networkFailure) {
        // The activity's pumaDialogShown flag is never cleared here, so later calls on the same
        // activity instance show nothing.
        if (activity.isFinishing() || activity.pumaDialogShown) return;
        activity.pumaDialogShown = true;
        if (activity.loadingView != null) activity.loadingView.setVisibility(View.GONE);
        String lang = activity.appInfoLoader.getLanguage();
        // Any language code starting with "ar" selects Arabic; a null language keeps English.
        boolean arabic = lang != null && lang.startsWith("ar");
        String title = "PUMA ONE — Access unavailable";
        String message = "Please contact your service administrator, then retry.";
        String retry = "Retry";
        String exit = "Exit";
        if (arabic) {
            title = "PUMA ONE — الوصول غير متاح";
            message = "تواصل مع مسؤول الخدمة ثم أعد المحاولة.";
            retry = "إعادة المحاولة";
            exit = "خروج";
        }
        // A network failure takes precedence over the state titles. The state cases replace only
        // the title and keep the generic contact message; an unknown state keeps the generic
        // title.
        if (networkFailure) {
            title = "Connection required";
            message = "Could not verify activation. Check your internet connection and retry. "
                    + "Saved playlists cannot be opened until verification succeeds.";
            if (arabic) {
                title = "الاتصال مطلوب";
                message = "تعذر التحقق من التفعيل. تحقق من اتصال الإنترنت ثم أعد المحاولة. "
                        + "لا يمكن فتح القوائم المحفوظة قبل نجاح التحقق.";
            }
        } else if (info != null) {
            String state = info.pumaState();
            if ("expired".equals(state)) {
                title = "Subscription expired";
                if (arabic) title = "انتهى الاشتراك";
            } else if ("locked".equals(state)) {
                title = "Device locked";
                if (arabic) title = "الجهاز مقفل";
            } else if ("inactive".equals(state)) {
                title = "Activation required";
                if (arabic) title = "التفعيل مطلوب";
            }
        }
        StringBuilder finalMsg = new StringBuilder(message);
        // The MAC and device key lines are added only when info exists; a null value leaves its
        // label with nothing after it.
        if (info != null) {
            finalMsg.append("\n\nMAC: ");
            String mac = info.getMac_address();
            if (mac != null) finalMsg.append(mac);
            finalMsg.append(arabic ? "\nمفتاح الجهاز: " : "\nDevice Key: ");
            String dk = info.getDevice_key();
            if (dk != null) finalMsg.append(dk);
        }
        AlertDialog.Builder b = PumaAlert.build(activity, title, finalMsg.toString(), false);
        // Not cancelable, so retry and exit are the only ways out.
        b.setCancelable(false);
        b.setPositiveButton(retry, new PumaStartupAction(activity, true));
        b.setNegativeButton(exit, new PumaStartupAction(activity, false));
        PumaAlert.focus(b.show());
    }
}
