package com.fenvozo.glass;

import b7.Initializer;

import java.io.Serializable;

/** "Discover" card config. */
public final class PumaDiscoverConfig implements Serializable {
    /** Whether the Discover card is shown. */
    @Initializer("enabled") public boolean enabled;
    /** Card title. */
    @Initializer("title") public String title;
}
