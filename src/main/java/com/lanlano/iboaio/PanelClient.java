/*
 * Sends one JSON POST to the panel and parses the JSON reply, turning every failure into null, so
 * callers need only a null check. The connection is disconnected in the finally block whether the
 * call returns or throws.
 */
package com.lanlano.iboaio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Requests that the device makes to the panel on the user's behalf. */
public final class PanelClient {

    /** Posts the JSON body and gives the JSON reply, or null on any failure. */
    public static JSONObject post(String url, JSONObject body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more is read from the error stream, so a JSON error body from the
            // panel still comes back as a JSONObject. The error stream is null when the server
            // sent no body, and the call then returns null.
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            in.close();
            // A body that is not a JSON object throws here and is returned as null by the catch.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
