/*
 * Holds a catalog movie plus the app's own state. MovieCreditActivity looks it up by stream_id and
 * reads its name, rating, icon and favourite flag.
 */
package com.fenvozo.livestore.models;

import java.io.Serializable;

/** A movie of the playlist (Xtream get_vod_streams), with what the app keeps about it. */
public class MovieModel implements Serializable {
    public String name;
    public String stream_id;
    public String stream_icon;
    public String rating;
    public String category_id;
    public String category_name;
    public String added;
    /**
     * Has no getter; MovieCreditActivity.play reads it directly to build the stream URL.
     */
    public String container_extension;
    public String year;
    /**
     * showFavorite in MovieCreditActivity reads this to choose between the "Add to My List" and
     * "Remove from My List" labels.
     */
    public boolean is_favorite;
    public boolean is_recent;
    public int pro;
    public long time;
    /**
     * MovieCreditActivity.play sets this to System.currentTimeMillis() when playback starts,
     * together with is_recent.
     */
    public long recent_mil;

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getRating() {
        return rating;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public int getPro() {
        return pro;
    }

    public long getTime() {
        return time;
    }

    public long getRecent_mil() {
        return recent_mil;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
