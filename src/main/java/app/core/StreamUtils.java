package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Shared stream reading utilities.
 */
public abstract class StreamUtils {

	/**
	 * Wrap an InputStream in a BufferedReader using UTF-8 encoding.
	 */
	public static BufferedReader openUtf8Reader(InputStream stream) {
		// A fixed UTF-8 charset keeps decoding independent of the device's default charset.
		return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	/**
	 * Read all lines from a BufferedReader into a single string.
	 */
	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line terminators and none are re-added, so "a\nb" becomes "ab". The
		// reader is not closed here.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
