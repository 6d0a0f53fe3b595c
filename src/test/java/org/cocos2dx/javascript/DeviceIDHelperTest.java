/*
 * Checks DeviceIDHelper: the generated unique ID is 36 characters, stays the same across calls and
 * is saved in Cocos2dx local storage under "UniqueDeviceID". getDeviceId returns the secure
 * Android ID when one is set, and getMD5 gives hex in the case asked for.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDHelperTest {
    @Test
    public void uniqueDeviceIdIsStableAndStored() throws Exception {
        AppStart.launch();
        String id = DeviceIDHelper.getUniqueDeviceID();
        assertEquals(36, id.length());
        // The second call must return the stored value rather than generate a new one.
        assertEquals(id, DeviceIDHelper.getUniqueDeviceID());
        assertEquals(id, Cocos2dxLocalStorage.getItem("UniqueDeviceID"));
    }

    @Test
    public void deviceIdIsTheSecureAndroidIdWhenOneIsSet() throws Exception {
        AppActivity activity = AppStart.launch();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", DeviceIDHelper.getDeviceId(activity));
    }

    @Test
    public void md5IsHexInTheCaseAsked() {
        // The same digest of "a" in lower case with false and in upper case with true.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", DeviceIDHelper.getMD5("a", false));
        assertEquals("0CC175B9C0F1B6A831C399E269772661", DeviceIDHelper.getMD5("a", true));
    }
}
