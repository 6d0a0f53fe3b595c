// Stand-in for a signed-in Google account (Google Play services, AAR only).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String id;

    public GoogleSignInAccount(String idToken, String id) {
        this.idToken = idToken;
        this.id = id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + "}";
    }
}
