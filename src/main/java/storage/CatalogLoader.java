/*
 * Loads a playlist in one of two ways, chosen from its URL. A get.php address with a username and
 * password goes through loadXtream, which reads the account and every category and stream list.
 * Any other URL goes through loadM3u, which parses the text into live channels. Both paths replace
 * the whole local catalog through RealmController. The Xtream account is kept in the
 * provider_account preferences, and playerApi, streamUrl and timeshiftUrl read it back; an M3U
 * load clears it, so those methods then return null.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a playlist from its provider into the local store: an Xtream Codes playlist
 * (".../get.php?username=U&password=P") through the provider's player_api.php, any other URL as
 * an M3U list of live channels. It also keeps the provider account for later API calls and
 * stream URLs.
 */
public final class CatalogLoader {
    private static final Gson GSON = new Gson();
    /**
     * Captures lowercase hyphenated attribute names and their quoted values. For example,
     * tvg-logo="a.png" gives tvg-logo and a.png, and an empty value gives an empty string.
     */
    private static final Pattern EXTINF_ATTR = Pattern.compile("([a-z-]+)=\"([^\"]*)\"");

    /** Makes the playlist current and loads its catalog; false when the provider can't be read. */
    public static boolean load(Context context, AppInfoModel.UrlModel playlist) {
        AppInfoLoader loader = new AppInfoLoader(context);
        try {
            Uri uri = Uri.parse(playlist.getUrl().trim());
            String user = uri.getQueryParameter("username");
            String pass = uri.getQueryParameter("password");
            // Xtream only when the path ends in get.php and both credentials are present. The
            // scheme plus the encoded host and port become the base, and the path and query are
            // dropped.
            if (uri.getPath() != null && uri.getPath().endsWith("get.php") && user != null && pass != null) {
                String base = uri.getScheme() + "://" + uri.getEncodedAuthority();
                // Uses the parsed credentials directly, because the stored account is not replaced
                // until this load succeeds.
                loadXtream(playerApi(base, user, pass, ""), loader);
                // The account changes only once its catalog has loaded.
                account(context).edit().putString("base", base).putString("username", user)
                        .putString("password", pass).apply();
            } else {
                loadM3u(playlist.getUrl().trim(), loader);
                // An M3U playlist has no provider account, so the stored one is cleared.
                account(context).edit().clear().apply();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // Returns before setPlaylistId, so the stored id still names the previous playlist.
            return false;
        }
        loader.setPlaylistId(playlist.getId());
        return true;
    }

    private static SharedPreferences account(Context context) {
        return context.getApplicationContext().getSharedPreferences("provider_account", Context.MODE_PRIVATE);
    }

    /** The provider's player_api.php URL with the account and the given query, or null without an account. */
    public static String playerApi(Context context, String query) {
        SharedPreferences a = account(context);
        String base = a.getString("base", null);
        if (base == null) return null;
        return playerApi(base, a.getString("username", ""), a.getString("password", ""), query);
    }

    private static String playerApi(String base, String user, String pass, String query) {
        // Credentials are URL-encoded and the query is appended as given. A user "a b" with the
        // query action=x gives ...?username=a+b&password=...&action=x.
        return base + "/player_api.php?username=" + encode(user) + "&password=" + encode(pass) + (query.isEmpty() ? "" : "&" + query);
    }

    /** URL of a stream: kind "live", "movie" or "series", with the container extension for VOD. */
    public static String streamUrl(Context context, String kind, String id, String extension) {
        SharedPreferences a = account(context);
        String base = a.getString("base", null);
        if (base == null) return null;
        // Live streams always use ts. VOD uses the given extension, or mp4 when that is null or
        // empty, so kind movie, id 42 and mkv give base/movie/user/pass/42.mkv.
        String ext = "live".equals(kind) ? "ts" : (extension == null || extension.isEmpty() ? "mp4" : extension);
        return base + "/" + kind + "/" + a.getString("username", "") + "/" + a.getString("password", "") + "/" + id + "." + ext;
    }

    /** URL of a channel's archived programme that started at startSec and lasts minutes. */
    public static String timeshiftUrl(Context context, String streamId, long startSec, int minutes) {
        SharedPreferences a = account(context);
        String base = a.getString("base", null);
        if (base == null) return null;
        // Formatted in the device's default time zone, since no zone is set. The minutes come
        // before the date in the path, so a 90-minute programme gives
        // .../timeshift/user/pass/90/date/id.ts.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US);
        return base + "/timeshift/" + a.getString("username", "") + "/" + a.getString("password", "") + "/"
                + minutes + "/" + f.format(new java.util.Date(startSec * 1000L)) + "/" + streamId + ".ts";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of a GET request, or an IOException for any failure or status other than 200. */
    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            // Any status other than 200 fails, so a body is read only from a successful response.
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] chunk = new byte[8192];
                // The whole body is buffered in memory until the stream ends, then decoded as
                // UTF-8.
                for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static <T> List<T> list(String api, String action, Class<T> type) throws IOException, JSONException {
        // Each action is a separate request on the same player_api URL. A reply that is not a JSON
        // array throws JSONException, which aborts the whole load.
        JSONArray arr = new JSONArray(get(api + "&action=" + action));
        List<T> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) out.add(GSON.fromJson(arr.getJSONObject(i).toString(), type));
        return out;
    }

    private static Map<String, String> names(List<CategoryModel> categories, String kind) {
        Map<String, String> map = new HashMap<>();
        for (CategoryModel c : categories) {
            // Sets each category's kind in place and maps its id to its name; a duplicate id keeps
            // the last name.
            c.kind = kind;
            map.put(c.id, c.name);
        }
        return map;
    }

    private static void loadXtream(String api, AppInfoLoader loader) throws IOException, JSONException {
        JSONObject account = new JSONObject(get(api));
        JSONObject userInfo = account.optJSONObject("user_info");
        // A missing user_info or an auth of 0 fails the load; a reply with no auth field counts as
        // accepted.
        if (userInfo == null || userInfo.optInt("auth", 1) == 0) throw new IOException("provider refused the account");
        // Saved before any list is read, so the login model stays even if a later request fails.
        loader.saveLoginModel(GSON.fromJson(userInfo.toString(), LoginModel.class));

        List<CategoryModel> live = list(api, "get_live_categories", CategoryModel.class);
        List<CategoryModel> vod = list(api, "get_vod_categories", CategoryModel.class);
        List<CategoryModel> ser = list(api, "get_series_categories", CategoryModel.class);
        Map<String, String> liveNames = names(live, "live");
        Map<String, String> vodNames = names(vod, "movie");
        Map<String, String> seriesNames = names(ser, "series");
        List<EPGChannel> channels = list(api, "get_live_streams", EPGChannel.class);
        // An id with no matching category leaves the stream's category name null.
        for (EPGChannel c : channels) c.category_name = liveNames.get(c.category_id);
        List<MovieModel> movies = list(api, "get_vod_streams", MovieModel.class);
        for (MovieModel m : movies) m.category_name = vodNames.get(m.category_id);
        List<SeriesModel> series = list(api, "get_series", SeriesModel.class);
        for (SeriesModel s : series) s.category_name = seriesNames.get(s.category_id);

        List<CategoryModel> categories = new ArrayList<>(live);
        categories.addAll(vod);
        categories.addAll(ser);
        RealmController.getInstance().replaceCatalog(categories, channels, movies, series);
    }

    /** "#EXTINF:-1 tvg-id=.. tvg-logo=.. group-title=..,Name" followed by the stream URL. */
    private static void loadM3u(String url, AppInfoLoader loader) throws IOException {
        Map<String, CategoryModel> groups = new HashMap<>();
        List<EPGChannel> channels = new ArrayList<>();
        EPGChannel pending = null;
        // Lines split on LF or CRLF. An EXTINF line starts a pending channel, and the next
        // non-empty line not starting with # is its URL. A second EXTINF before any URL replaces
        // the pending channel, and a URL with no EXTINF before it is skipped.
        for (String raw : get(url).split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new EPGChannel();
                Map<String, String> attrs = new HashMap<>();
                Matcher m = EXTINF_ATTR.matcher(line);
                while (m.find()) attrs.put(m.group(1), m.group(2));
                int comma = line.lastIndexOf(',');
                // The name is the text after the last comma, so a line ending in ",News One" gives
                // News One; without a comma the name is empty.
                pending.name = comma >= 0 ? line.substring(comma + 1).trim() : "";
                pending.stream_icon = attrs.get("tvg-logo");
                // A missing group-title puts the channel under Uncategorized, while an empty one
                // keeps the empty name.
                String group = attrs.containsKey("group-title") ? attrs.get("group-title") : "Uncategorized";
                CategoryModel category = groups.get(group);
                if (category == null) {
                    // Category ids count from 1 in the order groups first appear.
                    category = new CategoryModel(String.valueOf(groups.size() + 1), group, "live");
                    groups.put(group, category);
                }
                pending.category_id = category.id;
                pending.category_name = group;
            } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                // The stream URL itself is kept as stream_id, and num numbers the channels from 1
                // in file order.
                pending.stream_id = line;
                pending.num = String.valueOf(channels.size() + 1);
                channels.add(pending);
                pending = null;
            }
        }
        loader.saveLoginModel(new LoginModel());
        // Groups reach the store in the HashMap's order, not in file order.
        RealmController.getInstance().replaceCatalog(groups.values(), channels,
                new ArrayList<MovieModel>(), new ArrayList<SeriesModel>());
    }
}
