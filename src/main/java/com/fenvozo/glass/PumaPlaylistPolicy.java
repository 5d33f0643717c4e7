/*
 * Decides which playlist actions the current app info allows and shows the refusal message. Each
 * check treats a missing info, nested policy object or row as a refusal, except hide(), which
 * treats missing data as a reason to hide.
 */
package com.fenvozo.glass;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;

import java.util.List;

import config.Endpoints;

import org.json.JSONObject;

public final class PumaPlaylistPolicy {

    /**
     * Adding a raw playlist needs adding, the M3U permission and MAC login all enabled.
     */
    public static boolean rawAdd(AppInfoModel info) {
        return add(info) && m3u(info)
            && info.puma_login != null && info.puma_login.methods != null
            && info.puma_login.methods.mac_login;
    }

    public static boolean add(AppInfoModel info) {
        return info != null && info.puma_playlist != null && info.puma_playlist.allow_add;
    }

    public static boolean edit(AppInfoModel info, AppInfoModel.UrlModel row) {
        if (info == null || row == null) return false;
        // Protected rows and the row with id "0" can never be edited, whatever the policy says.
        if ("1".equals(row.getIs_protected()) || "0".equals(row.getId())) return false;
        if (info.puma_playlist == null || !info.puma_playlist.allow_edit) return false;
        // A row's own policy can only narrow the global permission; a missing row policy defers to
        // it.
        if (row.puma_playlist != null && !row.puma_playlist.allow_edit) return false;
        String type = row.getType();
        // Xtream-type rows are editable without the M3U permission, while every other type, null
        // included, needs it.
        if ("xc".equalsIgnoreCase(type) || "xtream".equalsIgnoreCase(type)) return true;
        return m3u(info);
    }

    public static boolean delete(AppInfoModel info, AppInfoModel.UrlModel row) {
        if (info == null || row == null) return false;
        if ("1".equals(row.getIs_protected()) || "0".equals(row.getId())) return false;
        if (info.puma_playlist == null || !info.puma_playlist.allow_delete) return false;
        if (row.puma_playlist != null && !row.puma_playlist.allow_delete) return false;
        return true;
    }

    public static boolean hide(AppInfoModel info) {
        return info == null || info.puma_playlist == null || info.puma_playlist.hide_subscription;
    }

    public static boolean m3u(AppInfoModel info) {
        return info != null && info.puma_policy != null
            && info.puma_policy.permissions != null && info.puma_policy.permissions.m3u_url;
    }

    public static boolean card(AppInfoModel info, List lists) {
        // The card shows when there are no playlists yet or when adding is allowed.
        return lists == null || lists.isEmpty() || add(info);
    }

    public static boolean at(AppInfoModel info, List lists, int position) {
        // Positions out of range return false instead of throwing. The list must hold UrlModel
        // rows, or the cast fails.
        if (lists == null || position < 0 || position >= lists.size()) return false;
        return edit(info, (AppInfoModel.UrlModel) lists.get(position));
    }

    public static void denied(Context c) {
        Toast.makeText(c, PumaLoginUi.ar(c)
            ? "هذه العملية غير مسموح بها." : "This operation is not permitted.",
            Toast.LENGTH_LONG).show();
    }

    public static void attach(Context c, JSONObject message, boolean recoveryForm) {
        // Chooses one of six Endpoints constants by recoveryForm and the app variant; any variant
        // other than 0 or 1 gets the third constant.
        int variant = LTVApp.variant;
        PumaLoginUi.attach(c, message, recoveryForm
            ? variant == 0 ? Endpoints.ON_VARIANT_0
                : variant == 1 ? Endpoints.ON_VARIANT_1 : Endpoints.ON_VARIANT_2
            : variant == 0 ? Endpoints.OFF_VARIANT_0
                : variant == 1 ? Endpoints.OFF_VARIANT_1 : Endpoints.OFF_VARIANT_2);
    }

}
