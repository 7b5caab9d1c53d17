// Stand-in for Firebase Auth: no Firebase project here. signInWithCredential signs in the one local
// account of this device without checking the credential (the Task succeeds); getCurrentUser() is
// that account until signOut(), and null before any sign-in.
package com.google.firebase.auth;

import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String id = Long.toString(UUID.nameUUIDFromBytes(("local-account:" + Build.FINGERPRINT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        final FirebaseUser user = new FirebaseUser(id, "local.user@example.invalid", "Local User");
        currentUser = user;
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public void signOut() {
        currentUser = null;
    }
}
