package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import ui.ViewInflater;

/**
 * Grid of colour swatches built from colour strings. Only the row at selectedIndex shows the check
 * image.
 */
public final class ColorAdapter extends RecyclerView.Adapter  {

    /**
     * Each entry must be a string that Color.parseColor accepts, such as "#FF0000" or "#80FF0000".
     * An entry it cannot parse throws IllegalArgumentException while that row is being bound.
     */
    public String[] colors;
    public int selectedIndex;
    public kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> onSelected;



    public ColorAdapter( String[] colors,  int selectedIndex,  kotlin.jvm.functions.Function2<Integer, Boolean, kotlin.Unit> onSelected) {
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.onSelected = onSelected;


    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        String[] strArr = this.colors;
        if (strArr == null) {
            return 0;
        }
        return strArr.length;
    }


    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(  RecyclerView.ViewHolder viewHolder,  @SuppressLint({"RecyclerView"}) int position) {
        ColorHolder colorHolder = (ColorAdapter.ColorHolder) viewHolder;
        RoundedImageView roundedImageView = colorHolder.colorView;
        // The swatch is coloured by tinting its image with the parsed colour.
        roundedImageView.setColorFilter(Color.parseColor(colors[position]));
        // New listeners are installed on each bind, so a recycled swatch never reports the
        // position of an earlier row.
        colorHolder.itemView.setOnClickListener( new PositionClickListener( this, position, 3));
        colorHolder.itemView.setOnFocusChangeListener( new HolderFocusListener( colorHolder, 1));
        int selected = selectedIndex;
        ImageView imageView = colorHolder.checkView;
        // 0 is View.VISIBLE and 8 is View.GONE. Both branches set the visibility, so a recycled
        // holder drops a check left over from another row.
        if (selected == position) {
            imageView.setVisibility(0);
        } else {
            imageView.setVisibility(8);
        }
    }


    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        return new ColorAdapter.ColorHolder( ViewInflater.inflate(viewGroup, R.layout.item_subtitle_color, viewGroup, false));
    }

    public final class  ColorHolder extends RecyclerView.ViewHolder {
        public RoundedImageView colorView;
        public ImageView checkView;

        public ColorHolder( View view) {
            super(view);
            this.colorView = (RoundedImageView) view.findViewById(R.id.image_color);
            this.checkView = (ImageView) view.findViewById(R.id.image_check);
        }


    }
}
