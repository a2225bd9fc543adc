/*
 * Stand-in for Firebase's Query, written for this project: a location of the in-memory tree of
 * FirebaseDatabase (this stubs folder), optionally filtered by a child with equalTo and
 * cut with limitToFirst; listeners on it are served by FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object equal; // null: no equalTo
    private final int limit;    // 0: no limit

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object equal, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, equal, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, limit);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(db, path, orderBy, equal, limit);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is in memory already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.once(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    /** What this query sees of the tree: the node itself, or its matching children in key order. */
    @SuppressWarnings("unchecked")
    Object value(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            final List<String> by = FirebaseDatabase.split(orderBy);
            children.removeIf(e -> equal != null && !equal.equals(FirebaseDatabase.get(e.getValue(), by)));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            if (limit == 0 || result.size() < limit) result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }
}
