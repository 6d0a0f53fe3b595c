package maxicode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  /**
   * Locates and decodes a MaxiCode in an image.
   *
   * @return the decoded MaxiCode result
   * @throws NotFoundException if a MaxiCode cannot be found
   * @throws FormatException if a MaxiCode cannot be decoded
   * @throws ChecksumException if error correction fails
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
          throws NotFoundException, ChecksumException, FormatException {
    // The code is located only by the bounding box of its dark pixels, so the grid is read as an
    // upright rectangle filling that box.
    BitMatrix bits = sampleGrid(image.getBlackMatrix());

    DecoderResult result = decoder.decode(bits, hints);
    // No result points are reported, since sampling finds no corner or finder positions.
    Result decoderResult = new Result(result.getText(), result.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);

    decoderResult.putMetadata(ResultMetadataType.ERRORS_CORRECTED, result.getErrorsCorrected());
    String ecLevel = result.getECLevel();
    if (ecLevel != null) {
      decoderResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return decoderResult;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Samples the 30x33 MaxiCode module grid from the code's enclosing rectangle,
   * shifting every odd row by half a module.
   */
  private static BitMatrix sampleGrid(BitMatrix image)
      throws NotFoundException {

    // Now just read off the bits
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // Without an enclosing rectangle there is no region to sample.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];


    BitMatrix matrix = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples the middle of each of 33 row bands, clamped to the last pixel row. With height
      // 330, row 0 reads pixel 5 and row 32 reads pixel 325.
      int iy = top + Math.min((y * height + height / 2) / 33, height - 1);
      for (int x = 0; x < 30; x++) {
        // Odd rows are shifted by half a module. With width 300, column 0 reads pixel 5 on even
        // rows and pixel 10 on odd rows.
        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
        if (image.get(ix, iy)) {
          matrix.set(x, y);
        }
      }
    }
    return matrix;
  }


}
