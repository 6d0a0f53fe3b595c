package sdk.events;

/**
 * The code's table of hidden strings. Its text is not in the tree and none is put in its place: it
 * has no entries and answers "" for every index.
 */
public final class StringTable {
    public static String get(int index) {
        return "";
    }
}
