/*
 * Gson mapping of the m3u_url permission flag, which stays false when the key is absent.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PumaPolicyValues implements Serializable {
    @SerializedName("m3u_url")
    public boolean m3u_url;
}
