// Stand-in for Google sign-in's GoogleSignInAccount. local() is the one account this device signs in:
// a fixed identity made from the device (no Google account, no credential).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /**
     * Gives one fixed device identity with no photo and no credential check, unlike Google
     * sign-in, which returns the signed-in Google account.
     */
    static GoogleSignInAccount local() {
        String id = Long.toString(UUID.nameUUIDFromBytes(("local-account:" + Build.FINGERPRINT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        return new GoogleSignInAccount(id, "local-id-token." + id, "local.user@example.invalid", "Local User", null);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    @androidx.annotation.Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
