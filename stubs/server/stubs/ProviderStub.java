/*
 * Stand-in for the IPTV provider of a playlist (Xtream Codes style), from
 * stubs/data/provider.json: get.php and any path ending .m3u (the M3U list of the account in the
 * query), the subtitle files its VOD info names (WebVTT or SubRip, with the cues of the data),
 * player_api.php (account info, live, VOD and
 * series categories and streams, series and VOD info, short EPG and the catch-up table, with
 * programme times around the time of the request) and the streams themselves, all of which play
 * one generated 10 s clip of silence (WAV).
 */
package stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProviderStub {
    public final JSONObject data;

    ProviderStub(JSONObject data) {
        this.data = data;
    }

    private JSONObject account(StubServers.Call c) throws Exception {
        String user = c.query.get("username");
        for (Object o : StubServers.each(data.getJSONArray("accounts"))) {
            JSONObject a = (JSONObject) o;
            if (a.getString("username").equals(user) && a.getString("password").equals(c.query.get("password"))) return a;
        }
        return null;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    void handle(StubServers.Call c) throws Exception {
        boolean vtt = c.path.endsWith(".vtt");
        if (vtt || c.path.endsWith(".srt")) {
            JSONArray cues = cues(c.path);
            if (cues == null) c.send(404, "text/plain", new byte[0]);
            else c.send(200, vtt ? "text/vtt" : "application/x-subrip", subtitle(cues, vtt));
            return;
        }
        if (c.path.matches("/(live|movie|series|timeshift)/.+")) {
            c.send(200, "audio/wav", wav(10));
            return;
        }
        JSONObject account = account(c);
        if (c.path.equals("/get.php") || c.path.endsWith(".m3u")) {
            if (account == null) {
                c.send(401, "text/plain", new byte[0]);
                return;
            }
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            for (Object o : StubServers.each(data.getJSONArray("live_streams"))) {
                JSONObject s = (JSONObject) o;
                m3u.append("#EXTINF:-1 tvg-logo=\"").append(s.optString("stream_icon")).append("\" group-title=\"")
                        .append(categoryName("live_categories", s.getString("category_id"))).append("\",")
                        .append(s.getString("name")).append('\n')
                        .append("http://provider.example:8080/live/").append(c.query.get("username")).append('/')
                        .append(c.query.get("password")).append('/').append(s.get("stream_id")).append(".ts\n");
            }
            c.send(200, "audio/x-mpegurl", m3u.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!c.path.equals("/player_api.php")) {
            c.send(404, "text/plain", new byte[0]);
            return;
        }
        if (account == null) {
            c.json(200, new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        String action = c.query.getOrDefault("action", "");
        switch (action) {
            case "":
                c.json(200, new JSONObject().put("user_info", new JSONObject()
                        .put("username", account.getString("username")).put("password", account.getString("password"))
                        .put("status", "Active").put("auth", 1)
                        .put("exp_date", account.optLong("exp_days", 0) == 0 ? JSONObject.NULL
                                : String.valueOf(System.currentTimeMillis() / 1000 + account.getLong("exp_days") * 86400)))
                        .put("server_info", new JSONObject().put("url", "provider.example").put("port", "8080")));
                break;
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                c.json(200, data.getJSONArray(action.substring(4)));
                break;
            case "get_live_streams":
            case "get_vod_streams":
                c.json(200, data.getJSONArray(action.substring(4)));
                break;
            case "get_series":
                c.json(200, data.getJSONArray("series"));
                break;
            case "get_series_info":
                c.json(200, new JSONObject().put("episodes", data.getJSONObject("episodes").optJSONObject(c.query.get("series_id"))));
                break;
            case "get_vod_info":
                c.json(200, new JSONObject().put("info", data.getJSONObject("vod_info").optJSONObject(c.query.get("vod_id"))));
                break;
            case "get_short_epg":
            case "get_simple_data_table":
                c.json(200, new JSONObject().put("epg_listings", listings(c.query.get("stream_id"), action.equals("get_short_epg"))));
                break;
            default:
                c.json(200, new JSONArray());
        }
    }

    /** The cues of the subtitle file whose URL has this path, from vod_info; null for none. */
    private JSONArray cues(String path) throws Exception {
        JSONObject info = data.getJSONObject("vod_info");
        for (String id : info.keySet()) {
            JSONArray subtitles = info.getJSONObject(id).optJSONArray("subtitles");
            for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
                JSONObject sub = subtitles.getJSONObject(i);
                if (sub.getString("url").endsWith(":8080" + path)) return sub.getJSONArray("cues");
            }
        }
        return null;
    }

    /** The cues as a WebVTT or SubRip file. */
    private static byte[] subtitle(JSONArray cues, boolean vtt) throws Exception {
        StringBuilder out = new StringBuilder(vtt ? "WEBVTT\n\n" : "");
        for (int i = 0; i < cues.length(); i++) {
            JSONObject cue = cues.getJSONObject(i);
            if (!vtt) out.append(i + 1).append('\n');
            out.append(time(cue.getDouble("start"), vtt)).append(" --> ").append(time(cue.getDouble("end"), vtt)).append('\n')
                    .append(cue.getString("text")).append("\n\n");
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** seconds as hh:mm:ss.mmm (WebVTT) or hh:mm:ss,mmm (SubRip). */
    private static String time(double seconds, boolean vtt) {
        long ms = Math.round(seconds * 1000);
        return String.format(java.util.Locale.US, "%02d:%02d:%02d%c%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, vtt ? '.' : ',', ms % 1000);
    }

    private String categoryName(String list, String id) throws Exception {
        for (Object o : StubServers.each(data.getJSONArray(list))) {
            JSONObject cat = (JSONObject) o;
            if (cat.getString("category_id").equals(id)) return cat.getString("category_name");
        }
        return "";
    }

    /**
     * The channel's programmes back to back, each as long as the data says, with the one at index
     * "now" (in the data) on air; the short EPG starts at the one on air.
     */
    private JSONArray listings(String streamId, boolean fromNow) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject epg = data.getJSONObject("epg").optJSONObject(streamId);
        if (epg == null) return out;
        JSONArray programs = epg.getJSONArray("programs");
        int minutes = epg.getInt("minutes");
        long now = System.currentTimeMillis() / 1000;
        long start = now - (long) epg.getInt("now") * minutes * 60 - 600;
        for (int i = 0; i < programs.length(); i++) {
            long s = start + (long) i * minutes * 60;
            long e = s + minutes * 60L;
            if (fromNow && e <= now) continue;
            JSONObject p = programs.getJSONObject(i);
            out.put(new JSONObject().put("title", b64(p.getString("title"))).put("description", b64(p.optString("description")))
                    .put("start_timestamp", s).put("stop_timestamp", e)
                    .put("has_archive", epg.optBoolean("archive") && e <= now ? 1 : 0)
                    .put("now_playing", s <= now && now < e ? 1 : 0));
        }
        return out;
    }

    /**
     * seconds of 8 kHz mono G.711 mu-law silence as a WAV file. The host here has no decoder for
     * it, so the player plays it silently on its own clock, as fast as time passes.
     */
    static byte[] wav(int seconds) {
        int dataLen = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 7).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        while (b.hasRemaining()) b.put((byte) 0xFF);
        return b.array();
    }
}
