package com.lanlano.iboaio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.PanelUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  One bounded download of a custom QR image.
 *
 *  Only the query of the given address is used; the image is requested
 *  as "qr-image.php?" + query from the panel URL. Redirects are not
 *  followed, the body is capped at 512 KiB and each side of the image
 *  at 2048 px. The result is delivered to the controller on the main
 *  thread.
 */
public final class PumaQrImageWorker implements Runnable {

    private static final int CAP = 2048;

    private PumaQrController owner;
    private String address;
    private Bitmap result;
    /**
     * The same instance runs twice: first on the worker thread to download, then posted to the
     * main looper to deliver.
     */
    private boolean delivering;     // false on the worker thread, true on the main thread

    public PumaQrImageWorker(PumaQrController owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    private static Bitmap download(String address) {
        HttpURLConnection connection = null;

        try {
            URL source = new URL(address);
            String q = source.getQuery();

            // Only the query of address is used; its host and path are ignored. The query must be
            // exactly "scope=<digits>&v=<64 lowercase hex>", or no request is made.
            if (q == null || !q.matches("scope=[0-9]+&v=[a-f0-9]{64}")) {
                return null;
            }

            String parent = PanelUrl._panelUrl;

            // The panel URL must be http(s) with no query or fragment, so appending the path keeps
            // it well-formed.
            if (parent == null || !parent.matches("(?i)https?://[^?#]+")) {
                return null;
            }

            if (!parent.endsWith("/")) {
                parent = parent.concat("/");
            }

            URL image = new URL(parent.concat("qr-image.php?").concat(q));
            connection = (HttpURLConnection) image.openConnection();
            // A redirect comes back as a 3xx, fails the 200 check, and yields null.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            if (connection.getResponseCode() != 200) {
                return null;
            }

            // 524288 is 512 × 1024. An unknown length (-1) passes here, and the read loop enforces
            // the cap.
            if (connection.getContentLength() > 524288) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int total = 0;
            int read;

            while ((read = in.read(chunk)) >= 0) {
                total += read;

                if (total > 524288) {
                    in.close();
                    return null; // the stream is checked too, not only Content-Length
                }

                buffer.write(chunk, 0, read);
            }

            in.close();

            byte[] data = buffer.toByteArray();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the size is read first, so an oversized image is rejected before any pixels are
            // allocated. Undecodable data leaves the width non-positive and is rejected too.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

            if (bounds.outWidth <= 0 || bounds.outWidth > CAP
                    || bounds.outHeight <= 0 || bounds.outHeight > CAP) {
                return null;
            }

            bounds.inJustDecodeBounds = false;

            // The same options are reused with bounds-only turned off. The decode can still return
            // null.
            return BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

        } catch (Exception e) {
            // Any fault yields null, and the controller then keeps showing only the login QR.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void run() {
        if (!delivering) {
            result = download(address);
            delivering = true;
            new Handler(Looper.getMainLooper()).post(this);

        } else {
            owner.imageResult(result);
        }
    }
}
