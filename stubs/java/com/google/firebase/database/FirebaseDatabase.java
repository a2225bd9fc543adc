/*
 * Stand-in for the Firebase Realtime Database client, written for this project (no registry serves
 * firebase-database). One JSON tree in memory per Application (so each Robolectric test starts again),
 * loaded lazily from the JSON file named by the system property "menbarber.db" (default
 * stubs/data/db.json; a missing file is an empty tree, an unreadable one makes every read fail).
 * The tree is copy-on-write, so snapshots never change. Listeners are called and tasks completed on
 * the main thread, after the call that asked has returned.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static Object currentApp;
    private static FirebaseDatabase current;
    private static long lastPushTime, pushCounter;

    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private Object root; // null, or a TreeMap (KEY_ORDER) of nodes; leaves are Long, Double, Boolean, String
    private boolean loaded;
    private DatabaseError loadError;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    /**
     * getInstance keeps one object per current Application and swaps in a new, not yet loaded one
     * (with no listeners) when the Application changes; Firebase instead keeps one instance for
     * its default FirebaseApp for the life of the process.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = ActivityThread.currentApplication();
        if (current == null || app != currentApp) {
            currentApp = app;
            current = new FirebaseDatabase();
        }
        return current;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- the tree ----

    synchronized Object root() {
        if (!loaded) {
            loaded = true;
            File seed = new File(System.getProperty("menbarber.db", "stubs/data/db.json"));
            if (seed.exists()) {
                try (Reader in = new InputStreamReader(new FileInputStream(seed), "UTF-8")) {
                    root = node(GSON.fromJson(in, JsonElement.class));
                } catch (Exception e) {
                    loadError = new DatabaseError("Could not read " + seed + ": " + e.getMessage());
                }
            }
        }
        return root;
    }

    synchronized DatabaseError error() {
        root();
        return loadError;
    }

    /** Writes each path's node (null removes), then tells the listeners whose view changed. */
    synchronized Task<Void> write(Map<List<String>, Object> changes) {
        Object r = root();
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            r = put(r, change.getKey(), 0, change.getValue());
        }
        root = r;
        for (Registration registration : registrations) {
            registration.deliver(registration.query.value(r), false);
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    static Integer intKey(String key) {
        if (!key.matches("-?[1-9]\\d{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeAll(Collections.singleton(""));
        return parts;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i)); else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** A Java value (Map, List, POJO, number, Boolean, String, Gson tree) as a tree node. */
    static Object node(Object value) {
        if (value == null || value instanceof JsonNull) return null;
        if (value instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) value;
            return p.isBoolean() ? p.getAsBoolean() : p.isString() ? p.getAsString() : number(p.getAsBigDecimal());
        }
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number(new BigDecimal(value.toString()));
        Map<String, Object> children = new LinkedHashMap<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) value).entrySet()) children.put(e.getKey(), e.getValue());
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.put(String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Iterable) { // List or JsonArray: keys "0", "1", ...
            for (Object item : (Iterable<?>) value) children.put(String.valueOf(children.size()), item);
        } else {
            return node(GSON.toJsonTree(value)); // POJO: its fields
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children.entrySet()) {
            Object child = node(e.getValue());
            if (child != null) map.put(e.getKey(), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object number(BigDecimal value) {
        try {
            return value.longValueExact();
        } catch (ArithmeticException notWhole) {
            return value.doubleValue();
        }
    }

    /**
     * Keys are 8 characters of time followed by 12 characters of a counter that only grows, so
     * here their order follows the order of calls, whereas Firebase fills those last 12 characters
     * with random ones.
     */
    static synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return encode(lastPushTime, 8) + encode(++pushCounter, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--, value /= 64) chars[i] = PUSH_CHARS.charAt((int) (value % 64));
        return new String(chars);
    }

    // ---- listeners ----

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void once(final Query query, final ValueEventListener listener) {
        final DatabaseError error = error();
        final Object now = query.value(root());
        post(() -> {
            if (error != null) listener.onCancelled(error);
            else listener.onDataChange(new DataSnapshot(query.ref(), now));
        });
    }

    synchronized void listen(Query query, final Object listener) {
        final DatabaseError error = error();
        if (error != null) {
            post(() -> {
                if (listener instanceof ValueEventListener) ((ValueEventListener) listener).onCancelled(error);
                else ((ChildEventListener) listener).onCancelled(error);
            });
            return;
        }
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.deliver(query.value(root()), true);
    }

    synchronized void unlisten(Object listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener) registrations.remove(registration);
        }
    }

    private final class Registration {
        final Query query;
        final Object listener;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Posts the events that take this listener from the last view it was given to now. */
        void deliver(final Object now, boolean first) {
            if (listener instanceof ValueEventListener) {
                if (first || !Objects.equals(last, now)) {
                    post(guarded(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.ref(), now))));
                }
            } else {
                // Only removed, added and changed events are posted here, removals first. Unlike
                // Firebase, onChildMoved is never sent, even when a child's place in the query
                // order changes.
                final ChildEventListener children = (ChildEventListener) listener;
                Map<?, ?> before = last instanceof Map ? (Map<?, ?>) last : Collections.emptyMap();
                Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
                for (Map.Entry<?, ?> e : before.entrySet()) {
                    if (!after.containsKey(e.getKey())) {
                        final DataSnapshot gone = child(e);
                        post(guarded(() -> children.onChildRemoved(gone)));
                    }
                }
                String previous = null;
                for (Map.Entry<?, ?> e : after.entrySet()) {
                    final DataSnapshot snapshot = child(e);
                    final String previousKey = previous;
                    Object old = before.get(e.getKey());
                    if (old == null) post(guarded(() -> children.onChildAdded(snapshot, previousKey)));
                    else if (!old.equals(e.getValue())) post(guarded(() -> children.onChildChanged(snapshot, previousKey)));
                    previous = (String) e.getKey();
                }
            }
            last = now;
        }

        private DataSnapshot child(Map.Entry<?, ?> entry) {
            return new DataSnapshot(query.ref().child((String) entry.getKey()), entry.getValue());
        }

        private Runnable guarded(final Runnable event) {
            return () -> {
                if (registrations.contains(this)) event.run();
            };
        }
    }
}
