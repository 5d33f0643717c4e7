/*
 * Holds one guide programme: its title, description, start and stop timestamps and an archive
 * flag, with getters for all but stop_timestamp.
 */
package com.fenvozo.livestore.models;

import java.io.Serializable;

/** One programme of a channel's guide (Xtream get_simple_data_table). */
public class CatchUpEpg implements Serializable {
    public String title;
    public String description;
    public long start_timestamp;
    public long stop_timestamp;
    public int has_archive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public int getHas_archive() {
        return has_archive;
    }
}
