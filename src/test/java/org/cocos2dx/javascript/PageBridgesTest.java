/*
 * Checks rules that the game's page bridges hold themselves, independent of any page. Each
 * bridge's callNativeFunction answers an unknown cmd with an empty string and sends no script. The
 * survey bridge's stored callback turns event codes into message types for the game. A customer
 * message sent by the game is delivered to React once the customer page has launched. sent() idles
 * the main looper before counting scripts so that posted sends are included, and tearDown releases
 * PlgPelveVex between tests.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.brivonix.pelvevex.PelveVexCallback;
import com.brivonix.pelvevex.PlgPelveVex;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.ralrano.rn.customer.rn.CustomerModule;

import java.lang.reflect.Field;
import java.util.List;

import app.reactnative.ReactPreloader;

import withdrawsdk.WithdrawSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the game's page bridges hold themselves: dispatch by cmd, and the survey events they pass on. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgesTest {

    @After
    public void tearDown() {
        PlgPelveVex.release();
    }

    /**
     * Idling first matters: bridges post their sends to the main thread, so counting without it
     * would miss them.
     */
    private static int sent() {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.scripts.size();
    }

    @Test
    public void anUnknownCommandAnswersEmptyAndSendsNothing() throws Exception {
        AppStart.launch();
        int before = sent();
        // The param block shows that even a command with parameters is dropped when its cmd is
        // unknown.
        String unknown = "{\"cmd\":\"noSuchCommand\",\"param\":{\"session\":0}}";
        assertEquals("", AviaSurveyBridgeJS.callNativeFunction(unknown));
        assertEquals("", AviaVipMemberBridgeJS.callNativeFunction(unknown));
        assertEquals("", AviaGrowthBridgeJS.callNativeFunction(unknown));
        assertEquals("", AviaWithdrawBridgeJS.callNativeFunction(unknown));
        assertEquals("", AviaCustomerBridgeJS.callNativeFunction(unknown));
        assertEquals(before, sent());

        // Some commands answer directly in the return value: isSupportCustomer returns the string
        // "true" and getWithdrawSDKVersion returns WithdrawSdk's version.
        assertEquals("true", AviaWithdrawBridgeJS.callNativeFunction("{\"cmd\":\"isSupportCustomer\"}"));
        assertEquals(WithdrawSdk.getInstance().getVersion(), AviaWithdrawBridgeJS.callNativeFunction("{\"cmd\":\"getWithdrawSDKVersion\"}"));
    }

    @Test
    public void surveyEventsReachTheGameByType() throws Exception {
        AppStart.launch();
        assertEquals("", AviaSurveyBridgeJS.callNativeFunction("{\"cmd\":\"initAviaSurveySDK\",\"param\":{\"appId\":\"a\"}}"));
        // The callback is a private static field, read by reflection so the test can fire events
        // into it directly.
        Field stored = AviaSurveyBridgeJS.class.getDeclaredField("CALLBACK");
        stored.setAccessible(true);
        PelveVexCallback callback = (PelveVexCallback) stored.get(null);

        int before = sent();
        // Code 5 is not forwarded, so nothing is sent.
        callback.onEvent(5, 0, "ok", "{}");
        assertEquals(before, sent());
        // Code 10 maps to SURVEY_LIST, 12 to OPEN_CUSTOMER, and both 11 and 0 to SURVEY_RESULT;
        // each forwarded event adds exactly one script.
        String[][] cases = {{"10", "SURVEY_LIST"}, {"12", "OPEN_CUSTOMER"}, {"11", "SURVEY_RESULT"}, {"0", "SURVEY_RESULT"}};
        for (String[] c : cases) {
            callback.onEvent(Integer.parseInt(c[0]), 0, "ok", "{\"surveyId\":\"s1\"}");
            assertEquals(++before, sent());
            String script = Cocos2dxJavascriptJavaBridge.scripts.get(before - 1);
            assertTrue(script.startsWith("window.AviaSurveySDK?.acceptanceMessage("));
            // The text between the first '(' and the last ')' is the message object; its param
            // holds type and a payload carrying the surveyId.
            JSONObject param = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getJSONObject("param");
            assertEquals(c[1], param.getString("type"));
            assertEquals("s1", param.getJSONObject("payload").getString("surveyId"));
            // Only SURVEY_RESULT payloads carry event "failed"; for the other types optString
            // returns the null default because the key is absent.
            assertEquals(c[1].equals("SURVEY_RESULT") ? "failed" : null, param.getJSONObject("payload").optString("event", null));
        }
    }

    @Test
    public void aCustomerMessageFromTheGameReachesThePageOnceItHasLaunched() throws Exception {
        AppStart.launch();
        AviaCustomerBridgeJS.callNativeFunction("{\"cmd\":\"initAviaCustomerSDK\",\"param\":{\"token\":\"t\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Sending before the page launches returns an empty string immediately.
        assertEquals("", AviaCustomerBridgeJS.callNativeFunction(
                "{\"cmd\":\"sendAviaCustomerMessage\",\"param\":{\"data\":{\"type\":\"GAME_NEWS\"}}}"));
        // After CUSTOMER_LAUNCH is handled, the latest event emitted to React is
        // onAviaCustomerMessage carrying the game's param unchanged, {data={type=GAME_NEWS}}.
        CustomerModule.get().callAviaCustomerMessage("{\"data\":{\"type\":\"CUSTOMER_LAUNCH\"}}");
        List<ReactContext.Event> events = ReactPreloader.getInstance().getReactHost().getReactInstanceManager()
                .getCurrentReactContext().getEmittedEvents();
        ReactContext.Event last = events.get(events.size() - 1);
        assertEquals("onAviaCustomerMessage", last.name);
        assertEquals("{data={type=GAME_NEWS}}", ((WritableMap) last.data).toHashMap().toString());
    }
}
