package com.lanlano.exo;

/** Integer conversions of the media layer. */
public final class IntUtil {
    /** The long as an int; a value outside the int range is an error. */
    public static int checkedCast(long value) {
        int result = (int) value;
        if (result != value) throw new IllegalArgumentException("Out of range: " + value);
        return result;
    }
}
