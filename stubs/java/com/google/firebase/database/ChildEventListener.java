/*
 * Stand-in for Firebase's ChildEventListener, written for this project: told of children added,
 * changed and removed at a location (see FirebaseDatabase in this stubs folder). The in-memory
 * database never moves a child, so onChildMoved is not called.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
