/*
 * Forwards a click on a cast member to CastAdapter's onCastClick callback, with the member and
 * position captured at creation and true to mark a click.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.CastModel;

/** A cast member's click (mode 0): reported through the adapter's callback with true. */
public final class PosterClickListener implements View.OnClickListener {
    public final CastAdapter adapter;
    public final CastModel cast;
    public final int position;
    public final int mode;

    public PosterClickListener(CastAdapter adapter, CastModel cast, int position, int mode) {
        this.adapter = adapter;
        this.cast = cast;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        adapter.onCastClick.invoke(cast, position, true);
    }
}
