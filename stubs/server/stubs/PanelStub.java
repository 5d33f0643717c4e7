/*
 * Stand-in for the panel: the service that activates devices and manages their playlists. Like a
 * licence server's stand-in, its app info ALWAYS refuses start (puma_can_start false, state
 * "inactive"), whatever is asked. Everything else it does from stubs/data/panel.json: login by
 * credentials or PIN (a 64-hex token per device), the playlists a device added (none at first)
 * by PIN, by the playlist form's add and edit (whose encoded body it decodes) or as M3U, the theme
 * per MAC, the VPN list for signed requests, the custom QR images its data names and the
 * monitoring reports it records.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelStub {
    public final JSONObject data;
    /** Per MAC address: playlists, theme, valid login tokens. */
    public final Map<String, JSONArray> playlists = new HashMap<>();
    public final Map<String, Integer> themes = new HashMap<>();
    public final Map<String, List<String>> tokens = new HashMap<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> requests = new ArrayList<>();

    PanelStub(JSONObject data) {
        this.data = data;
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONArray playlistsOf(String mac) throws Exception {
        String key = mac.toLowerCase();
        if (!playlists.containsKey(key)) playlists.put(key, new JSONArray());
        return playlists.get(key);
    }

    boolean validToken(String mac, String token) {
        return token != null && tokens.getOrDefault(mac.toLowerCase(), new ArrayList<>()).contains(token);
    }

    void handle(StubServers.Call c) throws Exception {
        String p = c.path.replaceFirst("^/vpn/", "");
        JSONObject body = c.body.isEmpty() || !c.body.trim().startsWith("{") ? new JSONObject() : c.json();
        synchronized (this) {
            requests.add(new JSONObject().put("path", p).put("body", body));
        }
        switch (p) {
            case "api/device/app_info.php": c.json(200, appInfo(body)); break;
            case "api/device/puma_login.php": c.json(200, login(body)); break;
            case "api/device/pin_login.php": c.json(200, pinPlaylist(body)); break;
            case "api/device/playlist_add.php": c.json(200, addM3u(body)); break;
            case "api/playlist/player_api.php":
            case "api/playlist/get_playlist.php":
            case "api/playlist/account_info.php": c.json(200, savePlaylist(c, body)); break;
            case "api/device/theme.php":
                synchronized (this) {
                    themes.put(body.getString("mac").toLowerCase(), body.getInt("theme"));
                }
                c.json(200, new JSONObject().put("ok", true));
                break;
            case "api/device/monitor.php":
                synchronized (this) {
                    reports.add(body);
                }
                c.json(200, new JSONObject(data.getJSONObject("monitor_reply").toString()).put("success", true));
                break;
            case "vpns.php": vpns(c); break;
            case "qr-image.php": qrImage(c); break;
            default: c.json(404, new JSONObject().put("error", "no such endpoint: " + p));
        }
    }

    /** The custom QR image that the data names for the request's scope and version, else 404. */
    private void qrImage(StubServers.Call c) throws Exception {
        for (Object o : StubServers.each(data.getJSONArray("qr_images"))) {
            JSONObject image = (JSONObject) o;
            if (image.getString("scope").equals(c.query.get("scope")) && image.getString("v").equals(c.query.get("v"))) {
                c.send(200, "image/png", WebStubs.png(image.getInt("size"), 0xFF000000 | Integer.parseInt(image.getString("color").substring(1), 16)));
                return;
            }
        }
        c.send(404, "text/plain", new byte[0]);
    }

    /** This device's app info; start is always refused. */
    private JSONObject appInfo(JSONObject body) throws Exception {
        String mac = body.optString("mac_address");
        JSONObject info = new JSONObject(data.getJSONObject("device").toString());
        info.put("mac_address", mac);
        info.put("device_key", body.optString("device_key"));
        info.put("urls", playlistsOf(mac));
        info.put("portals", data.getJSONArray("portals"));
        Integer theme = themes.get(mac.toLowerCase());
        if (theme != null) info.put("theme", String.valueOf(theme));
        // A device that logged in is not asked again.
        if (validToken(mac, body.optString("puma_login_token", null))) {
            info.getJSONObject("puma_login").put("login_required", false);
        }
        info.put("puma_can_start", false);
        info.put("puma_state", "inactive");
        return info;
    }

    private JSONObject login(JSONObject body) throws Exception {
        String mac = body.getString("mac");
        boolean ok = false;
        if ("credentials_login".equals(body.optString("method"))) {
            for (Object o : StubServers.each(data.getJSONArray("logins"))) {
                JSONObject l = (JSONObject) o;
                ok |= l.getString("username").equals(body.optString("username")) && l.getString("password").equals(body.optString("password"));
            }
        } else {
            for (Object pin : StubServers.each(data.getJSONArray("login_pins"))) ok |= pin.equals(body.optString("pin"));
        }
        if (!ok) return new JSONObject().put("ok", false).put("error", "Wrong login");
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x & 0xFF));
        synchronized (this) {
            tokens.computeIfAbsent(mac.toLowerCase(), k -> new ArrayList<>()).add(token.toString());
        }
        return new JSONObject().put("ok", true).put("puma_login_token", token.toString());
    }

    private JSONObject pinPlaylist(JSONObject body) throws Exception {
        JSONObject pins = data.getJSONObject("playlist_pins");
        String pin = body.optString("pin");
        if (!pins.has(pin)) return new JSONObject().put("ok", false).put("error", "That PIN is not valid.");
        JSONObject playlist = pins.getJSONObject(pin);
        JSONArray list = playlistsOf(body.getString("mac"));
        synchronized (this) {
            list.put(new JSONObject(playlist.toString()).put("type", "xc").put("is_protected", "1"));
        }
        return new JSONObject().put("ok", true).put("playlist", playlist);
    }

    private JSONObject addM3u(JSONObject body) throws Exception {
        JSONArray list = playlistsOf(body.getString("mac"));
        synchronized (this) {
            list.put(new JSONObject().put("id", String.valueOf(100 + list.length())).put("name", body.optString("name", "M3U"))
                    .put("url", body.getString("url")).put("type", "m3u").put("expiry", "").put("is_protected", "0"));
        }
        return new JSONObject().put("ok", true);
    }

    /**
     * The playlist form's body: {"data": mixed + n2 + n1}, where mixed swaps each pair of
     * characters of the Base64 JSON with n1 salt characters put in at offset n2.
     */
    static JSONObject decodeForm(String data) throws Exception {
        int n2 = Integer.parseInt(data.substring(data.length() - 4, data.length() - 2));
        int n1 = Integer.parseInt(data.substring(data.length() - 2));
        StringBuilder s = new StringBuilder(data.substring(0, data.length() - 4));
        for (int i = 0; i + 1 < s.length(); i += 2) {
            char ch = s.charAt(i);
            s.setCharAt(i, s.charAt(i + 1));
            s.setCharAt(i + 1, ch);
        }
        String b64 = s.substring(0, n2) + s.substring(n2 + n1);
        return new JSONObject(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
    }

    private JSONObject savePlaylist(StubServers.Call c, JSONObject body) throws Exception {
        JSONObject form = decodeForm(body.getString("data"));
        String mac = form.getString("mac_address");
        if (!sha256(mac).equals(c.header("X-Hash-5"))) {
            return new JSONObject().put("success", 0).put("message", "Device check failed");
        }
        String url = form.getString("playlist_url");
        if (!url.matches("(?i)https?://\\S+")) return new JSONObject().put("success", 0).put("message", "Invalid playlist URL");
        JSONArray list = playlistsOf(mac);
        synchronized (this) {
            String id = form.optString("playlist_id");
            JSONObject row = null;
            for (int i = 0; i < list.length(); i++) {
                if (!id.isEmpty() && id.equals(list.getJSONObject(i).optString("id"))) row = list.getJSONObject(i);
            }
            if (row == null) {
                row = new JSONObject().put("id", id.isEmpty() ? String.valueOf(100 + list.length()) : id)
                        .put("expiry", "").put("is_protected", "0");
                list.put(row);
            }
            row.put("name", form.optString("playlist_name")).put("url", url)
                    .put("type", url.contains("/get.php?") ? "xc" : "m3u");
        }
        return new JSONObject().put("success", 1);
    }

    /** The VPN servers, for a request signed as VpnAuth signs it. */
    private void vpns(StubServers.Call c) throws Exception {
        String mac = c.query.getOrDefault("mac", "");
        String ts = c.query.getOrDefault("ts", "");
        String token = c.query.getOrDefault("token", "");
        boolean signed = !mac.isEmpty() && sha256(mac + "|" + ts + "|" + token).equals(c.query.get("sig"));
        boolean tokenOk = token.isEmpty() || validToken(mac, token);
        if (!signed || !tokenOk) {
            c.json(403, new JSONObject().put("error", "unsigned request"));
            return;
        }
        c.json(200, new JSONObject().put("vpns", data.getJSONArray("vpns")));
    }
}
