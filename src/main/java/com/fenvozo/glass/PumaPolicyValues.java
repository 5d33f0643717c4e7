package com.fenvozo.glass;

import json.Initializer;

import java.io.Serializable;

/**
 * Read by PumaPlaylistPolicy.m3u. The Java default for the field is false.
 */
public final class PumaPolicyValues implements Serializable {
    @Initializer("m3u_url")
    public boolean m3u_url;
}
