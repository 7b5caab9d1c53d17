// Stand-in for Google sign-in's GoogleSignInApi: a result intent that came back signs in the one local
// account (no credential is checked); a null intent (the sign-in screen was left) gives null.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        return new GoogleSignInResult(GoogleSignInAccount.local());
    }
}
