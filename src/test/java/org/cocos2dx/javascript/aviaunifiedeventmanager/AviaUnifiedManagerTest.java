/*
 * Tests how AppActivity.initAviaUnifiedEvent starts analytics. It goes either through the unified
 * event SDK, which drives an AppsFlyer adapter, or straight to AppsFlyerLib when canUse is false
 * or the app id is empty. Before each test the app is launched and AppsFlyerLib is reset. The app
 * id is set to 1001, conversion info and both init flags are cleared (the SDK's private flag by
 * reflection), and the script list is emptied. settle() drains the unified task thread and the
 * main looper in turn, and loggedNames() lists the event names AppsFlyerLib recorded.
 */
package org.cocos2dx.javascript.aviaunifiedeventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.ralrano.aviaunifiedevent.core.privates.AviaThreadManager;
import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventManagerPrivate;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventManager;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.javascript.DeviceIDHelper;
import org.cocos2dx.javascript.MySharedPreferences;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviaUnifiedManagerTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
        AppsFlyerLib.reset();
        BridgeJS.setAppID("1001");
        BridgeJS.conversionInfo = null;
        AviaUnifiedManager.setIsInitSuccess(false);
        // The SDK's init flag is static and private, so reflection resets it and each test starts
        // from an uninitialised SDK.
        Field init = AviaUnifiedEventManagerPrivate.class.getDeclaredField("init");
        init.setAccessible(true);
        init.set(null, false);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /** The game's call: AppActivity.initAviaUnifiedEvent with its JSON. */
    private static void init(String appId, boolean canUse) {
        // The JSON is built by concatenation, so appId must not contain quotes; deviceId and the
        // dev key are always dev-1 and k.
        AppActivity.initAviaUnifiedEvent("{\"appId\":\"" + appId + "\",\"deviceId\":\"dev-1\",\"appsflyerDevKey\":\"k\",\"canUse\":" + canUse + "}");
    }

    /** Lets the unified task thread and the main looper run until both are quiet. */
    private static void settle() throws InterruptedException {
        // Three rounds, because work on one side can queue work on the other. Each round queues a
        // latch countdown behind whatever is pending on the task thread, waits up to five seconds
        // for it, then idles the main looper.
        for (int i = 0; i < 3; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            AviaThreadManager.sharedInstance().executeTask(drained::countDown);
            assertTrue(drained.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> loggedNames() {
        List<String> names = new ArrayList<>();
        for (Object[] event : AppsFlyerLib.getInstance().events) {
            // Slot 0 of each logged event is its name; slot 1, as the direct-start test reads it,
            // is its value map.
            names.add((String) event[0]);
        }
        return names;
    }

    @Test
    public void unifiedPathStartsTheAppsFlyerAdapterAndReportsTheFirstLaunchThroughIt() throws Exception {
        init("1001", true);
        settle();

        assertTrue(AviaUnifiedManager.getIsInitSuccess());
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("k", af.devKey);
        assertTrue(af.started);
        // avia_install_test is logged only on the unified path, which is how these tests tell the
        // two paths apart.
        assertTrue(loggedNames().contains("avia_install_test"));
        // Counted rather than just looked up, because the first launch must be reported exactly
        // once.
        assertEquals(1, Collections.frequency(loggedNames(), "app_first_launch"));

        // Only the event aimed at AppsFlyer may reach the AppsFlyer log; the one aimed at Facebook
        // must not.
        AviaUnifiedEventManager.track("e", null, new JSONObject(), AviaUnifiedEventPlatform.AppsFlyer);
        AviaUnifiedEventManager.track("fb", null, new JSONObject(), AviaUnifiedEventPlatform.Facebook);
        AviaUnifiedEventManager.setUserId("u");
        settle();
        assertTrue(loggedNames().contains("e"));
        assertFalse(loggedNames().contains("fb"));
    }

    @Test
    public void unifiedInitWithoutAnAppIdFallsBackToAppsFlyerDirectly() throws Exception {
        // An empty appId leaves unified init failed, yet AppsFlyer still starts with the dev key
        // and reports the first launch once.
        init("", true);
        settle();

        assertFalse(AviaUnifiedManager.getIsInitSuccess());
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("k", af.devKey);
        assertTrue(af.started);
        assertFalse(loggedNames().contains("avia_install_test"));
        assertEquals(1, Collections.frequency(loggedNames(), "app_first_launch"));

        // Once the app id is given, the game's next init starts the SDK.
        init("1001", true);
        settle();
        assertTrue(AviaUnifiedManager.getIsInitSuccess());
    }

    @Test
    public void theGameStartsAppsFlyerDirectlyAndItReportsTheFirstLaunchOnce() throws Exception {
        // canUse false skips the unified SDK and sets up AppsFlyerLib directly; calls records the
        // order of the calls made on it.
        AppActivity.initAviaUnifiedEvent("{\"appId\":\"1001\",\"deviceId\":\"d-1\",\"appsflyerDevKey\":\"k-1\",\"canUse\":false}");

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        List<String> calls = af.calls;
        // Index 1 pins subscribeForDeepLink as the second call made.
        assertEquals("subscribeForDeepLink", calls.get(1));
        assertEquals(Boolean.TRUE, af.waitForCustomerUserId);
        assertEquals("k-1", af.devKey);
        assertTrue(af.started);
        // The last partner sharing filter must be set after init and before start.
        assertTrue(calls.lastIndexOf("setSharingFilterForPartners") < calls.indexOf("start"));
        assertTrue(calls.indexOf("init") < calls.lastIndexOf("setSharingFilterForPartners"));
        // With app id 1001 no minimum session interval is set; with 1003 it becomes 15, as checked
        // below.
        assertNull(af.minTimeBetweenSessions);
        assertEquals(1, af.events.size());
        assertEquals("app_first_launch", af.events.get(0)[0]);
        Map<?, ?> values = (Map<?, ?>) af.events.get(0)[1];
        // The first-launch values carry both device ids, compared with what BridgeJS and
        // DeviceIDHelper return now.
        assertEquals(BridgeJS.getDeviceID(), values.get("app_device_id"));
        assertEquals(DeviceIDHelper.getUniqueDeviceID(), values.get("unique_device_id"));

        // A second direct init must not report the first launch again.
        init("1001", false);
        assertEquals(1, Collections.frequency(loggedNames(), "app_first_launch"));

        // The app id is set on BridgeJS as well as in the JSON; 1003 is the case that expects the
        // 15-second session interval.
        BridgeJS.setAppID("1003");
        init("1003", false);
        assertEquals(Integer.valueOf(15), AppsFlyerLib.getInstance().minTimeBetweenSessions);

        // No dev key, a harmless mistake of the game: nothing throws and nothing is reported again.
        AppActivity.initAviaUnifiedEvent("{}");
        assertEquals(1, Collections.frequency(loggedNames(), "app_first_launch"));
    }

    @Test
    public void attributionAndDeepLinksReachTheGame() throws Exception {
        init("1001", false);
        AppsFlyerLib af = AppsFlyerLib.getInstance();

        // Two conversion results arrive but only the first is kept and sent: conversionInfo stays
        // Organic and only one script is sent.
        af.conversionListener.onConversionDataSuccess(Collections.singletonMap("af_status", "Organic"));
        af.conversionListener.onConversionDataSuccess(Collections.singletonMap("af_status", "Non-organic"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Organic", BridgeJS.conversionInfo.getString("af_status"));
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.get(0).contains("Organic"));

        // App-open attribution is sent to the game as a second script of its own.
        af.conversionListener.onAppOpenAttribution(Collections.singletonMap("campaign", "c1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.get(1).contains("c1"));

        JSONObject click = new JSONObject().put("deep_link_value", "lobby");
        // The FOUND deep link reaches the game as an uploadDeepLink script carrying lobby; the
        // NOT_FOUND result adds nothing, so the count only goes from two to three.
        af.deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(click), null));
        af.deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.get(2).contains("uploadDeepLink"));
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.get(2).contains("lobby"));
    }

    @Test
    public void firstLaunchCompletesOnlyWhenBothReportsAreDone() {
        Context context = activity;
        MySharedPreferences.SharedPreferencesUtil sp = MySharedPreferences.SharedPreferencesUtil.getInstance(context);
        sp.saveData(AviaUnifiedManager.kAppFirstLaunchAfReported, true);
        AviaUnifiedManager.checkAndCompleteFirstLaunch(sp);
        assertEquals(true, sp.getData(AviaUnifiedManager.kAppFirstLaunch, true));
        assertEquals(true, sp.getData(AviaUnifiedManager.kAppFirstLaunchAfReported, false));

        sp.saveData(AviaUnifiedManager.kAppFirstLaunchFirebaseReported, true);
        AviaUnifiedManager.checkAndCompleteFirstLaunch(sp);
        // Each read passes true as the default, so a false result can only come from a stored
        // value; the keys were written as false, not removed.
        assertEquals(false, sp.getData(AviaUnifiedManager.kAppFirstLaunch, true));
        assertEquals(false, sp.getData(AviaUnifiedManager.kAppFirstLaunchAfReported, true));
        assertEquals(false, sp.getData(AviaUnifiedManager.kAppFirstLaunchFirebaseReported, true));

        // A null context or null params must return without touching AppsFlyer, which leaves its
        // call list empty.
        AviaUnifiedManager.initAviaUnifiedEvent(null, new AviaUnifiedParams(), false);
        AviaUnifiedManager.initAviaUnifiedEvent(context, null, false);
        assertTrue(AppsFlyerLib.getInstance().calls.isEmpty());
    }
}
