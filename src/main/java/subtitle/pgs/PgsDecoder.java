/*
 * Decodes PGS bitmap subtitle samples into ExoPlayer cues. decode loads a sample, inflates it if
 * it is zlib-compressed, and resets the render state. It then walks the sample's segments.
 * Palette, object data and size/position segments fill PgsRenderState, and a type-128 segment
 * turns the gathered state into a cue and resets it. The reader, inflated buffer, inflater and
 * render state are fields, shared by every decode call.
 */
package subtitle.pgs;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

import util.ByteReader;
import util.Util;

public final class PgsDecoder extends SimpleSubtitleDecoder {
    private final ByteReader buffer = new ByteReader();

    /**
     * Created on the first compressed sample and reused for later ones.
     */
    @Nullable
    private Inflater inflater;
    private final ByteReader inflatedBuffer = new ByteReader();
    private final PgsRenderState renderState = new PgsRenderState();

    public PgsDecoder() {
        super("PgsDecoder");
    }

    // Data starting with 0x78 is zlib-compressed and gets inflated in place.
    private void inflateIfNeeded(ByteReader buffer) {
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            if (this.inflater == null) {
                this.inflater = new Inflater();
            }

            // If inflation fails, the buffer is not replaced and parsing goes on over the data it
            // holds.
            if (Util.inflate(buffer, this.inflatedBuffer, this.inflater)) {
                buffer.setData(this.inflatedBuffer.getData(), this.inflatedBuffer.limit());
            }
        }

    }

    @Nullable
    private static Cue parseSegment(ByteReader buffer, PgsRenderState renderState) {
        // A segment header is 3 bytes: a type byte and a 2-byte payload size. This is why decode
        // needs at least 3 bytes left.
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentSize = buffer.readUnsignedShort();
        int nextSegmentStartPosition = buffer.getPosition() + segmentSize;
        Cue cue = null;
        // A segment that claims more bytes than remain ends the sample. Moving to limit makes
        // decode's loop stop. Example: limit 100, header at 0..2, size 200 gives next = 203 > 100.
        if (nextSegmentStartPosition > limit) {
            buffer.setPosition(limit);
            return null;
        } else {
            switch (segmentType) {
                case 20:
                    renderState.readPalette(buffer, segmentSize);
                    break;
                case 21:
                    renderState.readObjectData(buffer, segmentSize);
                    break;
                case 22:
                    renderState.readWindowSize(buffer, segmentSize);
                    break;
                // Unknown types do nothing here; setPosition below skips their payload.
                default:
                    break;
                case 128:
                    cue = renderState.buildCue();
                    renderState.reset();
            }

            // Jumps to the declared end however many bytes the handler read, so partly read or
            // ignored segments leave the next header aligned.
            buffer.setPosition(nextSegmentStartPosition);
            return cue;
        }
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecoderException {
        this.buffer.setData(data, size);
        this.inflateIfNeeded(this.buffer);
        // Clears state so an unfinished object from an earlier sample never feeds a cue in this
        // one.
        this.renderState.reset();

        ArrayList<Cue> cues = new ArrayList<>();
        // Fewer than 3 bytes cannot hold a header, so trailing bytes are ignored.
        while (this.buffer.bytesLeft() >= 3) {
            Cue cue = parseSegment(this.buffer, this.renderState);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    /**
     * Collects palette, run-length pixel data, object size and placement across segments until
     * buildCue uses them. Its own buffer holds the pixel data, which may span several object
     * segments. Its position marks how much has been filled.
     */
    private static final class PgsRenderState {
        private final ByteReader buffer;
        private final int[] colors;
        private boolean paletteReady;
        private int videoWidth;
        private int videoHeight;
        private int windowX;
        private int windowY;
        private int objectWidth;
        private int objectHeight;

        public PgsRenderState() {
            this.buffer = new ByteReader();
            this.colors = new int[256];
        }

        /**
         * After 3 skipped bytes, a flag byte's top bit (128) marks a fragment with size data. That
         * data is a 24-bit length that includes 4 bytes of width and height, then the width and
         * height, and the pixel buffer is reset to length - 4. Further bytes are appended at the
         * fill position, capped by the space left. Example: length 1004 gives 1000 bytes; a
         * 500-byte payload fills 0..499 and a later fragment fills the rest.
         */
        private void readObjectData(ByteReader buffer, int segmentSize) {
            if (segmentSize < 4) {
                // ignore
            } else {
                buffer.skipBytes(3);
                boolean hasSizeData = (buffer.readUnsignedByte() & 128) != 0;
                segmentSize -= 4;
                if (hasSizeData) {
                    if (segmentSize < 7) {
                        return;
                    }

                    int sizeBytes = buffer.readUnsignedInt24();
                    if (sizeBytes < 4) {
                        return;
                    }

                    this.objectWidth = buffer.readUnsignedShort();
                    this.objectHeight = buffer.readUnsignedShort();
                    this.buffer.reset(sizeBytes - 4);
                    segmentSize -= 7;
                }

                int previousPosition = this.buffer.getPosition();
                int bufferPosition = this.buffer.limit();
                // With no size data yet, or a full buffer, the payload is dropped.
                if (previousPosition < bufferPosition && segmentSize > 0) {
                    int bytesToRead = Math.min(segmentSize, bufferPosition - previousPosition);
                    buffer.readBytes(this.buffer.getData(), previousPosition, bytesToRead);
                    this.buffer.setPosition(previousPosition + bytesToRead);
                }
            }

        }

        private void readWindowSize(ByteReader buffer, int segmentSize) {
            // 19 bytes covers 2+2 for video size, 11 skipped and 2+2 for window position; any
            // extra is skipped by parseSegment.
            if (segmentSize < 19) {
                // ignore
            } else {
                this.videoWidth = buffer.readUnsignedShort();
                this.videoHeight = buffer.readUnsignedShort();
                buffer.skipBytes(11);
                this.windowX = buffer.readUnsignedShort();
                this.windowY = buffer.readUnsignedShort();
            }

        }

        // Palette entries are YCbCr plus alpha and are stored as ARGB.
        private void readPalette(ByteReader buffer, int segmentSize) {
            // Size must be 2 header bytes plus whole 5-byte entries. Example: 12 gives 12 % 5 = 2
            // and 12 / 5 = 2 entries; integer division drops the header bytes. Clearing first
            // leaves unlisted indices as 0, fully transparent.
            if (segmentSize % 5 != 2) {
                // ignore
            } else {
                buffer.skipBytes(2);
                Arrays.fill(this.colors, 0);
                int entryCount = segmentSize / 5;

                for(int i = 0; i < entryCount; ++i) {
                    int paletteIndex = buffer.readUnsignedByte();
                    int luminance = buffer.readUnsignedByte();
                    int colorDifferenceRed = buffer.readUnsignedByte();
                    int colorDifferenceBlue = buffer.readUnsignedByte();
                    int alpha = buffer.readUnsignedByte();
                    double luminanceFloat = (double)luminance;
                    double colorDifferenceRedFloat = (double)(colorDifferenceRed - 128);
                    double colorDifferenceBlueFloat = (double)(colorDifferenceBlue - 128);
                    // Cr and Cb are centred on 128. Each channel is clamped to 0..255 and packed
                    // with alpha in the top byte. Example: Y=128, Cr=Cb=128 gives grey 0x808080
                    // with the entry's alpha.
                    this.colors[paletteIndex] = alpha << 24
                            | Util.constrainValue((int)(luminanceFloat + 1.402D * colorDifferenceRedFloat), 0, 255) << 16
                            | Util.constrainValue((int)(luminanceFloat - 0.34414D * colorDifferenceBlueFloat - 0.71414D * colorDifferenceRedFloat), 0, 255) << 8
                            | Util.constrainValue((int)(luminanceFloat + 1.772D * colorDifferenceBlueFloat), 0, 255);
                }

                this.paletteReady = true;
            }

        }

        // Decodes the run-length encoded object data into a bitmap cue.
        @Nullable
        public Cue buildCue() {
            // Builds only when the video and object sizes are known, a palette was read, and the
            // pixel buffer is non-empty and completely filled (position equals limit). Otherwise
            // it returns null.
            if (this.videoWidth != 0 && this.videoHeight != 0 && this.objectWidth != 0 && this.objectHeight != 0 && this.buffer.limit() != 0 && this.buffer.getPosition() == this.buffer.limit() && this.paletteReady) {
                this.buffer.setPosition(0);
                int[] argbPixels = new int[this.objectWidth * this.objectHeight];
                int argbPixelIndex = 0;

                while(true) {
                    while(true) {
                        while(argbPixelIndex < argbPixels.length) {
                            // A non-zero byte is one pixel of that palette index. A zero byte is
                            // followed by a flags byte, and a flags byte of 0 writes nothing. Bit
                            // 64 makes the run length 14 bits (low 6 bits plus the next byte);
                            // otherwise the length is the low 6 bits. Bit 128 means a palette
                            // index byte follows; without it the run is ARGB 0, not colors[0].
                            // Example: 0, 138, 5 gives 10 pixels of colors[5].
                            int colorIndex = this.buffer.readUnsignedByte();
                            if (colorIndex != 0) {
                                argbPixels[argbPixelIndex++] = this.colors[colorIndex];
                            } else {
                                int switchBits = this.buffer.readUnsignedByte();
                                if (switchBits != 0) {
                                    int runLength = 1;
                                    colorIndex = 0;
                                    if ((switchBits & 64) != 0) {
                                        runLength = this.buffer.readUnsignedByte();
                                        runLength = (switchBits & 63) << 8 | runLength;
                                    } else {
                                        runLength = switchBits & 63;
                                    }

                                    if ((switchBits & 128) != 0) {
                                        colorIndex = this.buffer.readUnsignedByte();
                                        colorIndex = this.colors[colorIndex];
                                    }

                                    // Runs are clipped at the array end, so oversized runs cannot
                                    // overflow the pixel array.
                                    int runEnd = Math.min(argbPixelIndex + runLength, argbPixels.length);
                                    Arrays.fill(argbPixels, argbPixelIndex, runEnd, colorIndex);
                                    argbPixelIndex = runEnd;
                                }
                            }
                        }

                        Bitmap bitmap = Bitmap.createBitmap(argbPixels, this.objectWidth, this.objectHeight, Bitmap.Config.ARGB_8888);
                        // The builder gets windowX/videoWidth, windowY/videoHeight,
                        // objectWidth/videoWidth and objectHeight/videoHeight. Example: windowX
                        // 480 on 1920-wide video gives 0.25.
                        return (new Cue.Builder()).setBitmap(bitmap).k((float)this.windowX / (float)this.videoWidth).l(0).h((float)this.windowY / (float)this.videoHeight, 0).i(0).n((float)this.objectWidth / (float)this.videoWidth).g((float)this.objectHeight / (float)this.videoHeight).build();
                    }
                }
            } else {
                return null;
            }
        }

        /**
         * colors is left as is, but clearing paletteReady forces a new palette before the next
         * cue. reset(0) empties the pixel data, so buildCue fails until a fragment with size data
         * arrives.
         */
        public void reset() {
            this.videoWidth = 0;
            this.videoHeight = 0;
            this.windowX = 0;
            this.windowY = 0;
            this.objectWidth = 0;
            this.objectHeight = 0;
            this.buffer.reset(0);
            this.paletteReady = false;
        }
    }
}
