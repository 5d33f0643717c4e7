package com.lanlano.exo;

import java.util.List;

/** The values a Format is made from. */
public final class FormatBuilder {
    public String id;
    public String language;
    public int selectionFlags;
    public String codecs;
    public String sampleMimeType;
    public List<byte[]> initializationData;
    public int channelCount = -1;
    public int sampleRate = -1;
}
