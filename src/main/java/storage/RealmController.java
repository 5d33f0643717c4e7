package storage;

import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The chosen playlist's catalog in the local store: categories, live channels, movies and series,
 * with the favourites and recents kept on them.
 */
public final class RealmController {
    /** Ids of the fixed live categories that head the category list, rows 0 to 4. */
    public static final String ALL = "-1";
    public static final String FAVORITES = "-2";
    public static final String RECENT = "-3";
    public static final String CATCH_UP = "-4";
    public static final String GROUPS = "-5";

    private static RealmController instance;
    public final Realm realm;

    private RealmController(Realm realm) {
        this.realm = realm;
    }

    public static synchronized RealmController getInstance() {
        if (instance == null) instance = new RealmController(Realm.getDefaultInstance());
        return instance;
    }

    /** The fixed live categories, in their row order. */
    public static List<CategoryModel> fixedLiveCategories() {
        List<CategoryModel> list = new ArrayList<>();
        list.add(new CategoryModel(ALL, "All", "live"));
        list.add(new CategoryModel(FAVORITES, "Favorites", "live"));
        list.add(new CategoryModel(RECENT, "Recently Watched", "live"));
        list.add(new CategoryModel(CATCH_UP, "Catch Up", "live"));
        list.add(new CategoryModel(GROUPS, "New Group", "live"));
        return list;
    }

    /** Replaces the whole catalog. */
    public void replaceCatalog(Collection<CategoryModel> categories, Collection<EPGChannel> channels,
                               Collection<MovieModel> movies, Collection<SeriesModel> series) {
        // Items still in the new catalog keep their favourite, recent and progress values.
        keep(channels, realm.where(EPGChannel.class).findAll(), c -> c.stream_id, (c, old) -> {
            c.is_favorite = old.is_favorite;
            c.is_recent = old.is_recent;
            c.recent_pos = old.recent_pos;
        });
        keep(movies, realm.where(MovieModel.class).findAll(), m -> m.stream_id, (m, old) -> {
            m.is_favorite = old.is_favorite;
            m.is_recent = old.is_recent;
            m.pro = old.pro;
            m.time = old.time;
            m.recent_mil = old.recent_mil;
        });
        keep(series, realm.where(SeriesModel.class).findAll(), s -> s.series_id, (s, old) -> {
            s.is_favorite = old.is_favorite;
            s.is_recent = old.is_recent;
            s.season_pos = old.season_pos;
            s.episode_pos = old.episode_pos;
            s.recent_mil = old.recent_mil;
        });
        realm.delete(CategoryModel.class);
        realm.delete(EPGChannel.class);
        realm.delete(MovieModel.class);
        realm.delete(SeriesModel.class);
        realm.insert(categories);
        realm.insert(channels);
        realm.insert(movies);
        realm.insert(series);
    }

    /** Copies onto each new item the state of the old item with the same id. */
    private static <T> void keep(Collection<T> fresh, List<T> old, Function<T, String> id, BiConsumer<T, T> copy) {
        Map<String, T> byId = new HashMap<>();
        for (T item : old) byId.put(id.apply(item), item);
        for (T item : fresh) {
            T before = byId.get(id.apply(item));
            if (before != null) copy.accept(item, before);
        }
    }

    public RealmResults<CategoryModel> getCategories(String kind) {
        return realm.where(CategoryModel.class).equalTo("kind", kind).findAll();
    }

    /**
     * Channels of a category: every channel for All, the favourites, the recently watched, those
     * with catch-up, none for the New Group row, else the category's own; whose names contain the
     * search text when it is not empty.
     */
    public RealmResults<EPGChannel> getChannelsByCategory(CategoryModel category, String search, boolean includeAll, int sort) {
        RealmQuery<EPGChannel> q = realm.where(EPGChannel.class);
        String id = category == null ? ALL : category.id;
        if (FAVORITES.equals(id)) {
            q.equalTo("is_favorite", true);
        } else if (RECENT.equals(id)) {
            q.equalTo("is_recent", true);
        } else if (CATCH_UP.equals(id)) {
            q.equalTo("tv_archive", "1");
        } else if (GROUPS.equals(id)) {
            q.in("stream_id", new String[0]);
        } else if (!ALL.equals(id)) {
            q.equalTo("category_id", id);
        }
        if (search != null && !search.isEmpty()) q.contains("name", search, Case.INSENSITIVE);
        return q.findAll();
    }

    /** The channels of a user's group, which keeps their names. */
    public RealmResults<EPGChannel> getChannelsByIds(List<String> names, String search) {
        RealmQuery<EPGChannel> q = realm.where(EPGChannel.class).in("name", names.toArray(new String[0]));
        if (search != null && !search.isEmpty()) q.contains("name", search, Case.INSENSITIVE);
        return q.findAll();
    }

    public void setMovieFavorite(String name, boolean favorite, GlassFavCb callback) {
        RealmResults<MovieModel> rows = realm.where(MovieModel.class).equalTo("name", name).findAll();
        for (MovieModel m : rows) m.is_favorite = favorite;
        if (callback != null) callback.onResult(name, favorite, !rows.isEmpty());
    }

    public void setSeriesFavorite(String name, boolean favorite, GlassFavCb callback) {
        RealmResults<SeriesModel> rows = realm.where(SeriesModel.class).equalTo("name", name).findAll();
        for (SeriesModel s : rows) s.is_favorite = favorite;
        if (callback != null) callback.onResult(name, favorite, !rows.isEmpty());
    }
}
