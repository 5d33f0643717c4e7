/*
 * Runs as a one-frame-at-a-time focus job owned by PumaVodRemote, which keeps at most one pending
 * task and stops outdated ones through current(). Each run checks visibility and adapter bounds,
 * tries focusAt, and then reposts itself with postOnAnimation or ends by calling finish.
 */
package com.fenvozo.glass;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.view.LiveVerticalGridView;

/**
 * Keeps moving focus to the target item each frame until it holds focus
 * on an idle grid for two frames or the retry limit is reached.
 */
public final class PumaVodFocusTask implements Runnable {
    private int stableFrames;
    private int tries;
    public final LiveVerticalGridView grid;
    public final int position;

    public PumaVodFocusTask(LiveVerticalGridView grid, int position) {
        this.grid = grid;
        this.position = position;
    }

    @Override public void run() {
        // A task that was replaced or cancelled exits here, even if a callback for it was still
        // queued.
        if (!PumaVodRemote.current(this)) {
            return;
        }
        LiveVerticalGridView grid = this.grid;
        int position = this.position;
        if (!(grid.isShown() && grid.hasWindowFocus())) {
            PumaVodRemote.finish(this);
            return;
        }
        RecyclerView.Adapter adapter = grid.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            PumaVodRemote.finish(this);
            return;
        }
        if (PumaVodRemote.focusAt(grid, position) && PumaVodRemote.idle(grid)) {
            stableFrames++;
            if (stableFrames >= 2) {
                PumaVodRemote.finish(this);
                return;
            }
        } else {
            stableFrames = 0;
        }
        // With the limit of 60 runs, a task lasts at most about one second at 60 frames per
        // second.
        tries++;
        if (tries >= 60) {
            PumaVodRemote.finish(this);
            return;
        }
        // On the 8th and 24th run the target is brought into the layout, in case it is still
        // off-screen.
        if (tries == 8 || tries == 24) {
            PumaVodRemote.reposition(grid, position);
        }
        grid.postOnAnimation(this);
    }
}
