package com.lanlano.exo;

/** Normalises MIME types to their canonical form. */
public final class MimeTypeUtil {
    public static String normalize(String mimeType) {
        if (mimeType == null) return null;
        mimeType = mimeType.trim().toLowerCase(java.util.Locale.US);
        // The legacy name of LATM/LOAS AAC is mapped to the current one.
        return "audio/x-mp4a-latm".equals(mimeType) ? "audio/mp4a-latm" : mimeType;
    }
}
