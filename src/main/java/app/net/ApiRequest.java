/*
 * Each send starts a new named thread that posts the body to the rewritten endpoint, reads the
 * reply as JSON, and posts it with the status back to the main looper. The callback is read only
 * at delivery, so one set or cleared after send still applies. Any failure (connect, write, read,
 * or a reply that is not a JSON object) delivers null. The status is 0 only when the failure came
 * before a response code was read.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telvito.UrlRewriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts one JSON request to a panel endpoint off the main thread, with its six hashes as headers
 * X-Hash-1 to X-Hash-6, and hands the JSON reply (null when there is none) and the HTTP status to
 * the callback on the main thread.
 */
public final class ApiRequest {

    /** Receives the reply of a request. */
    public interface ApiCallback {
        void onResponse(JSONObject json, int statusCode);
    }

    public final Context context;
    public final int requestCode;
    /**
     * Read once on the main thread at delivery; when it is null the reply is dropped.
     */
    public volatile ApiCallback callback;

    public ApiRequest(Context context, int requestCode) {
        // The application context is kept so a pending request holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.requestCode = requestCode;
    }

    public void send(final JSONObject body, final String endpoint, final String... hashes) {
        // Bound to the main looper, so replies land on the main thread whichever thread calls
        // send.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                int status = 0;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(UrlRewriter.rewrite(endpoint)).openConnection();
                    // 10 s to connect and 15 s to read; a timeout throws and is delivered as a
                    // null reply.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(15000);
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    // Headers are numbered from 1 in argument order, so the first hash becomes
                    // X-Hash-1; with no hashes, no header is sent.
                    for (int i = 0; i < hashes.length; i++) c.setRequestProperty("X-Hash-" + (i + 1), hashes[i]);
                    try (OutputStream os = c.getOutputStream()) {
                        os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = c.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null;
                    // then no body is parsed and the reply stays null.
                    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
                        in.close();
                        // An empty body or one that is not a JSON object throws here, and is
                        // delivered as null with the status already read.
                        reply = new JSONObject(out.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    reply = null;
                } finally {
                    if (c != null) c.disconnect();
                }
                final JSONObject json = reply;
                final int code = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ApiCallback cb = callback;
                        if (cb != null) cb.onResponse(json, code);
                    }
                });
            }
        }, "ApiRequest").start();
    }
}
