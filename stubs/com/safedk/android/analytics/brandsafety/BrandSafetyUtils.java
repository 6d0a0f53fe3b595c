// Stand-in for the SafeDK ad-safety SDK: a no-op.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
    }
}
