// Stand-in for the SafeDK ad-safety SDK: a no-op.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(Activity activity, String packageName, MotionEvent event) {
    }
}
