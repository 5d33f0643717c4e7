/*
 * Plain Gson-mapped record of one series: the JSON key "cover" lands in stream_icon, every other
 * field is matched by its own name, and the getters only read fields. The fields are public and
 * can be written directly, and Serializable lets the whole object be written as one value.
 */
package com.fenvozo.livestore.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A series of the playlist (Xtream get_series), with what the app keeps about it. */
public class SeriesModel implements Serializable {
    public String name;
    public String series_id;
    /**
     * The JSON "cover" value is stored here, so getStream_icon returns the cover and not a field
     * named stream_icon.
     */
    @SerializedName("cover")
    public String stream_icon;
    public String category_id;
    public String category_name;
    public String releaseDate;
    public String genre;
    public String rating;
    public String last_modified;
    public boolean is_favorite;
    public boolean is_recent;
    public int season_pos;
    public int episode_pos;
    public long recent_mil;

    public String getName() {
        return name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getGenre() {
        return genre;
    }

    public int getSeason_pos() {
        return season_pos;
    }

    public int getEpisode_pos() {
        return episode_pos;
    }
}
