// Stand-in for Firebase Auth's AuthResult, written for this project: the signed-in user of a sign-in Task.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
