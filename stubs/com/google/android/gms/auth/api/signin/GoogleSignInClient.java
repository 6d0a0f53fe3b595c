// Stand-in for Google Sign-In's client (Google Play services, AAR only). Nobody is signed in: the
// sign-in intent leads nowhere, a silent sign-in fails and a sign-out succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Task.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
