/*
 * Stand-in for Firebase's ValueEventListener, written for this project: told of a location's value
 * (see FirebaseDatabase in this stubs folder).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
