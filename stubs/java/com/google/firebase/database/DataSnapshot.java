/*
 * Stand-in for Firebase's DataSnapshot, written for this project: an unchanging node of the
 * in-memory tree of FirebaseDatabase (this stubs folder). getValue() gives Long for whole numbers,
 * Double, Boolean, String, HashMap for objects and ArrayList for arrays (objects keyed 0..n), as
 * Firebase does; getValue(Class) converts through Gson.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(node, FirebaseDatabase.split(path)));
    }

    /** The children in key order (in query order for a query's result). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    static <T> T convert(Object node, Class<T> valueType) {
        if (node == null) return null;
        if (valueType.isInstance(node)) return valueType.cast(node);
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(toJava(node)), valueType);
    }

    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = FirebaseDatabase.intKey((String) key);
            max = index == null || index < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2 * map.size()) { // Firebase's rule for reading an object as an array
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt((String) e.getKey()), toJava(e.getValue()));
            return list;
        }
        HashMap<String, Object> object = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) object.put((String) e.getKey(), toJava(e.getValue()));
        return object;
    }
}
