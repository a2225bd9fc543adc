// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException, written for this project: the
// e-mail of a new account is already in use.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
