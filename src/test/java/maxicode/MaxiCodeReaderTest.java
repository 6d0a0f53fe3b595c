/*
 * Builds a MaxiCode image in memory and checks that MaxiCodeReader rejects a blank image and
 * decodes this one to the same text as ZXing's own reader. Codewords get Reed-Solomon check
 * symbols, are placed through ZXing's private BITNR module map, which is read by reflection, and
 * are drawn two pixels per module. bitmap hands the finished BitMatrix to a reader unchanged.
 */
package maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxiCodeReaderTest {
    /** Hands a ready black-and-white matrix to the readers. */
    private static BinaryBitmap bitmap(BitMatrix matrix) {
        // Returns blank arrays; the rows and matrix the readers use come from the binarizer below.
        LuminanceSource source = new LuminanceSource(matrix.getWidth(), matrix.getHeight()) {
            @Override public byte[] getRow(int y, byte[] row) { return new byte[getWidth()]; }
            @Override public byte[] getMatrix() { return new byte[getWidth() * getHeight()]; }
        };
        return new BinaryBitmap(new Binarizer(source) {
            @Override public BitArray getBlackRow(int y, BitArray row) { return matrix.getRow(y, row); }
            @Override public BitMatrix getBlackMatrix() { return matrix; }
            @Override public Binarizer createBinarizer(LuminanceSource s) { return this; }
        });
    }

    /**
     * With step 1 one contiguous block is encoded; with step 2 every other codeword from start +
     * parity is taken and both counts are halved. Example: start 20, data 84, ecCount 40, parity 0
     * encodes the 62 codewords at 20, 22 up to 142, the last 20 of them check symbols.
     */
    private static void ec(ReedSolomonEncoder rs, int[] cw, int start, int data, int ecCount, int parity) {
        int step = parity < 0 ? 1 : 2;
        int[] block = new int[(data + ecCount) / step];
        for (int i = 0; i < block.length; i++) block[i] = cw[start + i * step + Math.max(parity, 0)];
        rs.encode(block, ecCount / step);
        for (int i = 0; i < block.length; i++) cw[start + i * step + Math.max(parity, 0)] = block[i];
    }

    /** A mode 4 symbol saying HELLO, two pixels a module (odd rows shifted by one), framed to 60x66. */
    private static BitMatrix symbol() throws Exception {
        int[] cw = new int[144];
        cw[0] = 4;
        int[] text = {8, 5, 12, 12, 15};
        for (int i = 1; i < 94; i++) {
            int v = i <= text.length ? text[i - 1] : 33;
            // Values 1 to 9 fill codewords 1 to 9 and the rest move up by ten to 20 through 103,
            // leaving 10 to 19 for the first block's check symbols.
            cw[i < 10 ? i : i + 10] = v;
        }
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        ec(rs, cw, 0, 10, 10, -1);
        ec(rs, cw, 20, 84, 40, 0);
        ec(rs, cw, 20, 84, 40, 1);
        Field f = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] bitnr = (int[][]) f.get(null);
        BitMatrix image = new BitMatrix(60, 66);
        // Setting these two corners makes the set pixels span the whole 60 by 66 frame.
        image.set(59, 0);
        image.set(0, 65);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // Negative map entries carry no bit; otherwise entry / 6 picks the codeword, and
                // bits run most significant first within its six.
                if (bit >= 0 && (cw[bit / 6] & (1 << (5 - bit % 6))) != 0) {
                    // Odd rows shift one pixel right, clamped to the last column, 59.
                    image.set(Math.min(2 * x + 1 + (y & 1), 59), 2 * y + 1);
                }
            }
        }
        return image;
    }

    @Test
    public void decodesLikeZxingAndRejectsABlankImage() throws Exception {
        assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(bitmap(new BitMatrix(60, 66)), null));
        BinaryBitmap image = bitmap(symbol());
        String text = new MaxiCodeReader().decode(image, null).getText();
        assertTrue(text, text.startsWith("HELLO"));
        // ZXing's reader on the same bitmap is the reference for the full text.
        assertEquals(new com.google.zxing.maxicode.MaxiCodeReader().decode(image, null).getText(), text);
    }
}
