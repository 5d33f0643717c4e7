package com.lanlano.iboaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.glass.PumaContactConfig;
import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.pumatv.one.R;

import storage.AppInfoLoader;

/**
 *  QR rendering for the Puma playlist screen.
 *
 *  Shows the login QR and an optional custom QR (generated from a URL or
 *  downloaded as an image) in the screen's QR image view, with a caption.
 *  When both exist, they alternate every 30 seconds while active.
 */
public final class PumaQrController implements Runnable {

    private ImageView image;
    private View card;             // qr_card_wrapper, or the image itself
    private Bitmap login;
    private Bitmap custom;
    private String imageUrl;
    private boolean customShown;
    private boolean active;
    private boolean attempted;         // one download per controller
    private boolean disposed;
    private TextView caption;
    private boolean arabic;

    private PumaQrController() {
    }

    /* wires and paints, never activates */
    public static PumaQrController create(ChangePlaylistActivity activity) {
        PumaQrController c = new PumaQrController();
        c.image = (ImageView) activity.qrImage;
        // The QR is display-only; keeping it out of focus lets D-pad navigation skip it.
        c.image.setFocusable(false);
        c.image.setClickable(false);

        View wrapper = activity.findViewById(R.id.qr_card_wrapper);
        c.card = wrapper == null ? c.image : wrapper;

        c.caption = activity.qrCaption;

        // Hidden by default. Only the non-TV branch below shows it again, through bind.
        activity.contactButton.setVisibility(View.GONE);
        activity.contactButton.setFocusable(false);

        c.arabic = PumaLoginUi.ar(activity);

        AppInfoModel model = activity.appInfoModel;
        // When any gate fails, render still runs. With no bitmaps set, it hides the whole QR
        // block.
        if (model == null
                || model.getTestingModel().isIs_ibo()
                || !model.pumaActivationAllowed()
                || model.puma_qr == null
                || model.puma_qr.schema_version != 1) {
            c.render();
            return c;
        }
        PumaContactConfig phone = model.puma_qr.contact;
        if (!isTvForDisplay(activity, phone)) {
            // not a TV: offer the contact button instead of the QR codes
            PumaContactAction.bind(activity, phone);
            c.render();
            return c;
        }
        if (model.puma_qr.login != null && model.puma_qr.login.enabled) {
            // An invalid or non-http(s) URL gives null, and that side is treated as absent.
            c.login = qr(model.puma_qr.login.url);
        }
        if (model.puma_qr.custom != null && model.puma_qr.custom.enabled) {
            if ("url".equals(model.puma_qr.custom.type)) {
                c.custom = qr(model.puma_qr.custom.url);
            } else if ("image".equals(model.puma_qr.custom.type)) {
                // The image type only stores the address; the download waits for the first
                // start().
                c.imageUrl = model.puma_qr.custom.image_url;
            }
        }
        c.render();
        return c;
    }

    /* the explicit display setting wins, then the stored device type,
       then PumaContactAction.isTv */
    private static boolean isTvForDisplay(Context context, PumaContactConfig config) {
        if (config != null) {
            if ("tv".equals(config.display)) {
                return true;
            }
            if ("mobile".equals(config.display)) {
                return false;
            }
        }
        String cached = new AppInfoLoader(context).getDeviceType();
        if ("tv".equalsIgnoreCase(cached)
                || "amazon".equalsIgnoreCase(cached)) {
            return true;
        }
        if ("mobile".equalsIgnoreCase(cached)
                || "tablet".equalsIgnoreCase(cached)) {
            return false;
        }
        return PumaContactAction.isTv(context, null);
    }

    /* returns null for anything but an http(s) URL, or on any fault */
    private static Bitmap qr(String url) {
        try {
            if (url == null || !url.matches("(?i)https?://\\S+")) {
                return null;
            }
            QrCode code = QrCode.of(url);
            return (code == null) ? null : code.bitmap(8);

        } catch (Exception e) {
            return null;
        }
    }

    /* shows the login QR unless the custom one is due; hides the block
       when there is nothing to show */
    private void render() {
        boolean provisional = login != null;
        // Login is shown unless the custom QR is due and present. With no login QR, custom is
        // shown. For example, custom only always shows "Custom QR", and neither hides the block.
        Bitmap show = provisional && !(customShown && custom != null)
                ? login : custom;
        CharSequence text = provisional && !(customShown && custom != null)
                ? (arabic ? "\u0627\u0645\u0633\u062D \u0627\u0644\u0631\u0645\u0632 \u0644\u0625\u0636\u0627\u0641\u0629 \u0642\u0627\u0626\u0645\u0629" : "Scan to add playlist")
                : (arabic ? "\u0631\u0645\u0632 QR \u0627\u0644\u0645\u062E\u0635\u0635" : "Custom QR");
        image.setImageBitmap(show);
        int vis = (show != null) ? View.VISIBLE : View.GONE;
        if (vis == View.GONE) {
            text = ""; // the caption never outlives its image
        }
        image.setVisibility(vis);
        card.setVisibility(vis);
        caption.setVisibility(vis);
        caption.setText(text);
    }

    private void schedule() {
        // Removing first keeps at most one pending rotation.
        image.removeCallbacks(this);
        // Rotation needs both bitmaps; with only one, no timer is set.
        if (active && login != null && custom != null) {
            image.postDelayed(this, 30000L);
        }
    }

    public void dispose() {
        stop();
        disposed = true; // a late image result is dropped
    }

    public void imageResult(Bitmap bitmap) {
        if (disposed) {
            return;
        }
        // May be null after a failed download, and render then falls back to the login QR.
        custom = bitmap;
        // While stopped, the bitmap is only stored and gets painted on the next start.
        if (active) {
            render();
            schedule();
        }
    }

    public void run() {
        if (active) {
            customShown = !customShown;
            render();
            schedule();
        }
    }

    public void start() {
        if (disposed || active) {
            return; // never double-arm the timer
        }
        active = true;
        // Each start begins on the login QR.
        customShown = false;
        render();
        schedule();
        if (!attempted && imageUrl != null) {
            attempted = true;
            Thread t = new Thread(new PumaQrImageWorker(this, imageUrl));
            t.start(); // one attempt per controller
        }
    }

    public void stop() {
        active = false;
        image.removeCallbacks(this);
    }
}
