/*
 * Wraps a context so views pick up the materialThemeOverlay found in their attributes or default
 * style, while any theme their attributes set directly still takes priority. wrapContext reads the
 * overlay id first. If there is none, or the context is already a ThemedContext built for that
 * same id, the original context comes back unchanged. Otherwise a new ThemedContext carries the
 * overlay, and the view's own theme attribute, read from the original context and attrs, is
 * applied on top.
 */
package material.themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R$attr;

import theme.ThemedContext;

public class ThemeOverlays {
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R$attr.theme};
    private static final int[] overlayAttrs = new int[]{R$attr.materialThemeOverlay};

    /**
     * Index 0 is the framework theme attribute and index 1 the library one. The framework value
     * wins when both are set, and 0 means neither is. The array is recycled before returning.
     */
    private static int readThemeResourceId(@NonNull Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeResourceId = typedArray.getResourceId(0, 0);
        int appThemeResourceId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return androidThemeResourceId == 0 ? appThemeResourceId : androidThemeResourceId;
    }

    private static int readOverlayResourceId(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayTypedArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayResourceId = overlayTypedArray.getResourceId(0, 0);
        overlayTypedArray.recycle();
        return overlayResourceId;
    }

    @NonNull
    public static Context wrapContext(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = readOverlayResourceId(context, attrs, defStyleAttr, defStyleRes);
        // Skip wrapping when the context already carries this overlay.
        boolean shouldWrapContext = !(context instanceof ThemedContext) || ((ThemedContext)context).getThemeResId() != overlayId;
        if (overlayId != 0 && shouldWrapContext) {
            Context wrappedContext = new ThemedContext(context, overlayId);
            int themeId = readThemeResourceId(context, attrs);
            if (themeId != 0) {
                // force=true lets the explicit theme override values the overlay already set,
                // rather than only filling gaps.
                wrappedContext.getTheme().applyStyle(themeId, true);
            }

            return wrappedContext;
        } else {
            return context;
        }
    }
}
