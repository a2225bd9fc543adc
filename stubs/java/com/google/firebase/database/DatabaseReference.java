/*
 * Stand-in for Firebase's DatabaseReference, written for this project: a path in the in-memory tree
 * of FirebaseDatabase (this stubs folder). Writes apply at once; their Tasks complete, and the
 * listeners hear of them, on the main thread afterwards.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, Collections.unmodifiableList(path), null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key: unique, and later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, FirebaseDatabase.node(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Sets each key (a child path, may hold "/") to its value, keeping the other children. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(child(e.getKey()).path, FirebaseDatabase.node(e.getValue()));
        }
        return db.write(changes);
    }

    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            DatabaseError error = db.error();
            if (error != null) {
                handler.onComplete(error, false, null);
                return;
            }
            Transaction.Result result = handler.doTransaction(new MutableData(FirebaseDatabase.get(db.root(), path)));
            db.write(Collections.singletonMap(path, result.data.node));
            handler.onComplete(null, true, new DataSnapshot(this, FirebaseDatabase.get(db.root(), path)));
        });
    }
}
