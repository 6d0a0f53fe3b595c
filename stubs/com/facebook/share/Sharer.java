// Stand-in for the Facebook SDK's sharer (social SDK, AAR only).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
