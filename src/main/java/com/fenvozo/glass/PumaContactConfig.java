package com.fenvozo.glass;

import b7.Initializer;

/** Contact page config. */
public final class PumaContactConfig {
    /**
     * The key for each field is the string in its annotation, matching the field name.
     */
    @Initializer("mode") public String mode;
    @Initializer("phone") public String phone;
    @Initializer("message_en") public String message_en;
    @Initializer("message_ar") public String message_ar;
    @Initializer("label_en") public String label_en;
    @Initializer("label_ar") public String label_ar;
    @Initializer("website") public String website;
    @Initializer("display") public String display;
}
