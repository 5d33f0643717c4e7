package com.lanlano.exo;

import com.google.android.exoplayer2.C;

public final class SeekParameters{
    public final long endUs;
    public final long startUs;
    /**
     * The constructor takes the start first, then the end. UNSET sets both to C.TIME_UNSET.
     */
    public static final SeekParameters UNSET = new SeekParameters(C.TIME_UNSET, C.TIME_UNSET);

    public SeekParameters(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
