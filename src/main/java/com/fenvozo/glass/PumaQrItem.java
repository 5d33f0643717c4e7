/*
 * Gson mapping of one QR entry: its enabled flag, type, target URL and image URL.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

public final class PumaQrItem {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("image_url")
    public String image_url;
}
