// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), written for this
// project: a token made once per install (a random UUID kept in the app's SharedPreferences), given
// through a Task completed on the main thread after the call has returned.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            String t = token;
            source.setResult(() -> t);
        });
        return source.getTask();
    }
}
