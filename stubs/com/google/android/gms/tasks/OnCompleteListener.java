// Stand-in for Play services' task listener (Google Play services, AAR only).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
