/*
 * Serializable, Gson-bound monitoring settings; PumaMonitor.valid() decides whether they enable a
 * periodic interval.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PumaMonitoringConfig implements Serializable {
    @SerializedName("interval_seconds")
    public int interval_seconds;
    @SerializedName("periodic")
    public boolean periodic;
    @SerializedName("version")
    public int version;
}
