// Stand-in for ExoPlayer's SimpleSubtitleDecoder (AAR-only library): the base class of a decoder
// that turns one sample's bytes into a Subtitle.
package com.google.android.exoplayer2.text;

public abstract class SimpleSubtitleDecoder {
    protected SimpleSubtitleDecoder(String name) {
    }

    protected abstract Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException;
}
