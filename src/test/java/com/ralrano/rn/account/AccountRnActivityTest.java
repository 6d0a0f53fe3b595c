package com.ralrano.rn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;


import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.ralrano.rn.account.analytics.TraceSanitizer;
import com.ralrano.rn.account.cache.AccountReactNativeViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountRnActivityTest {

    @Test
    public void accountPageRunsItsLifecycleThroughTheListenersAndShowsTheAccountRootView() {
        List<String> seen = new ArrayList<>();
        AccountRnDataHelper.getInstance().setAccountPageLifecycle(new AccountRnDataHelper.AccountPageLifecycle() {
            public void onPreCreate(AccountRnActivity a) { seen.add("preCreate"); }
            public void onCreate(AccountRnActivity a) { seen.add("create"); }
            public void onResume(AccountRnActivity a) { seen.add("resume"); }
            public void onStart(AccountRnActivity a) { seen.add("start"); }
            public void onStop(AccountRnActivity a) { seen.add("stop"); }
            public void onPause(AccountRnActivity a) { seen.add("pause"); }
            public void onDestroy(AccountRnActivity a) { seen.add("destroy"); }
            public void preFinish(Activity a) { seen.add("preFinish"); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("easing", "SlideUp");

        AccountRnActivity.startActivity(host, bundle);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountRnActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AccountRnActivity> controller = Robolectric.buildActivity(AccountRnActivity.class, started).setup();
        AccountRnActivity activity = controller.get();
        assertEquals("SlideUp", activity.easingIn);
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("AviaAccount", root.getJSModuleName());
        assertEquals(LifecycleState.RESUMED, AccountReactNativeViewManager.getInstance()
                .getAccountReactHost().getReactInstanceManager().getLifecycleState());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("preCreate", "create", "start", "resume", "pause", "stop", "destroy"), seen);
        assertNull(root.getParent());
    }

    @Test
    public void traceSanitizerDropsSensitiveKeysAtEveryDepth() throws Exception {
        JSONObject out = TraceSanitizer.sanitizeObject(new JSONObject("{\"a\":1,\"refresh_token\":\"x\",\"n\":{\"ip\":\"1\"}}"));
        assertEquals("{\"a\":1,\"n\":{}}", out.toString());

        JSONObject list = TraceSanitizer.sanitizeObject(
                new JSONObject("{\"l\":[{\"Access-Key\":\"k\",\"zip\":\"z\"},\"{\\\"password1\\\":2}\"]}"));
        assertEquals("{\"l\":[{\"zip\":\"z\"},\"{}\"]}", list.toString());
        assertTrue(TraceSanitizer.isSensitiveKey("userPassword"));
    }
}
