/*
 * Gson-bound login settings: whether login is forced, which methods are offered, paired message
 * strings, and whether playlist access allows offering login to MAC devices.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

public final class PumaLoginConfig {
    public boolean login_required;
    public PumaLoginMethods methods;
    @SerializedName("mac_message_ar")
    public String mac_message_ar;
    @SerializedName("mac_message_en")
    public String mac_message_en;
    public boolean playlist_access;
}
