/*
 * Immutable format: the constructor copies a FormatBuilder, and withManifestFormatInfo merges a
 * manifest's values into a copy made by buildUpon. equals compares every field, byte arrays by
 * content, and hashCode uses the same fields except the initialization data.
 */
package com.lanlano.exo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** An immutable media format. */
public final class Format {
    public final String id;
    public final String language;
    public final int selectionFlags;
    public final String codecs;
    public final String sampleMimeType;
    public final List<byte[]> initializationData;
    public final int channelCount;
    public final int sampleRate;

    public Format(FormatBuilder builder) {
        id = builder.id;
        language = builder.language;
        selectionFlags = builder.selectionFlags;
        codecs = builder.codecs;
        sampleMimeType = builder.sampleMimeType;
        // A null list becomes an empty list, so equals and size never meet null.
        initializationData = builder.initializationData == null
                ? Collections.<byte[]>emptyList() : builder.initializationData;
        channelCount = builder.channelCount;
        sampleRate = builder.sampleRate;
    }

    private FormatBuilder buildUpon() {
        FormatBuilder b = new FormatBuilder();
        b.id = id;
        b.language = language;
        b.selectionFlags = selectionFlags;
        b.codecs = codecs;
        b.sampleMimeType = sampleMimeType;
        b.initializationData = initializationData;
        b.channelCount = channelCount;
        b.sampleRate = sampleRate;
        return b;
    }

    /** Takes the manifest's id, its language and codecs where this format has none, and its flags. */
    public Format withManifestFormatInfo(Format manifestFormat) {
        // The same object is returned unchanged instead of a copy.
        if (this == manifestFormat) return this;
        FormatBuilder b = buildUpon();
        // The manifest id always wins, even when it is null.
        b.id = manifestFormat.id;
        if (manifestFormat.language != null) b.language = manifestFormat.language;
        if (codecs == null) b.codecs = manifestFormat.codecs;
        // Flags are combined, e.g. 1 | 4 gives 5, so neither side's flags are lost.
        b.selectionFlags = selectionFlags | manifestFormat.selectionFlags;
        return new Format(b);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Format)) return false;
        Format o = (Format) obj;
        if (initializationData.size() != o.initializationData.size()) return false;
        for (int i = 0; i < initializationData.size(); i++) {
            // Arrays.equals compares the bytes; equals on a byte[] would only compare references.
            if (!Arrays.equals(initializationData.get(i), o.initializationData.get(i))) return false;
        }
        return selectionFlags == o.selectionFlags && channelCount == o.channelCount
                && sampleRate == o.sampleRate && Objects.equals(id, o.id)
                && Objects.equals(language, o.language) && Objects.equals(codecs, o.codecs)
                && Objects.equals(sampleMimeType, o.sampleMimeType);
    }

    @Override
    public int hashCode() {
        // Leaving initializationData out still keeps equal formats on the same hash, because
        // equals also checks every field listed here.
        return Objects.hash(id, language, selectionFlags, codecs, sampleMimeType, channelCount, sampleRate);
    }
}
