package com.pumatv.one;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's background work goes on. */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        until(condition, false);
    }

    /** The same, moving the app's clock on as it goes, for work that waits on it (the player). */
    public static void advancing(BooleanSupplier condition) {
        until(condition, true);
    }

    private static void until(BooleanSupplier condition, boolean advance) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (advance) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            else shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
