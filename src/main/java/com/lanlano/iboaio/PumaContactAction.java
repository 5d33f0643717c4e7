/*
 * Turns a contact configuration into a click handler for the playlist screen's contact button.
 * bind() checks the mode, sets the label and shows the button. Each click then dispatches by mode
 * to the messaging action, the website action, or a two-item chooser whose selection returns
 * through the dialog onClick. Both actions end in open(), which only launches http or https links
 * with a host and no user info. isTv() is a standalone helper that decides whether the device
 * counts as a television.
 */
package com.lanlano.iboaio;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.glass.PumaContactConfig;
import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.apps.LTVApp;

/**
 *  Binds the contact button on the playlist screen to WhatsApp, the
 *  website, or a chooser for both.
 *
 *  Both actions open the device's browser through ACTION_VIEW.
 */
public final class PumaContactAction implements View.OnClickListener, DialogInterface.OnClickListener {

    private PumaContactConfig config;
    private ChangePlaylistActivity activity;
    /**
     * Fixed at construction from PumaLoginUi.ar; it selects every label, toast and message
     * template for this instance.
     */
    private boolean arabic;

    private PumaContactAction(ChangePlaylistActivity activity, PumaContactConfig config) {
        this.activity = activity;
        this.config = config;
        this.arabic = PumaLoginUi.ar(activity);
    }

    /* a null config or an unknown mode leaves the button untouched */
    public static void bind(ChangePlaylistActivity activity, PumaContactConfig config) {
        // Mode comparison is exact and case-sensitive, so a capitalised mode string counts as
        // unknown.
        if (config == null
                || !("whatsapp".equals(config.mode)
                || "website".equals(config.mode)
                || "both".equals(config.mode))) {
            return;
        }
        Button b = activity.contactButton;
        if (b == null) {
            return;
        }
        final PumaContactAction h = new PumaContactAction(activity, config);
        // A null or empty label for the current language falls back to a built-in default in that
        // language.
        b.setText(h.arabic
                ? (TextUtils.isEmpty(config.label_ar) ? "\u062A\u0648\u0627\u0635\u0644 \u0645\u0639\u0646\u0627" : config.label_ar)
                : (TextUtils.isEmpty(config.label_en) ? "Contact Us" : config.label_en));
        b.setOnClickListener(h);
        // PumaQrController.create hides this button and clears its focusability before calling
        // bind, so visibility, focus and clicking are all restored here.
        b.setFocusable(true);
        b.setClickable(true);
        b.setVisibility(View.VISIBLE);
    }

    private void error() {
        Toast.makeText(activity, arabic ? "\u062A\u0639\u0630\u0631 \u0641\u062A\u062D \u0631\u0627\u0628\u0637 \u0627\u0644\u062A\u0648\u0627\u0635\u0644." : "Unable to open contact link.", Toast.LENGTH_LONG).show();
    }

    /* the explicit display setting wins; otherwise the UI mode, then the
       leanback / television features decide */
    public static boolean isTv(Context context, PumaContactConfig config) {
        // A display value other than "tv" or "mobile", or a null config, falls through to device
        // detection.
        if (config != null) {
            if ("tv".equals(config.display)) {
                return true;
            }
            if ("mobile".equals(config.display)) {
                return false;
            }
        }
        UiModeManager m = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || pm.hasSystemFeature("android.hardware.type.television");
    }

    /* only http(s) links with a host and no user info are opened; anything
       else, or a launch fault, shows the error message */
    private void open(String url) {
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Scheme matching ignores case, so an upper-case HTTPS link is accepted; a link
                // with a user@ part or without a host is refused.
                if (("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                        && !TextUtils.isEmpty(uri.getHost())
                        && uri.getUserInfo() == null) {
                    // If no activity can handle the intent, startActivity throws and the catch
                    // below shows the error toast.
                    Intent i = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(i);
                    return;
                }
            } catch (Exception e) {
                // malformed or unroutable: fall through to the message
            }
        }
        error();
    }

    private void website() {
        open(config.website);
    }

    private void whatsapp() {
        // the phone number must be 7 to 15 digits without a leading zero
        if (config.phone == null || !config.phone.matches("[1-9][0-9]{6,14}")) {
            error();
            return;
        }
        String tpl = arabic ? config.message_ar : config.message_en;
        if (tpl == null) {
            tpl = "";
        }
        // Both views are required even when the template uses neither placeholder.
        TextView mac = activity.macText;
        TextView key = activity.deviceKeyText;
        if (mac == null || key == null) {
            error();
            return;
        }
        PackageManager pm = activity.getPackageManager();
        // Each placeholder is replaced everywhere it occurs, so a template "ID {mac}" with MAC
        // text AA becomes "ID AA"; a missing version becomes empty, and the whole message is
        // URI-encoded as the text parameter.
        String msg = tpl.replace("{mac}", mac.getText())
                .replace("{device_key}", key.getText())
                .replace("{app_name}", activity.getApplicationInfo().loadLabel(pm))
                .replace("{version}", LTVApp.version != null ? LTVApp.version : "");
        open("https://wa.me/" + config.phone + "?text=" + Uri.encode(msg));
    }

    public void onClick(DialogInterface dialog, int which) {
        // Indices follow the chooser order built in onClick(View): 0 is the messaging action and 1
        // the website; any other index does nothing.
        if (which == 0) {
            whatsapp();
        } else if (which == 1) {
            website();
        }
    }

    public void onClick(View v) {
        // bind only installs this listener for one of these three modes.
        String mode = config.mode;
        if ("both".equals(mode)) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(arabic ? "\u062A\u0648\u0627\u0635\u0644 \u0645\u0639\u0646\u0627" : "Contact Us");
            b.setItems(arabic ? new CharSequence[]{"\u0648\u0627\u062A\u0633\u0627\u0628", "\u0627\u0644\u0645\u0648\u0642\u0639 \u0627\u0644\u0631\u0633\u0645\u064A"} : new CharSequence[]{"WhatsApp", "Official Website"}, this);
            b.show();
        } else if ("whatsapp".equals(mode)) {
            whatsapp();
        } else if ("website".equals(mode)) {
            website();
        }
    }
}
