package com.fenrevel.onedata.android;

import static com.fenrevel.onedata.android.OneDataTestServer.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrevel.onedata.android.data.DatabaseAdapter;
import com.fenrevel.onedata.android.net.HttpRequestManager;
import com.fenrevel.onedata.android.utils.ODCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** OneData from its public start call against a local tracking server (one SDK per JVM). */
@RunWith(RobolectricTestRunner.class)
public class OneDataStartTest {

    @Test
    public void startDeliversRetriesAndReportsItsErrors() throws Exception {
        OneDataTestServer.setUpHost();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        ODConfig cfg = new ODConfig();
        cfg.context = app;
        cfg.appID = "app1";
        cfg.sourceFlag = "sf";
        cfg.projectID = "p1";
        cfg.url = "http://127.0.0.1:" + port;
        cfg.mode = ODConstants.OD_DEBUG;
        OneAnalyticsSDK sdk = OneAnalyticsSDK.sharedInstance();
        // The cfg port refuses at first: the SDK keeps retrying and sends once the server is up.
        sdk.startWithConfig(cfg);
        Thread.sleep(1200);
        server = new OneDataTestServer(port);
        server.setUploadCfg(new JSONObject().put("upload_size", 1));

        // The cfg request, then first_open and device_enter on the realtime channel.
        OneDataTestServer.Request get = server.awaitRequest(OneDataTestServer.CFG, 20000);
        assertNotNull("cfg GET", get);
        assertTrue(get.query, get.query.contains("sdk_version=2.2.0"));
        assertTrue(get.query, get.query.contains("platform=Android"));
        assertTrue(get.query, get.query.contains("app_id=app1"));
        JSONObject firstOpen = server.awaitEventTicking("first_open", 20000);
        assertNotNull("first_open", firstOpen);
        assertFalse(firstOpen.getJSONObject("common_attr").optString("session_id").isEmpty());
        assertTrue(firstOpen.getJSONObject("sdk_attr").has("auto_increase_id_client"));
        assertTrue(firstOpen.getJSONObject("attr").has("install_time"));
        assertFalse(server.events("device_enter").isEmpty());
        assertTrue(server.requests(OneDataTestServer.REALTIME).get(0).events().stream()
                .anyMatch(e -> "first_open".equals(e.optString("event_name"))));
        assertNotNull("calibrate_diag", awaitTicking(() -> sdkLog("calibrate_diag|ok=1"), 100, 10000));

        // upload_size 1 from the server sends a batch event without the 15 s wait.
        sdk.track("w_open", "platform_withdraw", "amp_pay", new JSONObject().put("a", 1), false);
        OneDataTestServer.Request batch = server.awaitRequest(OneDataTestServer.BATCH, 20000);
        assertNotNull("batch POST without waiting", batch);
        assertEquals("amp_pay", batch.events().get(0).getString("amp_flag"));

        // A cfg reply that fails the check is reported, then retried until a valid one comes.
        server.enqueue(OneDataTestServer.CFG, 200, "{\"code\":500}");
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpRequestManager.fetchServerConfig(new ODCallback.INetCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                calls.add("ok " + json.has("rt") + json.has("rd_begin") + json.has("rd_end"));
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        assertEquals(List.of("3 verify_failed:biz_code:500", "ok truetruetrue"), calls);

        // Two batch POSTs answered 500 keep their rows; the retry 2 s later sends them again.
        server.enqueue(OneDataTestServer.BATCH, 200, "{\"code\":500}");
        server.enqueue(OneDataTestServer.BATCH, 200, "{\"code\":500}");
        int before = server.requests(OneDataTestServer.BATCH).size();
        sdk.track("e1", "platform_withdraw", null, null, false);
        sdk.track("e2", "platform_withdraw", null, null, false);
        assertNotNull(server.awaitRequest(r -> server.requests(OneDataTestServer.BATCH).size() >= before + 2, 20000));
        Set<String> failedIds = new HashSet<>();
        for (OneDataTestServer.Request r : server.requests(OneDataTestServer.BATCH).subList(before, before + 2)) {
            for (JSONObject e : r.events()) failedIds.add(e.getString("request_id"));
        }
        assertEquals(2, failedIds.size());
        Thread.sleep(300);
        assertEquals(2, DatabaseAdapter.getInstance(app).getBatchEventCount());
        Set<String> resent = awaitTicking(() -> {
            Set<String> ids = new HashSet<>();
            List<OneDataTestServer.Request> all = server.requests(OneDataTestServer.BATCH);
            for (OneDataTestServer.Request r : all.subList(before + 2, all.size())) {
                for (JSONObject e : r.events()) ids.add(e.optString("request_id"));
            }
            return ids.containsAll(failedIds) ? ids : null;
        }, 100, 10000);
        assertNotNull("same request_ids sent again", resent);
        assertNotNull(awaitTicking(() -> DatabaseAdapter.getInstance(app).getAllEventCount() == 0, 100, 10000));
        assertNotNull(awaitTicking(() -> sdkLogs(2002).isEmpty() ? null : true, 100, 10000));
        OneDataTestServer.tick(3000);
        assertEquals(1, sdkLogs(2002).size());

        // HTTP 503 keeps the rows and reports 4002; a {"code":400} answer drops them.
        server.enqueue(OneDataTestServer.BATCH, 503, "busy");
        int before503 = server.requests(OneDataTestServer.BATCH).size();
        sdk.track("e3", "platform_withdraw", null, null, false);
        assertNotNull(server.awaitRequest(r -> server.requests(OneDataTestServer.BATCH).size() > before503, 20000));
        Thread.sleep(300);
        assertEquals(1, DatabaseAdapter.getInstance(app).getBatchEventCount());
        assertNotNull(awaitTicking(() -> sdkLogs(4002).isEmpty() ? null : true, 100, 10000));
        assertNotNull(awaitTicking(() -> DatabaseAdapter.getInstance(app).getBatchEventCount() == 0, 100, 10000));

        server.enqueue(OneDataTestServer.BATCH, 200, "{\"code\":400}");
        int before400 = server.requests(OneDataTestServer.BATCH).size();
        sdk.track("e4", "platform_withdraw", null, null, false);
        assertNotNull(server.awaitRequest(r -> server.requests(OneDataTestServer.BATCH).size() > before400, 20000));
        assertNotNull(awaitTicking(() -> DatabaseAdapter.getInstance(app).getBatchEventCount() == 0, 0, 3000));
        OneDataTestServer.tick(3000);
        assertEquals(before400 + 1, server.requests(OneDataTestServer.BATCH).size());
    }

    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    private JSONObject sdkLog(String msgPrefix) {
        for (JSONObject e : server.events("sdk_log")) {
            if (e.optJSONObject("attr") != null && e.optJSONObject("attr").optString("msg").startsWith(msgPrefix)) return e;
        }
        return null;
    }

    private List<JSONObject> sdkLogs(int code) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : server.events("sdk_log")) {
            if (e.optJSONObject("attr") != null && e.optJSONObject("attr").optInt("code") == code) out.add(e);
        }
        return out;
    }
}
