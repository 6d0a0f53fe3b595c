package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigAliasesTest {
    @Test
    public void callersNamesBuildTheConfigUrlAndTheDownloadConfig() {
        assertEquals("b/pay_android/live/card_x_config.json",
                ConfigUrlFactory.buildUrl("b/", "pay", "live", "card", "x"));
        assertEquals("b/pay_android/live/card_config.json",
                ConfigUrlFactory.configUrl("b/", "pay", "live", "card", null));

        AnalyticsConfig config = AnalyticsConfig.builder().businessName("growth").deviceId("d")
                .maxRetry(3).debug(true).build();
        assertEquals("growth", config.getModuleName());
        assertEquals("d", config.getDeviceId());
        assertEquals(3, config.getMode());
        assertTrue(config.getDebug());
        assertEquals("vip", AnalyticsConfig.builder().module("vip").build().getModuleName());
    }
}
