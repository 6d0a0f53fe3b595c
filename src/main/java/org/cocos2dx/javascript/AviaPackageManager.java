/*
 * Provides a lazily created shared AviaPackageManager instance through Get; the class holds no
 * other state or behaviour.
 */
package org.cocos2dx.javascript;

public class AviaPackageManager {

    public static String TAG = "AviaPackageManager";
    private static AviaPackageManager mInstace;

    /**
     * @return AviaPackageManager
     */
    public static AviaPackageManager Get() {
        if (mInstace == null) {
            mInstace = new AviaPackageManager();
        }

        return mInstace;
    }
}
