package com.fenvozo.livestore.apps;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.startup.AppInitializer;

/** The application: its version, the tab and variant its panel requests use, and the startup components. */
public class LTVApp extends Application {
    public static String version = "1.0";
    /** Which playlist endpoint the add form posts to (0 to 2). */
    public static int tabIndex = 0;
    /** Which variant of the panel endpoints the login token goes with (0 to 2). */
    public static int variant = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            AppInitializer.getInstance(this).discoverComponents(info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
