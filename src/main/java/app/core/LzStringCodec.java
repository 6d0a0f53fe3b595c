/*
 * Encodes and decodes strings with an LZ-style dictionary scheme whose bit stream is packed six
 * bits per output character through a fixed alphabet. compress grows a phrase dictionary while
 * writing variable-width codes, and decompress rebuilds the same dictionary from those codes.
 * Codes 0 and 1 introduce 8-bit and 16-bit literals and code 2 ends the stream. The code width
 * starts at two bits and widens on the same schedule on both sides, so the encoder's counters must
 * stay in step with the decoder's. readBits does the bit reading for decompress, with BitReader
 * holding the cursor and CompressedData the input.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public
class LzStringCodec {

	/**
	 * Encoding alphabet.
	 * Maps 6-bit values (0-63) to output characters.
	 */
	public static final char[] alphabet = "aKAmRIHjBy37LlMCTzxtpgVQb0DfU98wkdPJecYGFNhu6-so2+Er$S15viOZqn4XW".toCharArray();

	/**
	 * Reverse mapping: character to 6-bit value.
	 */
	public static final HashMap<Character, Integer> alphabetIndex = new HashMap<Character, Integer>(alphabet.length);

	static {
		// Reverse lookup used by readBits and decompress; a character outside the alphabet has no
		// entry, so unboxing its lookup result throws NullPointerException.
		for (int i = 0; i < alphabet.length; i++) {
			alphabetIndex.put(alphabet[i], i);
		}
	}

	/**
	 * Read a specified number of bits from the compressed data stream.
	 *
	 * @param count Number of bits to read
	 * @param reader Mutable bit reader state
	 * @param compressed Compressed data container
	 * @return The bits read as a char
	 */
	public static char readBits(int count, BitReader reader, CompressedData compressed) {
		// Bits are placed least significant first: each bit read is weighted by power, which
		// doubles, so reading 1 then 0 with count 2 returns 1.
		int bits = 0;
		int maxpower = 1 << count;
		int power = 1;
		while (power != maxpower) {
			// bitsLeft is a one-bit mask over the current 6-bit value, starting at 32 (bit 5), so
			// each character is consumed from its high bit down.
			int resb = reader.buffer & reader.bitsLeft;
			reader.bitsLeft >>= 1;
			// Once the mask passes bit 0, the next input character is loaded and position
			// advances, so position always points at the next unread character.
			if (reader.bitsLeft == 0) {
				reader.bitsLeft = 32;
				reader.buffer = (char) (int) alphabetIndex.get(compressed.data.charAt(reader.position++));
			}
			bits |= (resb > 0 ? 1 : 0) * power;
			power <<= 1;
		}
		return (char) bits;
	}

	/**
	 * Compress a string using LZ-String encoding.
	 *
	 * @param uncompressed The string to compress
	 * @return The compressed string
	 */
	public static String compress(String uncompressed) {
		// Empty input skips the loop and emits only the end code and padding.
		if (uncompressed == null) return "";

		HashMap<String, Integer> dictionary = new HashMap<>();
		HashSet<String> newdictionary = new HashSet<>();
		String w = "";
		// Codes 0 to 2 are reserved, so the first phrase gets code 3; enlargeIn counts emissions
		// left before numBits, the code width, grows.
		int dictSize = 3;
		int numBits = 2;
		int enlargeIn = 2;
		StringBuilder data = new StringBuilder(uncompressed.length() / 3);

		// dataVal collects bits most significant first, and when dataPosition reaches the sixth
		// bit the group is mapped through alphabet and appended.
		int dataVal = 0;
		int dataPosition = 0;
		int bitsPerChar = 6;

		for (int j = 0; j < uncompressed.length(); j++) {
			String c = String.valueOf(uncompressed.charAt(j));

			// A character's first occurrence gets a code but stays in newdictionary, so its first
			// emission is a literal rather than that code.
			if (!dictionary.containsKey(c)) {
				dictionary.put(c, dictSize++);
				newdictionary.add(c);
			}

			String wc = w + c;
			// Greedy longest match: w keeps growing while w+c is already a known phrase.
			if (dictionary.containsKey(wc)) {
				w = wc;
			} else {
				if (newdictionary.contains(w)) {
					// Characters below 256 are written as code 0 (numBits zero bits) plus 8 bits,
					// least significant first; all others use code 1 plus 16 bits.
					if (w.charAt(0) < 256) {
						for (int i = 0; i < numBits; i++) {
							dataVal = (dataVal << 1);
							if (dataPosition == bitsPerChar - 1) {
								dataPosition = 0;
								data.append(alphabet[dataVal]);
								dataVal = 0;
							} else {
								dataPosition++;
							}
						}
						int value = w.charAt(0);
						for (int i = 0; i < 8; i++) {
							dataVal = (dataVal << 1) | (value & 1);
							if (dataPosition == bitsPerChar - 1) {
								dataPosition = 0;
								data.append(alphabet[dataVal]);
								dataVal = 0;
							} else {
								dataPosition++;
							}
							value >>= 1;
						}
					} else {
						// value is 1 only on the first pass, so code 1 goes out least significant
						// bit first, e.g. 1,0,0 when numBits is 3.
						int value = 1;
						for (int i = 0; i < numBits; i++) {
							dataVal = (dataVal << 1) | value;
							if (dataPosition == bitsPerChar - 1) {
								dataPosition = 0;
								data.append(alphabet[dataVal]);
								dataVal = 0;
							} else {
								dataPosition++;
							}
							value = 0;
						}
						value = w.charAt(0);
						for (int i = 0; i < 16; i++) {
							dataVal = (dataVal << 1) | (value & 1);
							if (dataPosition == bitsPerChar - 1) {
								dataPosition = 0;
								data.append(alphabet[dataVal]);
								dataVal = 0;
							} else {
								dataPosition++;
							}
							value >>= 1;
						}
					}
					// A literal counts as an extra emission, matching the decoder, which
					// decrements its counter for the literal entry and again for the new phrase.
					enlargeIn--;
					if (enlargeIn == 0) {
						// Example: numBits 2 and enlargeIn 2 become enlargeIn 4 and numBits 3
						// after two emissions.
						enlargeIn = 1 << numBits;
						numBits++;
					}
					newdictionary.remove(w);
				} else {
					// Known phrase: its dictionary code is written in numBits bits, least
					// significant first.
					int value = dictionary.get(w);
					for (int i = 0; i < numBits; i++) {
						dataVal = (dataVal << 1) | (value & 1);
						if (dataPosition == bitsPerChar - 1) {
							dataPosition = 0;
							data.append(alphabet[dataVal]);
							dataVal = 0;
						} else {
							dataPosition++;
						}
						value >>= 1;
					}
				}
				enlargeIn--;
				if (enlargeIn == 0) {
					enlargeIn = 1 << numBits;
					numBits++;
				}
				// w+c becomes the next phrase code and matching restarts at c.
				dictionary.put(wc, dictSize++);
				w = String.valueOf(c);
			}
		}

		// The remaining match is flushed with the same rules as inside the loop.
		if (!w.isEmpty()) {
			if (newdictionary.contains(w)) {
				if (w.charAt(0) < 256) {
					for (int i = 0; i < numBits; i++) {
						dataVal = (dataVal << 1);
						if (dataPosition == bitsPerChar - 1) {
							dataPosition = 0;
							data.append(alphabet[dataVal]);
							dataVal = 0;
						} else {
							dataPosition++;
						}
					}
					int value = w.charAt(0);
					for (int i = 0; i < 8; i++) {
						dataVal = (dataVal << 1) | (value & 1);
						if (dataPosition == bitsPerChar - 1) {
							dataPosition = 0;
							data.append(alphabet[dataVal]);
							dataVal = 0;
						} else {
							dataPosition++;
						}
						value >>= 1;
					}
				} else {
					int value = 1;
					for (int i = 0; i < numBits; i++) {
						dataVal = (dataVal << 1) | value;
						if (dataPosition == bitsPerChar - 1) {
							dataPosition = 0;
							data.append(alphabet[dataVal]);
							dataVal = 0;
						} else {
							dataPosition++;
						}
						value = 0;
					}
					value = w.charAt(0);
					for (int i = 0; i < 16; i++) {
						dataVal = (dataVal << 1) | (value & 1);
						if (dataPosition == bitsPerChar - 1) {
							dataPosition = 0;
							data.append(alphabet[dataVal]);
							dataVal = 0;
						} else {
							dataPosition++;
						}
						value >>= 1;
					}
				}
				enlargeIn--;
				if (enlargeIn == 0) {
					enlargeIn = 1 << numBits;
					numBits++;
				}
				newdictionary.remove(w);
			} else {
				int value = dictionary.get(w);
				for (int i = 0; i < numBits; i++) {
					dataVal = (dataVal << 1) | (value & 1);
					if (dataPosition == bitsPerChar - 1) {
						dataPosition = 0;
						data.append(alphabet[dataVal]);
						dataVal = 0;
					} else {
						dataPosition++;
					}
					value >>= 1;
				}
			}
			// Only the width grows here, since just the end code follows.
			enlargeIn--;
			if (enlargeIn == 0) {
				numBits++;
			}
		}

		// End-of-stream marker: code 2 in the current width.
		int value = 2;
		for (int i = 0; i < numBits; i++) {
			dataVal = (dataVal << 1) | (value & 1);
			if (dataPosition == bitsPerChar - 1) {
				dataPosition = 0;
				data.append(alphabet[dataVal]);
				dataVal = 0;
			} else {
				dataPosition++;
			}
			value >>= 1;
		}

		// Zero bits fill out the last group until it completes and is appended.
		while (true) {
			dataVal = (dataVal << 1);
			if (dataPosition == bitsPerChar - 1) {
				data.append(alphabet[dataVal]);
				break;
			} else {
				dataPosition++;
			}
		}
		return data.toString();
	}

	/**
	 * Decompress a string using LZ-String decoding.
	 *
	 * @param input The compressed string
	 * @return The decompressed string
	 */
	public static String decompress(String input) {
		if (input == null || "".equals(input)) return input;
		// Spaces are turned back into '+', which belongs to the alphabet.
		input = input.replace(' ', '+');
		int length = input.length();
		CompressedData compressed = new CompressedData(input);
		// SeedDictionary fills indices 0 to 2, so decoded phrases take the encoder's codes from 3
		// upward.
		ArrayList<String> dictionary = new SeedDictionary();
		StringBuilder result = new StringBuilder();
		BitReader reader = new BitReader();
		reader.buffer = (char) (int) alphabetIndex.get(input.charAt(0));
		reader.bitsLeft = 32;
		reader.position = 1;

		String w;
		char c;
		// The first token is read in two bits, matching the encoder's starting width; a literal
		// goes to index 3, code 2 yields "" and code 3 yields null.
		int bits = readBits(2, reader, compressed);
		char next;
		switch (bits) {
			case 0:
				next = readBits(8, reader, compressed);
				dictionary.add(3, String.valueOf(next));
				c = next;
				break;
			case 1:
				next = readBits(16, reader, compressed);
				dictionary.add(3, String.valueOf(next));
				c = next;
				break;
			case 2:
				return "";
			default:
				return null;
		}

		w = String.valueOf(c);
		result.append(String.valueOf(c));

		// These values mirror the encoder after its first literal: next code 4, width 3, four
		// emissions before widening.
		int dictSize = 4;
		int entryInCode = 4;
		int numBits = 3;
		String entry;

		while (true) {
			// Running past the input without reading the end code yields "".
			if (reader.position > length) {
				return "";
			}

			char cc = readBits(numBits, reader, compressed);
			char cArrayToInt;
			switch (cc) {
				// A literal is stored as a new entry and cc is pointed at it, so the lookup below
				// returns that character.
				case 0:
					cArrayToInt = readBits(8, reader, compressed);
					dictionary.add(dictSize++, String.valueOf(cArrayToInt));
					cc = (char) (dictSize - 1);
					entryInCode--;
					break;
				case 1:
					cArrayToInt = readBits(16, reader, compressed);
					dictionary.add(dictSize++, String.valueOf(cArrayToInt));
					cc = (char) (dictSize - 1);
					entryInCode--;
					break;
				case 2:
					return result.toString();
			}

			if (entryInCode == 0) {
				entryInCode = (int) Math.pow(2, numBits);
				numBits++;
			}

			if (cc < dictionary.size() && dictionary.get(cc) != null) {
				entry = dictionary.get(cc);
			} else {
				// cc equal to dictSize names the phrase being created this step, w plus its own
				// first character, e.g. "ab" gives "aba"; any other unknown code returns null.
				if (cc == dictSize) {
					entry = w + w.charAt(0);
				} else {
					return null;
				}
			}

			result.append(entry);
			// w plus the first character of entry becomes the next phrase, matching the encoder's
			// put of w+c.
			dictionary.add(dictSize++, w + entry.charAt(0));

			entryInCode--;
			w = entry;
			if (entryInCode == 0) {
				entryInCode = (int) Math.pow(2, numBits);
				numBits++;
			}
		}
	}
}
