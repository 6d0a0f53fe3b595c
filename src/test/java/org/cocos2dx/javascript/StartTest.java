/*
 * Drives the app's start path and its native-to-script bridge under Robolectric. The first test
 * resolves the launcher intent and builds AppActivity. It checks that AppActivity registers itself
 * in two static slots and starts SplashScreenActivity, then fires the splash video's prepared
 * callback and advances the main looper to time the close. The second test fires the video's error
 * listener instead. The third sends a callback through BridgeJS and reads the static script list
 * the bridge records, which it clears first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Walks two levels down from the content frame, taking the first child each time, so the
     * splash's root layout must keep the VideoView as its first child or this cast fails.
     */
    private static VideoView video(SplashScreenActivity splash) {
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return (VideoView) root.getChildAt(0);
    }

    @Test
    public void launcherOpensAppActivityWhichShowsTheSplashUntilTwoSecondsAfterPrepare() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("co.fenrevel.mtp.bubble.officialweb");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(AppActivity.class.getName(), launcher.activityInfo.name);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, main).setup().get();
        assertSame(activity, AppActivity.getAppActivity());
        assertSame(activity, BridgeJS.appActivity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
        // The shadow returns the listener that the splash registered, so calling it directly is
        // what starts the splash's timed close.
        shadowOf(video(splash)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // 1900 ms and then 100 ms bracket a two-second delay: at 1900 ms the splash must still be
        // open, and the extra 100 ms reaches exactly 2000 ms, where it must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesAtOnceOnAnUnknownMediaError() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // An unknown error with extra 0 must finish the splash at once, with no looper idling in
        // between.
        shadowOf(video(splash)).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void customerCallBackSendsOneScriptToTheGameOnItsThread() throws Exception {
        AppActivity activity = AppStart.launch();
        // The recorded script list is static and keeps entries from earlier calls, so it is
        // cleared so that the count below covers only customerCallBack.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        activity.bridgeJS.customerCallBack("loginCallBack", new JSONObject().put("uid", "u\"1"));
        // An empty list before idling shows that the script is posted to the main looper rather
        // than evaluated on the calling thread.
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.size());
        // The name goes in as a quoted string and the JSON as an object literal, with the quote
        // inside the uid escaped once by JSON. The window.NativeBridge guard makes the script do
        // nothing when the game has no NativeBridge.
        assertEquals("window.NativeBridge && NativeBridge.customerCallBack(\"loginCallBack\", {\"uid\":\"u\\\"1\"});",
                Cocos2dxJavascriptJavaBridge.scripts.get(0));
    }
}
