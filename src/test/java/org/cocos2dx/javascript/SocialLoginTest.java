/*
 * Checks that the Facebook and Google login helpers report each outcome to the game through a
 * named callback: cancel, login with token and uid, missing app, and sign-out. Results are
 * delivered through the activity's result path, using LoginManager.REQUEST_CODE or the intent
 * recorded for the Google request. The looper is then idled before scripts are read. Each test
 * builds a new activity and clears the recorded scripts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookLoginIsCancelledWithoutTheAppAndATokenResultReachesTheGame() throws Exception {
        // With no Facebook app present, login is reported at once as a cancel of type
        // loginByFacebook.
        FacebookHelper.facebookLogin();
        idle();
        assertEquals("{\"type\":\"loginByFacebook\"}", SentToGame.last("cancelLoginCallBack"));

        // A RESULT_OK carrying token and user id extras becomes loginCallBack with the token and
        // uid.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "t").putExtra(LoginManager.EXTRA_USER_ID, "9"));
        idle();
        assertEquals("{\"type\":\"loginByFacebook\",\"token\":\"t\",\"uid\":\"9\"}", SentToGame.last("loginCallBack"));

        // A RESULT_OK without those extras counts as a cancel, which brings the cancel count to 2.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, SentToGame.named("cancelLoginCallBack").size());
    }

    @Test
    public void messengerWithoutTheAppTellsTheGame() throws Exception {
        // With Messenger missing, only the app name is reported and the link is not included.
        FacebookHelper.sendMessenger("https://a.test");
        idle();
        assertEquals("{\"appName\":\"Messenger\"}", SentToGame.last("uninstallAppCallBack"));
    }

    @Test
    public void googleSignInGoesThroughRequest9001AndSignOutIsReported() throws Exception {
        GoogleHelper google = GoogleHelper.getInstance();
        google.signIn();
        // Sign-in starts request 9001, and answering it with RESULT_CANCELED reports a cancel of
        // type loginByGoogle.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("{\"type\":\"loginByGoogle\"}", SentToGame.last("cancelLoginCallBack"));

        google.signIn();
        asked = shadowOf(activity).getNextStartedActivityForResult();
        // The ID token and ID extras come back as the token and uid.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g").putExtra(GoogleSignIn.EXTRA_ID, "7"));
        idle();
        assertEquals("{\"type\":\"loginByGoogle\",\"token\":\"g\",\"uid\":\"7\"}", SentToGame.last("loginCallBack"));

        // After a silent sign-in followed by sign-out, the silent flag reads false and exactly one
        // signOutCallBack is sent.
        google.signInSilently();
        google.signOut();
        idle();
        assertFalse(google.getSignInSilently());
        assertEquals(1, SentToGame.named("signOutCallBack").size());
    }
}
