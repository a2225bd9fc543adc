// Stand-in for Firebase Auth's FacebookAuthProvider, written for this project: wraps a Facebook access
// token in an AuthCredential for the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
