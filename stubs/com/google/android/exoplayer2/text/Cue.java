// Stand-in for ExoPlayer's text cue (com.google.android.exoplayer2.text.Cue, an AAR-only library):
// the bitmap cue fields the PGS decoder sets, under the short setter names it calls.
package com.google.android.exoplayer2.text;

import android.graphics.Bitmap;

/**
 * Fields that are never set stay 0 in this stub, unlike ExoPlayer, whose builder starts each
 * position, line, size and bitmap height at Cue.DIMEN_UNSET and each line type and anchor at
 * Cue.TYPE_UNSET.
 */
public final class Cue {
    public final Bitmap bitmap;
    public final float position;
    public final int positionAnchor;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float size;
    public final float bitmapHeight;

    private Cue(Builder b) {
        bitmap = b.bitmap;
        position = b.position;
        positionAnchor = b.positionAnchor;
        line = b.line;
        lineType = b.lineType;
        lineAnchor = b.lineAnchor;
        size = b.size;
        bitmapHeight = b.bitmapHeight;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private float position;
        private int positionAnchor;
        private float line;
        private int lineType;
        private int lineAnchor;
        private float size;
        private float bitmapHeight;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Position. */
        public Builder k(float position) {
            this.position = position;
            return this;
        }

        /** Position anchor. */
        public Builder l(int anchor) {
            this.positionAnchor = anchor;
            return this;
        }

        /** Line and line type. */
        public Builder h(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        /** Line anchor. */
        public Builder i(int anchor) {
            this.lineAnchor = anchor;
            return this;
        }

        /** Size. */
        public Builder n(float size) {
            this.size = size;
            return this;
        }

        /** Bitmap height. */
        public Builder g(float height) {
            this.bitmapHeight = height;
            return this;
        }

        public Cue build() {
            return new Cue(this);
        }
    }
}
