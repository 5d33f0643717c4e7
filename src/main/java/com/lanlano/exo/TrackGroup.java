package com.lanlano.exo;

/** Formats of the same content, one of which is played. */
public final class TrackGroup {
    public final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
    }
}
