/*
 * Stand-in for the Realm database (io.realm), whose native engine can't run on the JVM here.
 * An in-memory store of model objects by class, with only the calls that the app makes.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static Realm defaultInstance;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) defaultInstance = new Realm();
        return defaultInstance;
    }

    synchronized List<Object> rows(Class<?> clazz) {
        return new ArrayList<>(tables.getOrDefault(clazz, new ArrayList<>()));
    }

    /** Stores the objects; later changes to them are seen by later queries. */
    public synchronized void insert(Collection<?> objects) {
        for (Object o : objects) tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
    }

    /** Removes every object of the class. */
    public synchronized void delete(Class<?> clazz) {
        tables.remove(clazz);
    }

    public <E> RealmQuery<E> where(Class<? extends E> clazz) {
        return new RealmQuery<>(this, clazz);
    }
}
