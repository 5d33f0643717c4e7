package com.lanlano.exo;

/** The track groups of a source, by index. */
public final class TrackGroupArray {
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
