/*
 * Stand-in for Firebase's DatabaseError, written for this project: why a read failed (in this
 * stubs folder, only when the seed data file cannot be read).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
