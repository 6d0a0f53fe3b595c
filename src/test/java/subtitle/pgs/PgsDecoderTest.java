/*
 * Builds a minimal PGS display set byte by byte and checks that PgsDecoder turns it into one
 * bitmap cue, both as plain bytes and after zlib compression. An end-of-set segment alone gives no
 * cues. The expected pixels and position follow from the window, palette and object described in
 * displaySet's comment.
 */
package subtitle.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {
    /**
     * Segment layout: a type byte, a 16-bit big-endian body length, then the body; write keeps
     * only the low 8 bits, so a 19-byte body is written as 0x00, 0x13.
     */
    private static void segment(ByteArrayOutputStream out, int type, int... body) {
        out.write(type);
        out.write(body.length >> 8);
        out.write(body.length);
        for (int b : body) out.write(b);
    }

    /** Window 100x50 at (25,10), palette 1 = white and 2 = black, a 2x2 object, end of set. */
    private static byte[] displaySet() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Window width 100 and height 50 as 16-bit values near the start, and x 25, y 10 in the
        // last four bytes; 25 over width 100 gives the 0.25 position checked in assertCue.
        segment(out, 0x16, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 10);
        segment(out, 0x14, 0, 0, 1, 255, 128, 128, 255, 2, 0, 128, 128, 255);
        segment(out, 0x15, 0, 0, 0, 0x80, 0, 0, 12, 0, 2, 0, 2, 1, 2, 0, 0, 2, 1, 0, 0);
        // The end segment has an empty body, so its length bytes are both zero.
        segment(out, 0x80);
        return out.toByteArray();
    }

    private static List<Cue> decode(byte[] data) throws Exception {
        return new PgsDecoder().decode(data, data.length, false).getCues(0);
    }

    private static void assertCue(List<Cue> cues) {
        assertEquals(1, cues.size());
        Bitmap bitmap = cues.get(0).bitmap;
        assertEquals(2, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // Top-left is palette entry 1 drawn opaque white; top-right and bottom-left are entry 2,
        // opaque black.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
        assertEquals(0xFF000000, bitmap.getPixel(1, 0));
        assertEquals(0xFF000000, bitmap.getPixel(0, 1));
        assertEquals(0.25f, cues.get(0).position, 0f);
    }

    @Test
    public void decodesOneBitmapCuePlainOrZlibCompressed() throws Exception {
        assertCue(decode(displaySet()));

        ByteArrayOutputStream end = new ByteArrayOutputStream();
        segment(end, 0x80);
        assertTrue(decode(end.toByteArray()).isEmpty());

        // Deflater with default settings writes a zlib stream, whose first byte 0x78 the test pins
        // before decoding.
        Deflater deflater = new Deflater();
        deflater.setInput(displaySet());
        deflater.finish();
        // 256 bytes is ample for this small set; only the n bytes actually produced are copied, so
        // trailing zeros never reach the decoder.
        byte[] zipped = new byte[256];
        int n = deflater.deflate(zipped);
        assertEquals(0x78, zipped[0] & 0xFF);
        byte[] data = new byte[n];
        System.arraycopy(zipped, 0, data, 0, n);
        assertCue(decode(data));
    }
}
