package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the app keeps on the device: its MAC address and device key, the panel's app info, the
 * current playlist and its provider account, resume points and the user's channel groups.
 */
public class AppInfoLoader {
    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    public AppInfoLoader(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public AppInfoModel getAppInfoModel() {
        String json = prefs.getString("app_info", null);
        return json == null ? null : GSON.fromJson(json, AppInfoModel.class);
    }

    /** Keeps the app info, and the app language that the panel set in it. */
    public void saveAppInfo(AppInfoModel info) {
        prefs.edit().putString("app_info", GSON.toJson(info)).putString("language", info.language).apply();
    }

    /** The app's language code, or null when the panel set none (English). */
    public String getLanguage() {
        return prefs.getString("language", null);
    }

    /** This device's MAC address, made once from random bytes as a locally administered one. */
    public synchronized String getMacAddress() {
        String mac = prefs.getString("mac_address", null);
        if (mac == null) {
            byte[] b = new byte[6];
            new SecureRandom().nextBytes(b);
            b[0] = (byte) ((b[0] & 0xFC) | 0x02);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(sb.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02X", x & 0xFF));
            mac = sb.toString();
            prefs.edit().putString("mac_address", mac).apply();
        }
        return mac;
    }

    /** This device's key: six digits, made once. */
    public synchronized String getDeviceKey() {
        String key = prefs.getString("device_key", null);
        if (key == null) {
            key = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
            prefs.edit().putString("device_key", key).apply();
        }
        return key;
    }

    public String getAppType() {
        return "android";
    }

    /** The device type last reported to the panel ("tv", "tablet" or "mobile"), or "". */
    public String getDeviceType() {
        return prefs.getString("device_type", "");
    }

    public void setDeviceType(String type) {
        prefs.edit().putString("device_type", type).apply();
    }

    /** The provider account of the current playlist, or null before it was loaded. */
    public LoginModel getLoginModel() {
        String json = prefs.getString("login", null);
        return json == null ? null : GSON.fromJson(json, LoginModel.class);
    }

    public void saveLoginModel(LoginModel login) {
        prefs.edit().putString("login", GSON.toJson(login)).apply();
    }

    /** Id of the current playlist, or null when none was chosen. */
    public String getPlaylistId() {
        return prefs.getString("playlist_id", null);
    }

    public void setPlaylistId(String id) {
        prefs.edit().putString("playlist_id", id).apply();
    }

    /** Id of the playlist whose URL is in use: the current playlist. */
    public String currentUrlId() {
        return getPlaylistId();
    }

    public List<ResumeModel> getResumeList() {
        String json = prefs.getString("resume_list", null);
        if (json == null) return new ArrayList<>();
        return GSON.fromJson(json, new TypeToken<List<ResumeModel>>() { }.getType());
    }

    /** Keeps an episode's resume point first in the list, replacing an older one of the episode. */
    public void saveResume(ResumeModel resume) {
        List<ResumeModel> list = getResumeList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).id != null && list.get(i).id.equals(resume.id)) list.remove(i);
        }
        list.add(0, resume);
        prefs.edit().putString("resume_list", GSON.toJson(list)).apply();
    }

    /** Names of the user's channel groups. */
    public List<String> getGroupNames() {
        return getList("group_names");
    }

    /** The channels of a group, by name, as the group picker saved them. */
    public List<String> getGroupChannelIds(String group) {
        return getList("group_" + group);
    }

    public List<String> getList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) return new ArrayList<>();
        return GSON.fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    public void saveList(String key, List<String> list) {
        prefs.edit().putString(key, GSON.toJson(list)).apply();
    }
}
