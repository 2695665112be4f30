// Stand-in for the Firebase Realtime Database client's internal node code (not served here): the
// JSON tree is kept as immutable nodes - a Map<String, Object> of children, or a String, Long,
// Double or Boolean leaf. A write builds new maps along its path and never changes a published
// map, so snapshots can hold nodes without copying them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Nodes {
    private Nodes() {
    }

    /** Splits a '/'-separated path into keys, refusing the characters Firebase forbids. */
    static List<String> parsePath(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        // A path beginning with .info, such as .info/connected, is refused here, unlike the
        // Firebase client, whose root reference accepts that prefix in child().
        for (char c : path.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']') {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static void validateKey(String key) {
        // Keys holding ASCII control characters pass here, and keys that Firebase allows in
        // written maps, such as .sv in ServerValue.TIMESTAMP or .priority, are refused, unlike the
        // Firebase client.
        if (key.isEmpty() || key.indexOf('/') >= 0 || key.indexOf('.') >= 0 || key.indexOf('#') >= 0
                || key.indexOf('$') >= 0 || key.indexOf('[') >= 0 || key.indexOf(']') >= 0) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    /** Turns a plain Java value (maps, lists, strings, numbers, booleans) into a node. */
    static Object fromJava(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            Map<String, Object> children = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                validateKey(key);
                Object child = fromJava(entry.getValue());
                if (child != null) {
                    children.put(key, child);
                }
            }
            return children.isEmpty() ? null : Collections.unmodifiableMap(children);
        }
        if (value instanceof List) {
            Map<String, Object> children = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = fromJava(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
            return children.isEmpty() ? null : Collections.unmodifiableMap(children);
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            // Whole numbers come back from the database as Long, fractions as Double.
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18 && !(d == 0.0 && 1 / d < 0)) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a new tree where path holds value (null removes it), dropping emptied parents. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        String key = path.get(depth);
        Object child = set(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /** The node as DataSnapshot.getValue() gives it: HashMap, or ArrayList for array-like keys. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        Map<String, Object> result = new HashMap<>();
        boolean allIntegerKeys = true;
        int maxKey = 0;
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            String key = (String) entry.getKey();
            result.put(key, toJava(entry.getValue()));
            if (allIntegerKeys) {
                Integer index = tryParseInt(key);
                if (index != null && index >= 0) {
                    maxKey = Math.max(maxKey, index);
                } else {
                    allIntegerKeys = false;
                }
            }
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[maxKey + 1]));
            for (Map.Entry<String, Object> entry : result.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), entry.getValue());
            }
            return list;
        }
        return result;
    }

    static Integer tryParseInt(String s) {
        if (s.length() == 0 || s.length() > 11) {
            return null;
        }
        int i = 0;
        boolean negative = false;
        if (s.charAt(0) == '-') {
            if (s.length() == 1) {
                return null;
            }
            negative = true;
            i = 1;
        }
        long number = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            number = number * 10 + (c - '0');
        }
        if (negative) {
            number = -number;
        }
        if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            return null;
        }
        return (int) number;
    }

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the others. */
    static int compareKeys(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        Integer ia = tryParseInt(a);
        Integer ib = tryParseInt(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects (all equal). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }
}
