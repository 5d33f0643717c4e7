package com.fenvozo.glass;

import android.util.Log;

/** Told by RealmController whether a favourite change found its movie or series. */
public class GlassFavCb {
    public void onResult(String name, boolean favorite, boolean found) {
        // The recent rows are built again so that they show the new state.
        GlassState.recentMoviesJson = null;
        GlassState.recentSeriesJson = null;
        if (!found) Log.w("GlassFavCb", "no catalog item named " + name);
    }
}
