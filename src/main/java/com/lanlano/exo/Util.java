package com.lanlano.exo;

import java.util.List;

/** List helpers of the media layer. */
public final class Util {
    /** Removes the elements from fromIndex (inclusive) to toIndex (exclusive). */
    public static <T> void removeRange(List<T> list, int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex > list.size() || fromIndex > toIndex) throw new IllegalArgumentException();
        if (fromIndex != toIndex) list.subList(fromIndex, toIndex).clear();
    }
}
