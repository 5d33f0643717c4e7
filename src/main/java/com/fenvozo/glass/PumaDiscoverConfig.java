package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** "Discover" card config. */
public final class PumaDiscoverConfig implements Serializable {
    /** Whether the Discover card is shown. */
    @SerializedName("enabled") public boolean enabled;
    /** Card title. */
    @SerializedName("title") public String title;
}
