/*
 * Subtitle decoder helpers. inflate decompresses one ByteReader's unread bytes into another, and
 * constrainValue clamps an int into a range.
 */
package util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Byte and number helpers of the subtitle decoder. */
public final class Util {
    private Util() {}

    /** Inflates the unread bytes of {@code input} into {@code output}; false when they are not zlib data. */
    public static boolean inflate(ByteReader input, ByteReader output, Inflater inflater) {
        if (input.bytesLeft() <= 0) return false;
        // Reuses the output's array if it holds at least the unread input, and otherwise allocates
        // twice that size. For example, 100 unread bytes and a 50-byte array give a new 200-byte
        // array.
        byte[] out = output.getData().length < input.bytesLeft() ? new byte[input.bytesLeft() * 2] : output.getData();
        inflater.setInput(input.getData(), input.getPosition(), input.bytesLeft());
        try {
            int length = 0;
            while (true) {
                length += inflater.inflate(out, length, out.length - length);
                if (inflater.finished()) {
                    output.setData(out, length);
                    return true;
                }
                // Ends truncated input: the stream is unfinished with no input left, so looping
                // again would make no progress.
                if (inflater.needsDictionary() || inflater.needsInput()) return false;
                if (length == out.length) out = java.util.Arrays.copyOf(out, out.length * 2);
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            // Resetting here, whatever the outcome, readies the same Inflater for its next use.
            inflater.reset();
        }
    }

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
