// Stand-in for Google Sign-In (Google Play services, AAR only). The sign-in answer is read from the
// result intent: an account exists only when it carries EXTRA_ID_TOKEN and EXTRA_ID (only a test's
// own call delivers such a result); anything else is a failed task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_ID = "id";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED, "No signed-in account"));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_ID)));
    }
}
