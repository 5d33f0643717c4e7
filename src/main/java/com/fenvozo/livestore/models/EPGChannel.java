/*
 * Holds a live channel's catalog fields plus the app's own favourite, recent and position values.
 * Only some fields have getters, and none have setters.
 */
package com.fenvozo.livestore.models;

import java.io.Serializable;

/** A live channel of the playlist (Xtream get_live_streams), with what the app keeps about it. */
public class EPGChannel implements Serializable {
    public String num;
    public String name;
    public String stream_id;
    public String stream_icon;
    public String category_id;
    public String category_name;
    public int tv_archive;
    public boolean is_favorite;
    public boolean is_recent;
    /**
     * Exposed only through getRecent_pos. Nothing in this class sets it.
     */
    public long recent_pos;

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public long getRecent_pos() {
        return recent_pos;
    }
}
