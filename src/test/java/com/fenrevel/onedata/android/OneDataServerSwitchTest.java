package com.fenrevel.onedata.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The server's switch turned off (swt 0) stops all sending for the process (a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class OneDataServerSwitchTest {
    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    @Test
    public void switchOffStopsSending() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        server.setSwt(0);
        ODConfig cfg = new ODConfig();
        cfg.context = RuntimeEnvironment.getApplication();
        cfg.appID = "app1";
        cfg.sourceFlag = "sf";
        cfg.url = server.url();
        cfg.mode = ODConstants.OD_DEBUG;
        OneAnalyticsSDK.sharedInstance().startWithConfig(cfg);

        assertNotNull(server.awaitRequest(OneDataTestServer.CFG, 10000));
        assertNotNull(OneDataTestServer.awaitTicking(() -> !ODConfigPrivate.getInstance().isEnabled(), 100, 10000));
        OneAnalyticsSDK.sharedInstance().trackImmediately("after_off", "platform_pay", null);
        OneDataTestServer.tick(3000);
        assertFalse(ODConfigPrivate.getInstance().isEnabled());
        assertEquals(0, server.events().size());
    }
}
