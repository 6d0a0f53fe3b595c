package f5;

import android.content.Context;

import app.bundle2.BundleInfo;
import app.download.BundleDownloadManager;
import config.AnalyticsConfig;

/** The customer page's downloaded bundle, as the bundle cache holds it (null before init). */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private BundleDownloadManager bundles;

    public static ConfigManager getInstance() {
        return instance;
    }

    /** Reads the newest valid cached bundle again. */
    public synchronized void init(Context context) {
        if (context != null) {
            BundleDownloadManager manager = new BundleDownloadManager();
            manager.init(context, AnalyticsConfig.builder().setModuleName("customer").build());
            bundles = manager;
        }
    }

    public BundleInfo getBundleInfo() {
        return bundles == null ? null : bundles.getCachedBundle();
    }
}
