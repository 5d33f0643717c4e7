package com.fenvozo.glass;

import b7.b_2;

import java.io.Serializable;

/**
 * Each annotation value repeats its field name. Renaming a field keeps its key only if the
 * annotation stays.
 */
public final class PumaPlaylistFlags implements Serializable {

    @b_2("hide_subscription")
    public boolean hide_subscription;

    @b_2("allow_add")
    public boolean allow_add;

    @b_2("allow_edit")
    public boolean allow_edit;

    @b_2("allow_delete")
    public boolean allow_delete;
}
