package com.fenvozo.glass;

import json.Initializer;

/**
 * One QR entry, mapped by the annotated JSON keys.
 */
public final class PumaQrItem {
    @Initializer("enabled")
    public boolean enabled;

    @Initializer("type")
    public String type;

    @Initializer("url")
    public String url;

    @Initializer("image_url")
    public String image_url;
}
