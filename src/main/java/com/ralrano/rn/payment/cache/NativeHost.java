/*
 * Builds the React Native host for the payment app. It decides which JS bundle file to load, which
 * packages to register, the built-in asset name and the entry module. getJSBundleFile asks
 * BundleManager for a downloaded bundle that passed its version check, and uses that file only
 * when it exists and is not empty. Otherwise it falls back to ReactNativeHost's default, which
 * loads the asset named by getBundleAssetName. Each outcome is reported as a tracking event, and
 * PaymentReactNativeViewManager.preLoadView creates a fresh instance for every preload.
 */
package com.ralrano.rn.payment.cache;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ralrano.rn.payment.bridge.BridgePackage;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.hotfix.BundleManager;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.PaymentPackageUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bundle2.BundleInfo;

/**
 * Keep stops code shrinking from removing or renaming this class and its overrides.
 */
@Keep
public class NativeHost extends ReactNativeHost {

    private static final String TAG = "NativeHost";
    public static boolean useDeveloperSupport = false;

    public NativeHost(Application application) {
        super(application);
    }

    /**
     * Returns the absolute path of the downloaded bundle, or the default path. Any exception
     * raised in the try block, including one from a tracking call, goes to the catch block, which
     * still falls back to the default.
     */
    @Override
    protected @Nullable
    String getJSBundleFile() {
        // 在方法开始处使用try-catch包装所有逻辑
        try {
            // 获取当前热更下来的版本包，为null时使用默认离线包
            BundleInfo currentBundle = BundleManager.getInstance().getCurrentBundle();
            
            // 埋点：开始加载bundle
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("bundle")
                    .actionType("load")
                    .status("start")
                    .oldEventName("deposit_bundle_load_start")
                    .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                    .track();
            
            // A bundle needs both a non-null version and a non-null path to be used; if either is
            // null, control falls through to the default bundle.
            if (currentBundle != null && currentBundle.getVersion() != null) {
                if (currentBundle.getBundlePath() != null) {
                    File bundleFile = new File(currentBundle.getBundlePath());
                    // A file that exists but is 0 bytes long counts as missing, so the built-in
                    // bundle is loaded instead.
                    if (bundleFile.exists() && bundleFile.length() > 0) {
                        LogUtil.Companion.w(TAG, "热更文件存在，用热更文件");
                        // 埋点：加载bundle成功（热更）
                        TrackHelper.INSTANCE.builder()
                                .eventName("biz_operate")
                                .eventSubType("bundle")
                                .actionType("load")
                                .status("success")
                                .oldEventName("deposit_bundle_load_success")
                                .put("current_bundle_version", currentBundle.getVersion())
                                .put("type", "download")
                                .track();
                        // The path goes straight to React Native, so the file must remain in place
                        // until the instance has loaded it.
                        return bundleFile.getAbsolutePath();
                    }
                }
            }
            LogUtil.Companion.w(TAG, "用默认bundle");
            // 埋点：加载bundle成功（默认）
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("bundle")
                    .actionType("load")
                    .status("success")
                    .oldEventName("deposit_bundle_load_success")
                    .put("current_bundle_version", currentBundle == null ? "0" : currentBundle.getVersion())
                    .put("type", "in")
                    .track();
            // The superclass returns no file path, so React Native reads the asset from
            // getBundleAssetName.
            return super.getJSBundleFile();
        } catch (Exception e) {
            // The version is logged as "unknown" because the failure may have happened before
            // currentBundle was read.
            LogUtil.Companion.e(TAG, "获取bundle路径异常: " + e.getMessage());
            
            // 埋点：加载bundle异常
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("bundle")
                    .actionType("load")
                    .status("fail")
                    .oldEventName("deposit_bundle_load_fail")
                    .put("current_bundle_version", "unknown")
                    .put("error_msg", "获取bundle路径异常: " + e.getMessage())
                    .track();
            
            // 发生异常时使用默认路径
            return super.getJSBundleFile();
        }
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Packages are registered in this order: the core package, then the payment bridge, then
        // every third-party package from PaymentPackageUtil.
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(new BridgePackage());
        List<ReactPackage> allThirdPackages = PaymentPackageUtil.getAllThirdPackages();
        packages.addAll(allThirdPackages);
        return packages;
    }

    @Override
    protected @Nullable
    String getBundleAssetName() {
        // This asset is loaded whenever getJSBundleFile does not pick a downloaded file.
        return "payment.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    /**
     * Developer support is always off, so the JS comes from getJSBundleFile or the asset rather
     * than from a packager server.
     */
    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
