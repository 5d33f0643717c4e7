/*
 * Holds four playlist permission switches, read from JSON by Gson under the same key names, and
 * marked Serializable for Java serialization.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PumaPlaylistFlags implements Serializable {

    @SerializedName("hide_subscription")
    public boolean hide_subscription;

    @SerializedName("allow_add")
    public boolean allow_add;

    @SerializedName("allow_edit")
    public boolean allow_edit;

    @SerializedName("allow_delete")
    public boolean allow_delete;
}
