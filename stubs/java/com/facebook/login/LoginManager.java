// Stand-in for the Facebook SDK's LoginManager: a login signs in the one local account of this device
// without any credential check or network: it sets the current AccessToken (with the permissions asked
// for) and calls the registered callback's onSuccess on the main looper. logOut clears the token.
package com.facebook.login;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        String id = Long.toString(UUID.nameUUIDFromBytes(("local-account:" + Build.FINGERPRINT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        final AccessToken token = new AccessToken("local-access-token." + id, id,
                new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> c = callback;
        if (c != null) new Handler(Looper.getMainLooper()).post(() -> c.onSuccess(new LoginResult(token)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
