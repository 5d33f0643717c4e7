/*
 * Gson mapping for QR settings: schema version, M3U flag, login and custom QR items, and contact
 * configuration.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

public final class PumaQrConfig {

    @SerializedName("schema_version")
    public int schema_version;

    @SerializedName("m3u_url")
    public boolean m3u_url;

    @SerializedName("login")
    public PumaQrItem login;

    @SerializedName("custom")
    public PumaQrItem custom;

    @SerializedName("contact")
    public PumaContactConfig contact;
}
