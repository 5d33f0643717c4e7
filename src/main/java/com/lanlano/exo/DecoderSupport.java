/*
 * Abstracts a list of media codecs: lookup by index, a count, and checks of format and profile
 * support.
 */
package com.lanlano.exo;

import android.media.MediaCodecInfo;

public interface DecoderSupport {

    MediaCodecInfo codecInfo(int index);

    int count();

    boolean hasCodecs();

    boolean supportsFormat(String mimeType, String codecName, MediaCodecInfo.CodecCapabilities capabilities);

    boolean supportsProfile(String mimeType, MediaCodecInfo.CodecCapabilities capabilities);
}
