// Stand-in for Google sign-in's account-picker activity: it checks no credential; it returns at once
// with RESULT_OK and a result intent, which GoogleSignInApi reads as the local account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
