package support;

import android.graphics.Color;

/** Chrome colours of the web pages: opaque colours and the content colour that reads on them. */
public final class WebColors {

    private static final int DARK_CONTENT = 0xFF212121;

    private WebColors() {
    }

    public static int normalize(int color) {
        return color | 0xFF000000;
    }

    /** "#RRGGBB" or "#AARRGGBB" (the # may be left out), made opaque; the fallback otherwise. */
    public static int parse(String text, int fallback) {
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        String value = text.trim();
        try {
            return normalize(Color.parseColor(value.startsWith("#") ? value : "#" + value));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Dark content on light chrome, white on dark. */
    public static int contentColor(int chromeColor) {
        return prefersDarkContent(chromeColor) ? DARK_CONTENT : Color.WHITE;
    }

    /** True for light colours (relative luminance above one half). */
    public static boolean prefersDarkContent(int color) {
        double luminance = 0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color);
        return luminance > 127.5;
    }
}
