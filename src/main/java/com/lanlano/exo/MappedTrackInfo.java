/*
 * Holds the results of mapping tracks to renderers as public arrays, storing the given references
 * without copying.
 */
package com.lanlano.exo;

public final class MappedTrackInfo {
    public final int[] trackTypes;
    public final int rendererCount;
    public final TrackGroupArray[] trackGroups;
    public final int[] rendererTypes;
    public final int[][][] rendererSupport;
    public final TrackGroupArray unmapped;

    public MappedTrackInfo(int[] trackTypes, TrackGroupArray[] trackGroups, int[] rendererTypes, int[][][] rendererSupport, TrackGroupArray unmapped) {
        this.trackTypes = trackTypes;
        this.trackGroups = trackGroups;
        this.rendererSupport = rendererSupport;
        this.rendererTypes = rendererTypes;
        this.unmapped = unmapped;
        // rendererCount follows the length of trackTypes.
        this.rendererCount = trackTypes.length;
    }
}
