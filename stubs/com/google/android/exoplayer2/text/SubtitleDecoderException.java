// Stand-in for ExoPlayer's SubtitleDecoderException (AAR-only library).
package com.google.android.exoplayer2.text;

public class SubtitleDecoderException extends Exception {
    public SubtitleDecoderException(String message) {
        super(message);
    }
}
