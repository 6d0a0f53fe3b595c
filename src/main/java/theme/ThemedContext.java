package theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** A ContextThemeWrapper that remembers the theme it was given. */
public class ThemedContext extends ContextThemeWrapper {
    private final int themeResId;

    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
