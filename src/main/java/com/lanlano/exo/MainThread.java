package com.lanlano.exo;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public final class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
