package com.lanlano.exo;

public final class SeekParameters{
    public final long endUs;
    public final long startUs;
    /**
     * The constructor takes the start first, then the end. UNSET sets both to Long.MIN_VALUE + 1.
     */
    public static final SeekParameters UNSET = new SeekParameters(-9223372036854775807L, -9223372036854775807L);

    public SeekParameters(long j, long j2) {
        this.startUs = j;
        this.endUs = j2;
    }
}
