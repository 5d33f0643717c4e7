package com.lanlano.exo;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * Extractors for the player's progressive media: mode 15 gives ExoPlayer's default set, any other
 * mode none.
 */
public final class IndexedFactory implements ExtractorsFactory {
    public static final IndexedFactory INSTANCE = new IndexedFactory(0);
    public final int mode;

    public IndexedFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public Extractor[] createExtractors() {
        return mode == 15 ? new DefaultExtractorsFactory().createExtractors() : new Extractor[0];
    }
}
