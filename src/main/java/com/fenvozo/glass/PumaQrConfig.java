package com.fenvozo.glass;

import json.Initializer;

/**
 * Fields map to the JSON keys named in each annotation.
 */
public final class PumaQrConfig {

    @Initializer("schema_version")
    public int schema_version;

    @Initializer("m3u_url")
    public boolean m3u_url;

    @Initializer("login")
    public PumaQrItem login;

    @Initializer("custom")
    public PumaQrItem custom;

    @Initializer("contact")
    public PumaContactConfig contact;
}
