package app.core;

import java.util.ArrayList;

/**
 * Starting dictionary for LZ compression decoding.
 * Contains the initial 3 entries (indices 0, 1, 2).
 */
public final class SeedDictionary extends ArrayList<String> {
	/**
	 * Indices 0 to 2 stand for the three control codes, so real entries start at 3.
	 */
	public SeedDictionary() {
		super();
		add("0");  // Index 0
		add("1");  // Index 1
		add("2");  // Index 2
	}
}
