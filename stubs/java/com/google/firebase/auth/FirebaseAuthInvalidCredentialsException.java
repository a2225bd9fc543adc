// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, written for this project:
// a wrong password or an unknown e-mail.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
