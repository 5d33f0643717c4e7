/*
 * Scales a credit tile to full size while it has focus and to 95% otherwise. When focus arrives
 * and the adapter's listener is a CreditScreenWrapper, that wrapper's activity is asked to show
 * the focused credit.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.MovieCreditModel;

import screen.CreditScreenWrapper;

/** A credit's focus: the focused tile grows to full size and its screen shows the credit. */
public final class CreditFocusListener implements View.OnFocusChangeListener {
    public final MovieCreditAdapter adapter;
    public final MovieCreditAdapter.MovieCreditHolder holder;
    public final MovieCreditModel credit;
    public final int position;

    public CreditFocusListener(MovieCreditAdapter adapter, MovieCreditAdapter.MovieCreditHolder holder,
                               MovieCreditModel credit, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.credit = credit;
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float scale = hasFocus ? 1.0f : 0.95f;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        // Losing focus only shrinks the tile; the credit is shown only on gaining focus, and a
        // listener of any other type gets no call.
        if (hasFocus && adapter.listener instanceof CreditScreenWrapper) {
            ((CreditScreenWrapper) adapter.listener).activity.showCredit(credit);
        }
    }
}
