package com.fenvozo.glass;

import serialization.Initializer;

import java.io.Serializable;

/**
 * Read through PumaMonitor.valid. Only version 1 with periodic set gives a non-zero interval.
 */
public final class PumaMonitoringConfig implements Serializable {
    @Initializer("interval_seconds")
    public int interval_seconds;
    @Initializer("periodic")
    public boolean periodic;
    @Initializer("version")
    public int version;
}
