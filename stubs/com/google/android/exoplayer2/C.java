// Stand-in for ExoPlayer's constants class C (AAR-only library): the unset index.
package com.google.android.exoplayer2;

public final class C {
    public static final int INDEX_UNSET = -1;
}
