/*
 * Stand-in for Firebase's Transaction, written for this project: the handler that
 * DatabaseReference.runTransaction (this stubs folder) runs on the main thread, and its result.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
