// Stand-in for Firebase Auth's FirebaseAuthException, written for this project: a failed auth call.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
    }
}
