// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), written for this project: a small
// working replacement that keeps accounts in memory, one set per Application instance, and completes
// its Tasks on the main thread after the call has returned, as the real client does.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final Map<Application, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    /** Accounts by lower-cased e-mail, and those made by Facebook sign-in by their token. */
    private final Map<String, FirebaseUser> contas = new HashMap<>();
    private final Map<String, FirebaseUser> contasFacebook = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        FirebaseAuth auth = INSTANCES.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(app, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        return later(() -> {
            if (contas.containsKey(email.toLowerCase())) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            FirebaseUser user = new FirebaseUser(novoUid(), password);
            contas.put(email.toLowerCase(), user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        return later(() -> {
            FirebaseUser user = contas.get(email.toLowerCase());
            if (user == null || !user.password.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return signIn(user);
        });
    }

    /** A Facebook credential signs in the account tied to its token, made on its first use. */
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        return later(() -> {
            FirebaseUser user = contasFacebook.get(credential.token);
            if (user == null) {
                user = new FirebaseUser(novoUid(), null);
                contasFacebook.put(credential.token, user);
            }
            return signIn(user);
        });
    }

    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        return later(() -> {
            if (!contas.containsKey(email.toLowerCase())) {
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier.");
            }
            return null;
        });
    }

    public void signOut() {
        currentUser = null;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
    }

    private AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        return () -> user;
    }

    private static String novoUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    /** Runs the work on the main thread after the caller returns; its result or exception completes the Task. */
    static <T> Task<T> later(Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
