/*
 * Stand-in for Firebase's MutableData, written for this project: the value a transaction of
 * DatabaseReference.runTransaction (this stubs folder) reads and replaces.
 */
package com.google.firebase.database;

public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public <T> T getValue(Class<T> valueType) {
        return DataSnapshot.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = FirebaseDatabase.node(value);
    }
}
