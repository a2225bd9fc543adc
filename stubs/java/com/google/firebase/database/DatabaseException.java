/*
 * Stand-in for Firebase's DatabaseException, written for this project: what
 * DatabaseError.toException() gives.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
