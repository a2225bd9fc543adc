/*
 * Base class for records stored in the Firebase Realtime Database: each object lives at
 * getClassPath()/uid, and subclasses convert their fields with toMap and fromMap. A constructor or
 * afterConstructor sets uid and helper, then either fetches the node with getObjectData or takes a
 * given map, and in most paths attaches initObserver so later child changes are merged in and
 * reported through helper. Value listeners stay attached, so dataReceived fires again on each
 * change to the node. save writes the map under the uid, creating a push key first when uid is
 * null, and delete removes the node.
 */
package victor.pettengill.a4menbarber.interfaces;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public abstract class FirebaseObject {

    public String classPath = "";
    /**
     * Receives dataReceived, dataChanged and dataError. It may be null, and every callback site
     * checks for that.
     */
    protected DataHelper helper;

    private String uid;

    public FirebaseObject() {
    }

    /**
     * Fetches the node, and attaches the child observer only when helper is non-null.
     */
    public FirebaseObject(String uid, DataHelper helper) {
        this.uid = uid;
        this.helper = helper;
        getObjectData(uid);
        if (helper != null) {
            initObserver(uid);
        }
    }

    /**
     * Builds from an already loaded map without fetching. The observer is attached even when
     * helper is null.
     */
    public FirebaseObject(String uid, DataHelper helper,
                          HashMap<String, Object> data) {
        this.uid = uid;
        this.helper = helper;
        fromMap(data);
        initObserver(uid);
    }

    /**
     * Always fetches. The observer is attached unless skipObserver is true, whether or not helper
     * is null.
     */
    public FirebaseObject(String uid, DataHelper helper, boolean skipObserver) {
        this.uid = uid;
        this.helper = helper;
        getObjectData(uid);
        if (!skipObserver) {
            initObserver(uid);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the concrete class and the uid. Two instances of the same
        // subclass with null uids are therefore equal, and hashCode follows the same rule.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirebaseObject object = (FirebaseObject) o;

        return uid != null ? uid.equals(object.uid) : object.uid == null;

    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * Same steps as the two-argument constructor, for instances made with the no-argument one.
     */
    public void afterConstructor(String uid, DataHelper helper) {
        this.uid = uid;
        this.helper = helper;
        getObjectData(uid);
        if (helper != null) {
            initObserver(uid);
        }
    }

    public void afterConstructor(String uid, DataHelper helper,
                                 HashMap<String, Object> data) {
        this.uid = uid;
        this.helper = helper;
        fromMap(data);
        initObserver(uid);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    // --------------------------------
    // Getting Object Data From SERVER
    // --------------------------------

    public void getObjectData(final DataHelper helper) {
        // Uses the current uid and reports to the helper passed in, not to the field. A null class
        // path makes this a no-op, and a missing node is ignored without any callback.
        if (getClassPath() == null) {
            return;
        }

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(getClassPath()).child(this.getUid());
        // keepSynced keeps the local copy of this node updated even without an active listener, so
        // offline reads see recent data.
        ref.keepSynced(true);

        // The listener is never removed. It fires now and on every later change, rebuilding the
        // fields with fromMap each time, and each call adds another listener.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }

                HashMap<String, Object> atributos = (HashMap<String, Object>) dataSnapshot
                        .getValue();
                fromMap(atributos);
                if (helper != null) {
                    helper.dataReceived(FirebaseObject.this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (helper != null) {
                    helper.dataError(databaseError.getMessage());
                }
            }
        });

    }

    /**
     * Reports to the helper field. A node whose value is null, meaning it is absent, is skipped
     * without a callback.
     */
    public void getObjectData(String uid) {
        if (getClassPath() == null) {
            return;
        }

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(getClassPath()).child(uid);
        ref.keepSynced(true);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() == null) {
                    return;
                }

                HashMap<String, Object> atributos = (HashMap<String, Object>) dataSnapshot
                        .getValue();
                fromMap(atributos);
                if (helper != null) {
                    helper.dataReceived(FirebaseObject.this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (helper != null) {
                    helper.dataError(databaseError.getMessage());
                }
            }
        });
    }

    /**
     * Same as the uid-only variant, except that callbacks go to the helper passed in rather than
     * the field.
     */
    public void getObjectData(String uid, final DataHelper helper) {
        if (getClassPath() == null) {
            return;
        }

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(getClassPath()).child(uid);
        ref.keepSynced(true);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() == null) {
                    return;
                }

                HashMap<String, Object> atributos = (HashMap<String, Object>) dataSnapshot
                        .getValue();
                fromMap(atributos);
                if (helper != null) {
                    helper.dataReceived(FirebaseObject.this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (helper != null) {
                    helper.dataError(databaseError.getMessage());
                }
            }
        });
    }

    // --------------------------
    // Creating Object In SERVER
    // --------------------------

    public void save() {
        DatabaseReference ref;
        // With no uid, push() creates a new unique key locally, and that key becomes the uid
        // before the write. For example, a new object with a null uid gets key K, and toMap() is
        // then written under classPath/K.
        if (getUid() == null) {
            ref = FirebaseDatabase.getInstance().getReference(getClassPath());
            this.setUid(ref.push().getKey());
        } else {
            ref = FirebaseDatabase.getInstance().getReference(getClassPath());
        }
        // updateChildren merges: keys in toMap() are set, and other children already at the node
        // are left unchanged.
        ref.child(this.getUid()).updateChildren(toMap());
    }

    public void delete() {
        // Removes the whole node at classPath/uid. The object's fields and uid stay as they were.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(getClassPath()).child(this.getUid());
        ref.removeValue();
    }

    /**
     * Listens to the direct children of the node. A changed child is merged into the current
     * toMap() and fed back through fromMap, so only that key is refreshed. For example, if price
     * changes to 30, the map gets price=30 and every other key keeps its local value. Additions,
     * removals and moves are ignored.
     */
    protected void initObserver(String uid) {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(getClassPath()).child(uid);
        ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                HashMap<String, Object> atributos = toMap();
                // If the subclass returns null from toMap, the merge and the dataChanged callback
                // are both skipped.
                if (atributos == null) {
                    return;
                }

                atributos.put(dataSnapshot.getKey(), dataSnapshot.getValue());

                FirebaseObject.this.fromMap(atributos);
                if (helper != null) {
                    helper.dataChanged(FirebaseObject.this);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * toMap and fromMap must use the database child names as keys, because onChildChanged puts the
     * changed child's key into toMap's result and reads it back with fromMap.
     */
    public abstract HashMap<String, Object> toMap();

    public abstract void fromMap(HashMap<String, Object> data);

    /**
     * Path under which every uid is stored. A null value makes each getObjectData overload return
     * early, but save, delete and initObserver still use it.
     */
    protected abstract String getClassPath();
}
