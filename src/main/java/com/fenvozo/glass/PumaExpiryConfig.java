package com.fenvozo.glass;

import b7.Initializer;

import java.io.Serializable;

/** "Account expiring" alert config. */
public final class PumaExpiryConfig implements Serializable {
    /** 1 = show the warning. */
    @Initializer("enabled") public int enabled;
    /** Panel expiry, epoch seconds. */
    @Initializer("panel_expires_at") public long panel_expires_at;
    /** "panel" or "provider". */
    @Initializer("source") public String source;
    /** Panel expiry date text, shown as-is when the panel date is used. */
    @Initializer("panel_expire_date") public String panel_expire_date;
    /** Server clock, epoch seconds. */
    @Initializer("server_now") public long server_now;
    /** Window size in days. */
    @Initializer("days") public int days;
    /** Alert title. */
    @Initializer("title") public String title;
    /** Alert body; {days}, {date} and {playlist} are replaced when shown. */
    @Initializer("msg") public String msg;
}
