package app.core;

/**
 * Container for compressed data.
 */
public final class CompressedData {
	/**
	 * Encoded text read by index in LzStringCodec.readBits; a null value would fail there.
	 */
	public final String data;

	public CompressedData(String data) {
		this.data = data;
	}
}
