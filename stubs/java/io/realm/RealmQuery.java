/*
 * Stand-in for Realm's query (see Realm.java): filters the stored objects of one class by the
 * values of their fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public final class RealmQuery<E> {
    private final Realm realm;
    private final Class<?> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> sorter;

    RealmQuery(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private Object value(Object row, String fieldName) {
        try {
            for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    return f.get(row);
                } catch (NoSuchFieldException next) {
                    // look in the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Any field type is matched by its text here, whereas Realm throws
        // IllegalArgumentException when equalTo with a String value names a field that is not a
        // string field.
        conditions.add(row -> Objects.equals(Objects.toString(value(row, fieldName), null), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(row -> Objects.equals(value(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        conditions.add(row -> {
            String text = Objects.toString(value(row, fieldName), "");
            return casing == Case.INSENSITIVE
                    ? text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)) : text.contains(value);
        });
        return this;
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        conditions.add(row -> list.contains(Objects.toString(value(row, fieldName), null)));
        return this;
    }

    /** Orders the results by a field: numeric text by value, other text ignoring case; nulls first. */
    public RealmQuery<E> sort(String fieldName, Sort order) {
        Comparator<Object> c = (a, b) -> compare(value(a, fieldName), value(b, fieldName));
        sorter = order == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        String x = a.toString().trim();
        String y = b.toString().trim();
        try {
            // Text that parses as a number is compared by value here, so "9" sorts before "10",
            // unlike Realm, which orders string fields as text.
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException notNumbers) {
            return x.compareToIgnoreCase(y);
        }
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (Object row : realm.rows(clazz)) {
            boolean match = true;
            for (Predicate<Object> p : conditions) match &= p.test(row);
            if (match) out.add((E) row);
        }
        if (sorter != null) out.sort(sorter);
        // This list is fixed when findAll runs, unlike Realm's results, which update live as the
        // stored data changes.
        return new RealmResults<>(out);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
