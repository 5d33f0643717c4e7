package com.lanlano.exo;

import org.json.JSONObject;

/** Receives the metadata of the item that plays. */
public interface JsonCallback {
    void loadSubtitles(JSONObject meta, String playUrl);
}
