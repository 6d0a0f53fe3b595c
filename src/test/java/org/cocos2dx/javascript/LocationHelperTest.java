/*
 * Tests for LocationHelper. getLocation sends the game a "LocationCallBack" script carrying the
 * last known GPS fix plus the caller's requestTag. With no fix it sends only isTip, and without
 * location permission it requests fine and coarse location and sends nothing. vibrate picks a
 * duration from the intensity. The @Before hook clears the recorded scripts so each test sees only
 * its own.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void locationGoesToTheGameWithItsRequestTag() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(-122.25);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocationHelper.getLocation(activity, new JSONObject().put("requestTag", "t1"));
        // The fields appear in the order provider, latitude, longitude, then the requestTag copied
        // from the request.
        assertTrue(SentToGame.lastScript().contains("\"LocationCallBack\", {\"provider\":\"gps\",\"latitude\":47.5,\"longitude\":-122.25,\"requestTag\":\"t1\"}"));
    }

    @Test
    public void noFixSendsTheTip() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.getLocation(activity, new JSONObject().put("requestTag", "t2"));
        // With permission but no last known fix, the message is only {"isTip":true} and the
        // request tag is not echoed.
        assertTrue(SentToGame.lastScript().contains("\"LocationCallBack\", {\"isTip\":true}"));
    }

    @Test
    public void withoutPermissionLocationIsRequested() throws Exception {
        LocationHelper.getLocation(activity, new JSONObject().put("requestTag", "t3"));
        // Both fine and coarse location are requested together, and no script is sent while
        // permission is missing.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
    }

    @Test
    public void vibrationLastsByIntensity() throws Exception {
        String[] intensities = {"1", "2", "3"};
        long[] millis = {100, 150, 200};
        // Intensity arrives as a string; "1", "2" and "3" give 100, 150 and 200 ms, each step
        // adding 50 ms.
        for (int i = 0; i < intensities.length; i++) {
            LocationHelper.vibrate(activity, new JSONObject().put("intensity", intensities[i]));
            assertEquals(millis[i], shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        }
    }
}
