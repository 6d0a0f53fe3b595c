// Stand-in for the Facebook SDK's result callback (sign-in SDK, AAR only).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
