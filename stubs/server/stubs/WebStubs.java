/*
 * Stand-ins for the web services the app reads, from stubs/data/web.json: the weather
 * (weather.example/api/weather.php), TMDB's API (api.themoviedb.org/3: trending of the day, movie
 * search, credits, a person's movies) and images (image.tmdb.org), and the promo page
 * (promo.example/app/promo-home.php, with its logo by ?image=).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebStubs {
    public final JSONObject data;

    WebStubs(JSONObject data) {
        this.data = data;
    }

    static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    void handle(StubServers.Call c) throws Exception {
        if (c.host.equals("weather.example") && c.path.equals("/api/weather.php")) {
            c.json(200, data.getJSONObject("weather"));
        } else if (c.host.equals("promo.example") && c.path.equals("/app/promo-home.php")) {
            if (c.query.containsKey("image")) {
                c.send(200, "image/png", png(32, 0xFFE65100));
            } else {
                String lang = c.query.getOrDefault("lang", "en");
                c.send(200, "text/html", ("<html lang=\"" + lang + "\"><body>" + data.getJSONObject("promo").getString(lang)
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } else if (c.host.equals("image.tmdb.org")) {
            // Every path gets the same 16 by 16 PNG of one colour, while TMDB's image server
            // returns the picture that the path names.
            c.send(200, "image/png", png(16, 0xFF1565C0));
        } else if (c.host.equals("api.themoviedb.org")) {
            tmdb(c);
        } else {
            c.json(404, new JSONObject().put("error", "no such host: " + c.host));
        }
    }

    private void tmdb(StubServers.Call c) throws Exception {
        JSONObject t = data.getJSONObject("tmdb");
        String p = c.path.replaceFirst("^/3/", "");
        if (p.equals("trending/all/day")) {
            c.json(200, new JSONObject().put("results", t.getJSONArray("trending")));
        } else if (p.equals("search/movie")) {
            String q = norm(c.query.getOrDefault("query", ""));
            String year = c.query.get("year");
            JSONArray results = new JSONArray();
            for (Object o : StubServers.each(t.getJSONArray("movies"))) {
                JSONObject m = (JSONObject) o;
                if (norm(m.getString("title")).contains(q) && !q.isEmpty()
                        && (year == null || m.optString("release_date").startsWith(year))) results.put(m);
            }
            c.json(200, new JSONObject().put("results", results));
        } else if (p.matches("movie/\\d+/credits")) {
            // The answer carries only cast, while TMDB's credits also carry id and crew. An
            // unknown movie id gives an empty object here instead of TMDB's 404.
            c.json(200, new JSONObject().put("cast", t.getJSONObject("credits").optJSONArray(p.split("/")[1])));
        } else if (p.matches("person/\\d+/movie_credits")) {
            // Only cast is returned, while TMDB's person movie credits also carry id and crew. An
            // unknown person gives an empty object rather than a 404.
            c.json(200, new JSONObject().put("cast", t.getJSONObject("people").optJSONArray(p.split("/")[1])));
        } else {
            c.json(404, new JSONObject().put("status_message", "The resource you requested could not be found."));
        }
    }

    /** A size x size PNG of one colour (ARGB). */
    static byte[] png(int size, int argb) throws Exception {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(argb >> 16 & 0xFF);
                    raw.write(argb >> 8 & 0xFF);
                    raw.write(argb & 0xFF);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
