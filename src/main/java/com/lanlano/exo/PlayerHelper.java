package com.lanlano.exo;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.lanlano.discover.PlayerActivity;

/** Follows the player for its activity: ready once the first frame can play, and errors. */
public final class PlayerHelper implements Player.Listener {
    public final PlayerActivity activity;

    public PlayerHelper(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) activity.ready = true;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        activity.showError(error.getErrorCodeName());
    }
}
