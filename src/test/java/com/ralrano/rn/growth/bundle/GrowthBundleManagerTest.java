package com.ralrano.rn.growth.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrano.rn.BundleServer;
import com.ralrano.rn.growth.config.GrowthConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrowthBundleManagerTest {

    private static boolean load(GrowthBundleManager manager, GrowthConfig config, String version) throws Exception {
        BundleServer server = new BundleServer("growth", version, "growth.android.bundle");
        try {
            GrowthBundleManager.bundleHost = server.host();
            List<Boolean> results = new ArrayList<>();
            manager.load(config, results::add);
            BundleServer.await(() -> !results.isEmpty());
            return results.get(0);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theBuiltInBundleWinsOnlyWhenStrictlyNewer() throws Exception {
        GrowthConfig config = GrowthConfig.fromJson(new JSONObject("{\"appId\":\"a\",\"deviceId\":\"d\",\"env\":\"test\"}"));
        GrowthBundleManager manager = new GrowthBundleManager();
        manager.init(RuntimeEnvironment.getApplication(), config);
        assertEquals("1.0.0", manager.currentVersion());

        assertTrue(load(manager, config, "0.9.0"));
        ResolvedBundle older = manager.resolve();
        assertFalse(older.remote);
        assertEquals("assets://growth.android.bundle", older.path);

        assertTrue(load(manager, config, "1.0.0"));
        ResolvedBundle tie = manager.resolve();
        assertTrue(tie.remote);
        assertTrue(tie.path.endsWith("/1.0.0/growth.android.bundle"));

        manager.release();
        List<Boolean> results = new ArrayList<>();
        manager.load(config, results::add);
        assertEquals(List.of(false), results);
    }
}
