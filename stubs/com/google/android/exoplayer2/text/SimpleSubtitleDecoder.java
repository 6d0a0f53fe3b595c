// Stand-in for ExoPlayer's SimpleSubtitleDecoder (AAR-only library): the base class of a decoder
// that turns one sample's bytes into a Subtitle.
package com.google.android.exoplayer2.text;

public abstract class SimpleSubtitleDecoder {
    private final String name;

    protected SimpleSubtitleDecoder(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    protected abstract Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException;
}
