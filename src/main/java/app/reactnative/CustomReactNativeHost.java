/*
 * Configures the React Native host with developer support off, the entry module index, a fixed
 * asset bundle name, and the main, custom and extra packages. getJSBundleFile chooses between the
 * bundle shipped in assets and a downloaded one known to ConfigManager. It reads the version from
 * the assets customer.config.json and compares it with the downloaded bundle's version. It returns
 * the downloaded file only when that comparison is not positive and the file exists with content.
 * Every other outcome, including read or parse errors, falls back to the base class's bundle file.
 */
package app.reactnative;

import android.app.Application;

import androidx.annotation.Nullable;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import f5.ConfigManager;

import util.AppLog;
import h5.VersionComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import d5.ExtraPackages;

import app.bundle2.BundleInfo;

/**
 * RN宿主自定义
 */
public class CustomReactNativeHost extends ReactNativeHost {

    private static final String LOG_TAG = "g";

    protected CustomReactNativeHost(Application application) {
        super(application);
    }

    /**
     * 读取 assets 中 customer.config.json 配置
     */
    private JSONObject readAssetsConfig() {
        try {
            // Joins the config lines without separators before parsing. A missing file or invalid
            // JSON is logged and yields null.
            InputStream in = getApplication().getAssets().open("customer.config.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            in.close();
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
             AppLog.e(LOG_TAG, "读取 assets config.json 异常", e);
            return null;
        }
    }

    @Override
    protected String getJSBundleFile() {
         AppLog.d(LOG_TAG, "非调试环境");
        // Stays empty when the config cannot be read; optString with a null fallback leaves it
        // null when the version key is absent.
        String assetsVersion = "";

        try {
            JSONObject assetsConfig = readAssetsConfig();
            if (assetsConfig != null) {
                assetsVersion = assetsConfig.optString("version", null);
                 AppLog.d(LOG_TAG, "Assets 版本：" + AppLog.format(assetsVersion));
            }
        } catch (Exception e) {
            AppLog.e(LOG_TAG, "读取 assets config.json 失败", e);
        }
        BundleInfo bundleInfo = ConfigManager.getInstance().getBundleInfo();
        try {
            // The comparison runs only when the downloaded bundle has both a version and a path;
            // otherwise the built-in bundle is used.
            if (bundleInfo != null &&
                    bundleInfo.getVersion() != null &&
                    bundleInfo.getBundlePath() != null) {
                 AppLog.d(LOG_TAG, "比较版本，内置：" + AppLog.format(assetsVersion) +
                        " 和 已下载：" + AppLog.format(bundleInfo.getVersion()));

                // A positive result returns the built-in bundle. Zero or negative moves on to the
                // downloaded file, so equal versions prefer the download.
                int comparison = VersionComparator.compare(assetsVersion, bundleInfo.getVersion());
                if (comparison > 0) {
                     AppLog.w(LOG_TAG, "热更文件版本低,用内置 " + AppLog.format(bundleInfo.getVersion()));
                    return super.getJSBundleFile();
                }
                File file = new File(bundleInfo.getBundlePath());
                // An absent or empty downloaded file is skipped and falls through to the default
                // bundle.
                if (file.exists() && file.length() > 0) {
                     AppLog.w(LOG_TAG, "热更文件版本高,用热更文件");
                    return file.getAbsolutePath();
                }
            } else {
                 AppLog.w(LOG_TAG, "没有 bundle 文件，用内置");
            }
        } catch (Exception e) {
             AppLog.e(LOG_TAG, "获取bundle文件失败", e);
        }
         AppLog.i(LOG_TAG, "用默认bundle");
        return super.getJSBundleFile();
    }


    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(new CustomReactPackage());
        packages.addAll(ExtraPackages.getPackages());
        return packages;
    }

    @Nullable
    @Override
    protected String getBundleAssetName() {
        return "customer.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
