package image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

/**
 * Loads posters and channel logos. The logo view shows the app logo while there is no image URL
 * and is hidden once one is loaded.
 */
public final class ImageLoader {

    public static void load(Context context, RoundedImageView poster, String url, RoundedImageView logo) {
        show(context, poster, url, logo, R.drawable.home_logo);
    }

    public static void loadChannelLogo(Context context, ImageView image, String url, ImageView logo) {
        show(context, image, url, logo, R.drawable.item_channel_grid_bg);
    }

    private static void show(Context context, ImageView image, String url, ImageView logo, int placeholder) {
        boolean hasUrl = url != null && !url.trim().isEmpty();
        if (logo != null) logo.setVisibility(hasUrl ? View.GONE : View.VISIBLE);
        if (!hasUrl) {
            image.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(url.trim()).placeholder(placeholder).error(placeholder).into(image);
    }
}
