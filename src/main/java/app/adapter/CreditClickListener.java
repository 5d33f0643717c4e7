/*
 * Moves a MovieCreditAdapter's selection to the clicked credit and asks the adapter to redraw the
 * old and the new selected rows.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.MovieCreditModel;

/** A credit's click (mode 0): that credit becomes the selected one and its screen shows it. */
public final class CreditClickListener implements View.OnClickListener {
    public final MovieCreditAdapter adapter;
    public final int position;
    public final MovieCreditModel credit;
    public final int mode;

    public CreditClickListener(MovieCreditAdapter adapter, int position, MovieCreditModel credit, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.credit = credit;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // A negative previous position means nothing was selected yet, so only the new row is
        // redrawn; e.g. previous -1 and position 3 refreshes row 3 alone.
        int previous = adapter.selectedPosition;
        adapter.selectedPosition = position;
        if (previous >= 0) adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(position);
    }
}
