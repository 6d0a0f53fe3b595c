package app.core;

/**
 * Mutable state for bit-level reading of the LZ compressed stream.
 * Grouped together as they all track reading progress through the input.
 */
public final class BitReader {
	/**
	 * bitsLeft acts as a one-bit mask into buffer (32 down to 1); position is the next input
	 * character.
	 */
	public char buffer;
	public int bitsLeft;
	public int position;
}
