// Stand-in for Firebase Auth's FirebaseUser, written for this project: one in-memory account of the
// FirebaseAuth stand-in (uid, password).
package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;
    String password;

    FirebaseUser(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public Task<Void> updatePassword(@NonNull String password) {
        return FirebaseAuth.later(() -> {
            this.password = password;
            return null;
        });
    }
}
