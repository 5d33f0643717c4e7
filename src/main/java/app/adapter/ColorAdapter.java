/*
 * Shows a list of color swatches. Each row tints its image with a color string from the array and
 * shows a check mark only on the row whose position equals selectedIndex. Clicks and focus changes
 * on each row go to listener objects built from this adapter or the holder, the row position and a
 * fixed integer argument.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ColorAdapter extends RecyclerView.Adapter  {

    /**
     * Each entry must be a string that Color.parseColor accepts, such as "#FF0000", or binding
     * that row throws IllegalArgumentException. A null array gives zero rows instead of failing.
     */
    public String[] colors;
    /**
     * Position of the checked row. A value outside 0..colors.length-1, such as -1, leaves every
     * row unchecked. Changing the field does not rebind any row by itself.
     */
    public int selectedIndex;
    public Function2<Integer, Boolean, Unit> onSelected;



    public ColorAdapter(String[] colors, int selectedIndex, Function2<Integer, Boolean, Unit> onSelected) {
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.onSelected = onSelected;


    }

    @Override
    public final int getItemCount() {
        if (colors == null) {
            return 0;
        }
        return colors.length;
    }


    @Override
    public final void onBindViewHolder(  RecyclerView.ViewHolder viewHolder,  @SuppressLint({"RecyclerView"}) int position) {
        ColorHolder colorHolder = (ColorHolder) viewHolder;
        // The color is parsed again on every bind rather than cached, so any row may fail to bind
        // if its entry is malformed.
        colorHolder.colorView.setColorFilter(Color.parseColor(colors[position]));
        // A new listener is built on every bind so it carries the position of this bind and not
        // one left on a recycled view.
        colorHolder.itemView.setOnClickListener( new PositionClickListener( this, position, 3));
        colorHolder.itemView.setOnFocusChangeListener( new HolderFocusListener( colorHolder, 1));
        // Both branches set the visibility, so a recycled holder drops a check left over from
        // another row.
        if (selectedIndex == position) {
            colorHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            colorHolder.checkView.setVisibility(View.GONE);
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        return new ColorHolder( LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_subtitle_color, viewGroup, false));
    }

    /**
     * Looks up both views once when the row is inflated, so binding only sets the tint and the
     * check visibility.
     */
    public final class  ColorHolder extends RecyclerView.ViewHolder {
        public RoundedImageView colorView;
        public ImageView checkView;

        public ColorHolder( View view) {
            super(view);
            this.colorView = view.findViewById(R.id.image_color);
            this.checkView = view.findViewById(R.id.image_check);
        }


    }
}
