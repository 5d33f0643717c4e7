/*
 * Holds one episode, with a getter for every field.
 */
package com.fenvozo.livestore.models;

import java.io.Serializable;

/** An episode of a series (Xtream get_series_info). */
public class EpisodeModel implements Serializable {
    public String id;
    public String title;
    public String container_extension;
    /**
     * One-based numbers; SeriesActivity.play subtracts one from each to get the saved positions.
     */
    public int episode_num;
    public int season;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public int getEpisode_num() {
        return episode_num;
    }

    public int getSeason() {
        return season;
    }
}
