/*
 * Drives the customer page bridge from the game side through a preloaded React Native view and
 * checks what passes in each direction. startGame resets the init flag, launches the game
 * activity, initializes the SDK from a JSON config and drains the main looper so the hidden
 * preview view is attached. The first test follows the page from open to close: opening starts
 * CustomerRnActivity, which adopts the preloaded view; messages from the page are answered and
 * forwarded to the game as scripts; and after close a new hidden view is built. The second test
 * writes a versioned bundle and its MD5 config into the bundle cache and checks which source the
 * React instance loads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.customer.rn.CustomerRnActivity;
import com.ralrano.rn.payment.RecordingPromise;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import app.bundle.FileUtils;
import app.reactnative.ReactPreloader;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AviaCustomerBridgeJSTest {

    private AppActivity startGame(String init) throws Exception {
        // isInit is static, so it is reset here so that state from another test in the same
        // process does not carry over.
        AviaCustomerBridgeJS.isInit = false;
        AppActivity game = AppStart.launch();
        AviaCustomerBridgeJS.initAviaCustomerSDK(new JSONObject(init));
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static String type(ReactContext.Event event) {
        // Reads data.type from an emitted event's payload map; String.valueOf turns a missing type
        // into the text null instead of throwing.
        return String.valueOf(((Map<?, ?>) ((WritableMap) event.data).toHashMap().get("data")).get("type"));
    }

    private static ReactContext context() {
        // The React context of the shared preloader's host; the native module and the emitted
        // events are both read from it.
        return ReactPreloader.getInstance().getReactHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void gameOpensThePageAndMessagesWaitForItsLaunch() throws Exception {
        AppActivity game = startGame("{\"token\":\"t\",\"appId\":\"a1\"}");
        ReactRootView preview = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertEquals("AviaCustomer", preview.getJSModuleName());
        // Preloaded but hidden until a page shows it.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        CustomerModule module = CustomerModule.get();
        ReactContext context = context();
        assertSame(module, context.getNativeModule(CustomerModule.class));

        // Event count before opening; opening must emit nothing until the page reports its launch.
        int before = context.getEmittedEvents().size();
        AviaCustomerBridgeJS.openCustomerPage(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, context.getEmittedEvents().size());
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerRnActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<CustomerRnActivity> page = Robolectric.buildActivity(CustomerRnActivity.class, open).setup();
        // The page takes the preloaded view as the first child of its content view instead of
        // building another one, and makes it visible.
        assertSame(preview, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Showing the page also moves the React instance to RESUMED.
        assertEquals(LifecycleState.RESUMED, ReactPreloader.getInstance().getReactHost().getReactInstanceManager().getLifecycleState());

        // Only when the page sends CUSTOMER_LAUNCH are the waiting messages emitted, app info
        // first and then the open request, which gives exactly 2 new events; the launch message is
        // also forwarded to the game through acceptanceMessage.
        module.callAviaCustomerMessage("{\"data\":{\"type\":\"CUSTOMER_LAUNCH\"}}");
        List<ReactContext.Event> events = context.getEmittedEvents().subList(before, context.getEmittedEvents().size());
        assertEquals(2, events.size());
        assertEquals("onAviaCustomerMessage", events.get(0).name);
        assertEquals("DATA_SYNC_APP_INFO", type(events.get(0)));
        assertEquals("OPEN_CUSTOMER_PAGE", type(events.get(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.contains(
                "window.AviaCustomerSDK?.acceptanceMessage({\"data\":{\"type\":\"CUSTOMER_LAUNCH\"}});"));

        RecordingPromise token = new RecordingPromise();
        // The token comes from the token field of the init config.
        module.getAuthToken(token);
        assertEquals("{\"type\":\"AUTH_TOKEN\",\"payload\":\"t\"}", token.value);

        // A reload leaves the view attached to the open page.
        ReactPreloader.getInstance().reload();
        assertSame(preview, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        module.callAviaCustomerMessage("{\"data\":{\"type\":\"CLOSE_CUSTOMER_PAGE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // CLOSE_CUSTOMER_PAGE finishes the page; once the page is destroyed, a new hidden root
        // view with the same module name takes the old one's place in the game layout.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        ReactRootView rebuilt = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertNotSame(preview, rebuilt);
        assertEquals("AviaCustomer", rebuilt.getJSModuleName());

        // Re-initializing without a token makes getAuthToken reject with ERROR_GET_TOKEN rather
        // than keep the earlier token.
        AviaCustomerBridgeJS.initAviaCustomerSDK(new JSONObject("{\"appId\":\"a1\"}"));
        RecordingPromise none = new RecordingPromise();
        CustomerModule.get().getAuthToken(none);
        assertEquals(CustomerModule.ERROR_GET_TOKEN, none.code);
    }

    /**
     * Deletes the customer bundle cache, then writes one folder named by the version that holds
     * the bundle file and a config.json naming it with its MD5, so only that version is cached.
     */
    private static void cacheBundle(AppActivity game, String version) throws Exception {
        File dir = FileUtils.INSTANCE.getBundleDir(game, "customer");
        FileUtils.INSTANCE.deleteRecursively(dir);
        File versionDir = new File(dir, version);
        versionDir.mkdirs();
        byte[] bundle = ("customer " + version).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(versionDir, "customer.android.bundle").toPath(), bundle);
        StringBuilder md5 = new StringBuilder();
        // Each digest byte becomes two lower-case hex digits, for example 0x0a becomes 0a, which
        // gives a 32-character string.
        for (byte b : MessageDigest.getInstance("MD5").digest(bundle)) {
            md5.append(String.format("%02x", b));
        }
        Files.write(new File(versionDir, "config.json").toPath(),
                ("{\"bundleFile\":\"customer.android.bundle\",\"bundleFileMd5\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pageUsesTheCachedBundleUnlessTheBuiltInOneIsNewer() throws Exception {
        AviaCustomerBridgeJS.isInit = false;
        AppActivity game = AppStart.launch();
        // A cached 2.0.0 bundle is used instead of the built-in one, so the source is the cached
        // file's absolute path.
        cacheBundle(game, "2.0.0");
        AviaCustomerBridgeJS.initAviaCustomerSDK(new JSONObject("{\"token\":\"t\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        String source = ReactPreloader.getInstance().getReactHost().getReactInstanceManager().getSourceURL();
        assertEquals(new File(FileUtils.INSTANCE.getBundleDir(game, "customer"), "2.0.0/customer.android.bundle").getAbsolutePath(), source);

        // A cached 0.5.0 bundle loses to the built-in asset bundle, which is loaded after the
        // reload.
        cacheBundle(game, "0.5.0");
        AviaCustomerBridgeJS.initAviaCustomerSDK(new JSONObject("{\"token\":\"t\"}"));
        ReactPreloader.getInstance().reload();
        assertEquals("assets://customer.android.bundle",
                ReactPreloader.getInstance().getReactHost().getReactInstanceManager().getSourceURL());
    }
}
