/*
 * Lists the programmes of a catch-up guide, one row each with a formatted title and start time. A
 * row also shows an archive icon when the programme has an archive and a live marker when it sits
 * at playingPos. Focus changes go to ItemFocusListener's mode-0 branch, which reports the
 * programme through onProgramClick with false, paints the focus background and shows the
 * description. Callers steer the highlight by setting focusedPos and showHighlight and then
 * rebinding; -1 in focusedPos or playingPos matches no row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.pumatv.one.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import util.DeviceId;

public final class CatchUpAdapter extends RecyclerView.Adapter {
    public int focusedPos = -1;
    public boolean showHighlight = false;
    private static final String FOCUS_COLOR = "#2e2f2f"; // Focus highlight Color
    public int playingPos = -1;
    public Context context;
    public List<CatchUpEpg> epgs;
    public Function3<CatchUpEpg, Integer, Boolean, Unit> onProgramClick;

    public CatchUpAdapter(Context context, List<CatchUpEpg> epgs, Function3<CatchUpEpg, Integer, Boolean, Unit> onProgramClick) {
        this.context = context;
        this.epgs = epgs;
        this.onProgramClick = onProgramClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CatchUpViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_program, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CatchUpViewHolder viewHolder = (CatchUpViewHolder) holder;
        CatchUpEpg catchUpEpg = this.epgs.get(position);
        viewHolder.programView.setText(DeviceId.formatText(catchUpEpg.getTitle()));
        // The start timestamp is multiplied by 1000 before formatting, a seconds-to-milliseconds
        // step; for example 1,500 becomes 1,500,000. The long literal keeps the product in long
        // arithmetic.
        viewHolder.timeView.setText(DeviceId.formatTime(catchUpEpg.getStart_timestamp() * 1000L, this.context));
        // Only a has_archive value of exactly 1 shows the archive icon. Every other value hides
        // it, so a recycled row never keeps a stale icon.
        if (catchUpEpg.getHas_archive() == 1) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // The live marker follows playingPos. Moving it needs a rebind of both the old and the new
        // position.
        if (this.playingPos == position) {
            viewHolder.liveView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveView.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnFocusChangeListener(new ItemFocusListener(this, catchUpEpg, position, viewHolder));
        viewHolder.itemView.setOnClickListener(new ModelClickListener(this, catchUpEpg, position, 3));
        // While highlighting, only focusedPos is painted; every other row, a recycled one too, is
        // cleared.
        if (this.showHighlight && position == this.focusedPos) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor(FOCUS_COLOR));
        } else {
            // The #AARRGGBB value has alpha 00, which makes the row background fully transparent.
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return epgs == null ? 0 : epgs.size();
    }

    public final class CatchUpViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;
        public ImageView imageView;
        public TextView liveView;
        public TextView programView;
        public TextView timeView;

        public CatchUpViewHolder(View view) {
            super(view);
            this.timeView = view.findViewById(R.id.txt_time);
            this.liveView = view.findViewById(R.id.txt_live);
            this.programView = view.findViewById(R.id.txt_program);
            this.descriptionView = view.findViewById(R.id.txt_program_description);
            this.imageView = view.findViewById(R.id.catch_image);
        }
    }
}
