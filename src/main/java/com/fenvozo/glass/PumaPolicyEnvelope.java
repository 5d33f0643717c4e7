/*
 * Gson mapping for the policy's "permissions" object, read by PumaPlaylistPolicy.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PumaPolicyEnvelope implements Serializable {
    @SerializedName("permissions")
    public PumaPolicyValues permissions;
}
