// Stand-in for Firebase Auth's AuthCredential, written for this project: a provider's token that
// FirebaseAuth.signInWithCredential signs in with.
package com.google.firebase.auth;

public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
