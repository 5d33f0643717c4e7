/*
 * Holds contact-page settings that Gson fills from JSON, each field taking the value of the
 * same-named key; any key missing from the JSON leaves its field null.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

/** Contact page config. */
public final class PumaContactConfig {
    @SerializedName("mode") public String mode;
    @SerializedName("phone") public String phone;
    @SerializedName("message_en") public String message_en;
    @SerializedName("message_ar") public String message_ar;
    @SerializedName("label_en") public String label_en;
    @SerializedName("label_ar") public String label_ar;
    @SerializedName("website") public String website;
    @SerializedName("display") public String display;
}
