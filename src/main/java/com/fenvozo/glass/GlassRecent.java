package com.fenvozo.glass;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

/** The "Recently Added" rows: the newest movies (kind 0) or series (kind 1) of the catalog. */
public final class GlassRecent {

    /** The five newest items of the kind that have a poster, newest first. */
    public static JSONArray rowJson(Realm r, int kind) {
        JSONArray arr = new JSONArray();
        if (r == null) return arr;
        RealmResults<?> rows = r.where(kind == 0 ? MovieModel.class : SeriesModel.class).findAll();
        for (int i = rows.size() - 1; i >= 0 && arr.length() < 5; i--) {
            JSONObject js = itemJson(rows.get(i), kind);
            if (js != null && js.optString("poster_url").length() > 0) arr.put(js);
        }
        return arr;
    }

    /** A card's item: kind, item_name, item_id, item_category_name, poster_url; null on a wrong object. */
    public static JSONObject itemJson(Object o, int kind) {
        try {
            JSONObject js = new JSONObject();
            if (kind == 0 && o instanceof MovieModel) {
                MovieModel m = (MovieModel) o;
                js.put("kind", "movie").put("item_name", m.getName()).put("item_id", m.getStream_id())
                        .put("item_category_name", m.getCategory_name()).put("poster_url", m.getStream_icon());
            } else if (kind == 1 && o instanceof SeriesModel) {
                SeriesModel s = (SeriesModel) o;
                js.put("kind", "series").put("item_name", s.getName()).put("item_id", s.getSeries_id())
                        .put("item_category_name", s.getCategory_name()).put("poster_url", s.getStream_icon());
            } else {
                return null;
            }
            return js;
        } catch (Exception e) {
            return null;
        }
    }
}
