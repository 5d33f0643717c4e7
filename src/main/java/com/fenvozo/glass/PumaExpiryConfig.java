package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** "Account expiring" alert config. */
public final class PumaExpiryConfig implements Serializable {
    /** 1 = show the warning. */
    @SerializedName("enabled") public int enabled;
    /** Panel expiry, epoch seconds. */
    @SerializedName("panel_expires_at") public long panel_expires_at;
    /** "panel" or "provider". */
    @SerializedName("source") public String source;
    /** Panel expiry date text, shown as-is when the panel date is used. */
    @SerializedName("panel_expire_date") public String panel_expire_date;
    /** Server clock, epoch seconds. */
    @SerializedName("server_now") public long server_now;
    /** Window size in days. */
    @SerializedName("days") public int days;
    /** Alert title. */
    @SerializedName("title") public String title;
    /** Alert body; {days}, {date} and {playlist} are replaced when shown. */
    @SerializedName("msg") public String msg;
}
