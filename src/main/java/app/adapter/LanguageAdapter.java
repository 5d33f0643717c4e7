/*
 * Lists languages as checkable text rows labelled with each model's name. The row at selectedIndex
 * is checked and asks for focus when it is bound. Clicks and focus changes go to listener objects
 * built from this adapter or the holder, the position and a fixed integer argument.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.LanguageModel;
import com.pumatv.one.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LanguageAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows. Each element's getName() becomes the row label.
     */
    public List<LanguageModel> languages;
    public int selectedIndex;
    public Function2<Integer, Boolean, Unit> onSelected;

    public LanguageAdapter(List<LanguageModel> languages, int selectedIndex, Function2<Integer, Boolean, Unit> onSelected) {
        this.languages = languages;
        this.selectedIndex = selectedIndex;
        this.onSelected = onSelected;
    }

    @Override
    public final int getItemCount() {
        if (languages == null) {
            return 0;
        }
        return languages.size();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void onBindViewHolder( RecyclerView.ViewHolder viewHolder,  @SuppressLint({"RecyclerView"}) int position) {
        LanguageHolder languageHolder = (LanguageHolder) viewHolder;
        languageHolder.label.setText(languages.get(position).getName());
        // The checked state is set on every bind, true or false, so a recycled row cannot keep a
        // check from another position.
        languageHolder.label.setChecked(selectedIndex == position);
        languageHolder.itemView.setOnClickListener( new PositionClickListener( this, position, 1));
        languageHolder.itemView.setOnFocusChangeListener( new HolderFocusListener( languageHolder, 0));
        // The selected row takes focus whenever it is bound, for example when the list first
        // appears. Any later rebind of that row pulls focus back to it.
        if (selectedIndex == position) {
            languageHolder.itemView.requestFocus();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        return new LanguageHolder( LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_hide_category, viewGroup, false));
    }

    public final class LanguageHolder extends RecyclerView.ViewHolder {
        public CheckedTextView label;

        public LanguageHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.txt_name);
        }

    }
}
