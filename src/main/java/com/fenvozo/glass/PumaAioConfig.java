package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The panel's app settings that PumaMonitor passes on to Aio: menu, live style, sources, Discover. */
public final class PumaAioConfig implements Serializable {
    @SerializedName("menu") public String menu;
    /** "guide" or "classic". */
    @SerializedName("live_style") public String live_style;
    @SerializedName("more_sources") public boolean more_sources;
    @SerializedName("discover") public PumaDiscoverConfig discover;
}
