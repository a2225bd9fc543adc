// Stand-in for Firebase Auth's AuthCredential, written for this project: a provider's token that
// FirebaseAuth.signInWithCredential signs in with.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
