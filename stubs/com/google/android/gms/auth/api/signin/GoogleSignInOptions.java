// Stand-in for Google Sign-In's options (Google Play services, AAR only): keeps what was asked for.
package com.google.android.gms.auth.api.signin;

/**
 * DEFAULT_SIGN_IN here leaves the id unrequested, unlike Play services, whose default sign-in
 * already requests the user id and profile.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean idRequested;

    private GoogleSignInOptions(String serverClientId, boolean idRequested) {
        this.serverClientId = serverClientId;
        this.idRequested = idRequested;
    }

    public static class Builder {
        private String serverClientId;
        private boolean idRequested;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            idRequested = options.idRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idRequested);
        }
    }
}
