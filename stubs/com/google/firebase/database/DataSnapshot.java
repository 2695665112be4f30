// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database), not served
// here: an unchanging copy of the data at a path (or the children a query chose) at the time of
// the event. Children come in the query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Has no getRef, hasChildren, getPriority or getValue(boolean), all of which Firebase's
 * DataSnapshot offers, so code calling them will not build against this stub.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final Comparator<Map.Entry<String, Object>> order;

    DataSnapshot(DatabaseReference ref, Object node, Comparator<Map.Entry<String, Object>> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Nodes.get(node, Nodes.parsePath(path)), order);
    }

    public boolean hasChild(String path) {
        return Nodes.get(node, Nodes.parsePath(path)) != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            Collections.sort(entries, order);
            for (Map.Entry<String, Object> entry : entries) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue(), order));
            }
        }
        return children;
    }

    public Object getValue() {
        return Nodes.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(Nodes.toJava(node), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return CustomClassMapper.convertToCustomClass(Nodes.toJava(node), t);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
