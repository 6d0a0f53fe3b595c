package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 (API 26) rejects a fixed orientation on a translucent or floating activity. These two calls
 * find such an activity and clear its requested orientation; on other API levels they do nothing.
 */
public class OrientationFixer {

    public static boolean needsOrientationFix(Activity activity) {
        if (Build.VERSION.SDK_INT != 26) {
            return false;
        }
        TypedArray a = activity.obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            a.recycle();
        }
    }

    public static boolean fixOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != 26) {
            return false;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
