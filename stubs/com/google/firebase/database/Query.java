// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database), not served here.
// Orders children by key, by a child's value or by their own value with Firebase's rules (null,
// false, true, numbers, strings, objects; ties by key), keeps those within startAt/endAt/equalTo
// and then the first or last limit of them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_CHILD = 2;
    static final int ORDER_VALUE = 3;

    /** A range end: an index value and a key (null key = before/after every key). */
    private static final class Bound {
        final Object value;
        final String key;

        Bound(Object value, String key) {
            this.value = value;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Bound && Objects.equals(value, ((Bound) o).value)
                    && Objects.equals(key, ((Bound) o).key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, key);
        }
    }

    final FirebaseDatabase database;
    final List<String> path;
    final int orderBy;
    final List<String> orderChildPath;
    private final Bound start;
    private final Bound end;
    private final int limit;
    private final boolean limitFromLast;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, ORDER_DEFAULT, null, null, null, 0, false);
    }

    private Query(FirebaseDatabase database, List<String> path, int orderBy, List<String> orderChildPath,
            Bound start, Bound end, int limit, boolean limitFromLast) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.orderChildPath = orderChildPath;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.limitFromLast = limitFromLast;
    }

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && start == null && end == null && limit == 0;
    }

    boolean sameSpec(Query other) {
        return database == other.database && path.equals(other.path) && orderBy == other.orderBy
                && Objects.equals(orderChildPath, other.orderChildPath) && Objects.equals(start, other.start)
                && Objects.equals(end, other.end) && limit == other.limit && limitFromLast == other.limitFromLast;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    /** All data is held in memory, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByChild(String childPath) {
        if (orderBy != ORDER_DEFAULT) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        List<String> child = Nodes.parsePath(childPath);
        return new Query(database, path, ORDER_CHILD, child, start, end, limit, limitFromLast);
    }

    public Query orderByKey() {
        if (orderBy != ORDER_DEFAULT) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(database, path, ORDER_KEY, null, start, end, limit, limitFromLast);
    }

    public Query orderByValue() {
        if (orderBy != ORDER_DEFAULT) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(database, path, ORDER_VALUE, null, start, end, limit, limitFromLast);
    }

    private Query withStart(Object value) {
        if (start != null) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        return new Query(database, path, orderBy, orderChildPath, new Bound(value, null), end, limit,
                limitFromLast);
    }

    private Query withEnd(Object value) {
        if (end != null) {
            throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        }
        return new Query(database, path, orderBy, orderChildPath, start, new Bound(value, null), limit,
                limitFromLast);
    }

    public Query startAt(String value) {
        return withStart(value);
    }

    public Query startAt(double value) {
        return withStart(value);
    }

    public Query endAt(String value) {
        return withEnd(value);
    }

    public Query endAt(double value) {
        return withEnd(value);
    }

    public Query equalTo(String value) {
        return withStart(value).withEnd(value);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (this.limit != 0) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        return new Query(database, path, orderBy, orderChildPath, start, end, limit, true);
    }

    /** The value a child is ordered by under this query. */
    private Object indexValue(String key, Object node) {
        switch (orderBy) {
            case ORDER_KEY:
                return key;
            case ORDER_CHILD:
                return Nodes.get(node, orderChildPath);
            case ORDER_VALUE:
                return node;
            default:
                return null; // no priorities are stored: every child ties, so keys decide
        }
    }

    private int compareIndex(Object a, Object b) {
        if (orderBy == ORDER_KEY) {
            return Nodes.compareKeys((String) a, (String) b);
        }
        return Nodes.compareValues(a, b);
    }

    /** The order that DataSnapshot.getChildren gives the children of a node read through this query. */
    Comparator<Map.Entry<String, Object>> childOrder() {
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareIndex(indexValue(a.getKey(), a.getValue()), indexValue(b.getKey(), b.getValue()));
                return c != 0 ? c : Nodes.compareKeys(a.getKey(), b.getKey());
            }
        };
    }

    private int compareToBound(String key, Object node, Bound bound, boolean isStart) {
        Object value = bound.value;
        // This check runs only when a query is read, unlike the Firebase client, which throws as
        // soon as startAt, endAt or equalTo is combined with orderByKey() using a value that is
        // not a String.
        if (orderBy == ORDER_KEY && !(value instanceof String)) {
            throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or "
                    + "equalTo(String value) in combination with orderByKey(). Other type of values or "
                    + "using the version with 2 parameters is not supported");
        }
        int c = compareIndex(indexValue(key, node), orderBy == ORDER_KEY ? value : Nodes.fromJava(value));
        if (c != 0 || orderBy == ORDER_KEY) {
            return c;
        }
        if (bound.key == null) {
            return isStart ? 1 : -1;
        }
        return Nodes.compareKeys(key, bound.key);
    }

    /** What a listener on this query sees of the tree: the node, or the chosen children in order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = Nodes.get(root, path);
        if (isDefault()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, childOrder());
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (start != null && compareToBound(child.getKey(), child.getValue(), start, true) < 0) {
                continue;
            }
            if (end != null && compareToBound(child.getKey(), child.getValue(), end, false) > 0) {
                continue;
            }
            kept.add(child);
        }
        if (limit > 0 && kept.size() > limit) {
            kept = limitFromLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        }
        if (kept.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) {
            result.put(child.getKey(), child.getValue());
        }
        return Collections.unmodifiableMap(result);
    }
}
