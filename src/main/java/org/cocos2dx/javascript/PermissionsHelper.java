/*
 * Bridges runtime permission checks and requests between the script side and Android.
 * permissionsHelperCall finds a public static method of this class by the name in "permissionsCmd"
 * and returns its result as text. Requests go through ActivityCompat with request code 0. Their
 * outcome is handled only when onRequestPermissionsResult is called with the system's answer, and
 * that method reports COMPLETED or, depending on cur_Permission, opens settings or a dialog. The
 * static fields cur_Permission, isForce, isAlertShowing and isRegisterPushMode carry state from a
 * request to its result, so one request should finish before the next starts.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import co.fenrevel.mtp.bubble.officialweb.R;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsHelper {
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static String TAG = "PermissionsHelper";
    /**
     * Shared by every request here and tested in onRequestPermissionsResult; a call to that method
     * with any other code skips the success branch and goes straight to the cur_Permission
     * branches.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    public static final int PERMISSIONS_GRANTED = 0; // 允许授权
    public static final int PERMISSIONS_DENIED = 1; // 拒绝授权
    private static String[] aviaPermissions = {
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.SEND_SMS",
            "android.permission.READ_SMS",
            "android.permission.WRITE_SMS",
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.VIBRATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK",
            "android.permission.DISABLE_KEYGUARD",
            "android.permission.BATTERY_STATS",
            "android.permission.BROADCAST_STICKY",
            "android.permission.RECORD_AUDIO",// 语音
            "android.permission.ACCESS_FINE_LOCATION",// 高精度定位
            "android.permission.GET_TASKS",// 获取任务栈
            "android.permission.READ_LOGS",// 获取日志
            "android.permission.WRITE_SETTINGS",// 读写系统设置项
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.CAMERA",// 相机
            "android.permission.SYSTEM_ALERT_WINDOW",// 系统窗口
            "android.permission.SYSTEM_OVERLAY_WINDOW",// 系统窗口
            "android.permission.CHANGE_WIFI_STATE",// 改变wifi状态
            "android.permission.MANAGE_ACCOUNTS",// 用户账号
            "android.permission.GET_ACCOUNTS",// 用户账号
            "android.permission.GET_PACKAGE_SIZE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_COARSE_LOCATION",// 中等精度定位
            "android.permission.RECEIVE_BOOT_COMPLETED",// 开机自启
            "android.permission.ACCESS_MOCK_LOCATION",// 模拟位置
            "android.permission.RECEIVE_SMS",// 接收短信
    };

    /**
     * Returns "true" or "false" as text. Below API 23 (M) permissions are granted at install, so
     * the answer is always "true". "Push" asks the notification manager, which also covers
     * versions that have no POST_NOTIFICATIONS permission. Any other name is mapped by
     * getPermissionsWithStr, and every mapped permission must be granted.
     */
    public static String checkPermissions(JSONObject jsonparams) throws JSONException {
        String res = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String cmdP = "";
            if (jsonparams.has("Permission")) {
                cmdP = jsonparams.getString("Permission");
            }

            if(cmdP.equals("Push")){
                res += areNotificationsEnabled();
            }else{
                // For example, "location" maps to fine and coarse location, and a single one not
                // granted gives "false".
                boolean hasPermission = PermissionsHelper.hasPermissions(PermissionsHelper.getPermissionsWithStr(cmdP));
                res += hasPermission;
            }

        } else {
            res += true;
        }

        return res;
    }

    /**
     * With "permissionsCmdParam" present, the command must name a public static method taking one
     * JSONObject; without it, one taking no arguments. getMethod finds only public methods, so
     * private helpers here cannot be reached. For example,
     * {"permissionsCmd":"checkPermissions","permissionsCmdParam":{"Permission":"CAMERA"}} yields
     * "true" or "false".
     */
    public static String permissionsHelperCall(AppActivity paramActivity, JSONObject paramsJsonObj) throws JSONException {
        if (paramsJsonObj.has("permissionsCmd")) {
            String command = paramsJsonObj.getString("permissionsCmd");

            try {
                // 获取反射类
                Class<?> cls = PermissionsHelper.class;
                Object retv = null;
                if (paramsJsonObj.has("permissionsCmdParam")) {
                    JSONObject paramMap = paramsJsonObj.getJSONObject("permissionsCmdParam");

                    // 获取反射方法：Method对象的invoke就是调用该方法，invode的第一个参数是调用该方法的对象，这里是静态方法，所以为null
                    Method m = cls.getMethod(command, JSONObject.class);
                    // The receiver is null because the methods called this way are static; an
                    // exception thrown inside the called method arrives wrapped in
                    // InvocationTargetException.
                    retv = m.invoke(null, paramMap);
                } else {
                    // 获取反射方法：Method对象的invoke就是调用该方法，invode的第一个参数是调用该方法的对象，这里是静态方法，所以为null
                    Method m = cls.getMethod(command);
                    retv = m.invoke(null);
                }

                return retv.toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no "permissionsCmd" key or after a reflection failure that was
        // only printed.
        return "";
    }

    /**
     * Records the name in cur_Permission, so the result handler can pick its fallback, and stores
     * isForce for the dialog. For "Push" below API 33 there is no runtime permission to ask for,
     * so the app's settings page opens instead. Always returns "" at once; the outcome arrives
     * later through requestPermissionsCallBack.
     */
    public static String requestPermission(JSONObject jsonParams) throws JSONException {
        String cmdP = "";
        if (jsonParams.has("Permission")) {
            cmdP = jsonParams.getString("Permission");
            // Without a "Permission" key, cur_Permission keeps the previous request's value.
            cur_Permission = cmdP;
        }
        Boolean isForce = false;
        if (jsonParams.has("isForce")) {
            isForce = jsonParams.getBoolean("isForce");
        }

        if (cmdP.equals("Push")) {
            if (Build.VERSION.SDK_INT < 33) { // 低于系统 android 13
                startAppSettings();
            } else {
                PermissionsHelper.requestPermissions(PermissionsHelper.getPermissionsWithStr(cmdP), isForce);
            }
        } else {
            PermissionsHelper.requestPermissions(PermissionsHelper.getPermissionsWithStr(cmdP), isForce);
        }

        return "";
    }

    /**
     * Below API 33 it answers at once from the notification manager and clears the push state.
     * From 33 it requests POST_NOTIFICATIONS and leaves isRegisterPushMode set, so a denial
     * reports FAILED instead of showing the settings dialog.
     */
    public static String registerPush() {

        cur_Permission = "Push";
        isRegisterPushMode = true;

        if (Build.VERSION.SDK_INT < 33) {
            isRegisterPushMode = false;
            cur_Permission = "";
            if (areNotificationsEnabled()) {
                customerCallBack(new String[]{"Push"}, "COMPLETED"); // 成功
            } else {
                customerCallBack(new String[]{"Push"}, "FAILED");
            }
        } else {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, PERMISSION_REQUEST_CODE);
        }

        return "";
    }

    /**
     * Chooses the dialog's text and whether its negative button quits the activity (true) or
     * reports FAILED (false). Overwritten by each requestPermissions call.
     */
    private static boolean isForce;

    public static void requestPermissions(String[] strArray, Boolean _isForce) {
        isForce = _isForce;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), strArray, PERMISSION_REQUEST_CODE);
        } else {
            // Below M nothing is asked at runtime, so the request is reported COMPLETED directly.
            customerCallBack(strArray, "COMPLETED"); // 成功
        }
    }

    /**
     * Stops at the first permission not granted. With no arguments the loop never runs and the
     * result is true.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * From API 26 (O) the install-packages case is answered by the package manager's
     * canRequestPackageInstalls instead of checkSelfPermission.
     */
    static boolean hasPermission(String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean allowed = Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls();
            return allowed;
        }
        return ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps script names to Android permission strings. Matching is case-sensitive, and an unknown
     * name is returned unchanged as a single permission, so a full string such as
     * android.permission.CAMERA also works.
     */
    public static String[] getPermissionsWithStr(String cmdP) {
        if (cmdP.equals("location")) {
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        } else if (cmdP.equals("CAMERA")) {
            return new String[]{
                    Manifest.permission.CAMERA,
            };
        } else if (cmdP.equals("MEDIA")) {
            // From API 33 the media request asks for READ_MEDIA_IMAGES; below that it asks for the
            // two storage permissions.
            if (Build.VERSION.SDK_INT >= 33) {
                return new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                };
            }
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        } else if (cmdP.equals("Push")) {
            return new String[]{
                    Manifest.permission.POST_NOTIFICATIONS,
            };
        } else if (cmdP.equals("REQUEST_INSTALL_PACKAGES")) {
            return new String[]{
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
            };
        }
        return new String[]{
                cmdP
        };
    }

    /**
     * Success needs request code 0, at least one result and no PERMISSION_DENIED entry. An empty
     * result array, which Android delivers when the request is interrupted, falls to the failure
     * branches.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            isRegisterPushMode = false;
            customerCallBack(permissions, "COMPLETED"); // 成功
        } else if (cur_Permission.equals("location")) {
            // A refused location request opens the app's settings page and sends no callback.
            startAppSettings();
        } else if (cur_Permission.equals("Push")) {
            // The notification manager has the final say, so a refused request while notifications
            // are already enabled still reports COMPLETED.
            if (areNotificationsEnabled() == true) {
                customerCallBack(new String[]{"Push"}, "COMPLETED"); // 成功
            } else {
                if (Build.VERSION.SDK_INT >= 33) { // 高于系统 android 13
                    // A registerPush request reports FAILED once and clears its state without a
                    // dialog.
                    if (isRegisterPushMode == true) { // 注册权限 失败
                        isRegisterPushMode = false;
                        cur_Permission = "";
                        customerCallBack(new String[]{"Push"}, "FAILED"); // 失败
                    } else {
                        // Keeps repeated push denials from stacking dialogs. The flag is cleared
                        // only by Quit, Cancel, or Settings on the push path.
                        if (isAlertShowing) {
                            // 弹窗已显示，不再重复弹出
                        } else {
                            isAlertShowing = true;
                            showMissingPermissionDialog(permissions);
                        }
                    }
                } else {
                    // Below API 33 a push denial only clears cur_Permission and sends no callback.
                    cur_Permission = "";
                }
            }
        } else {
            // All other permissions show the dialog without checking isAlertShowing.
            showMissingPermissionDialog(permissions);
        }
    }

    private static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Name of the request in progress as the script sent it, such as "location" or "Push". Read by
     * onRequestPermissionsResult and by the dialog's Settings button.
     */
    public static String cur_Permission = "";
    private static boolean isAlertShowing = false;
    /**
     * True only from registerPush on API 33 and later until a full grant or the push failure path
     * clears it.
     */
    private static boolean isRegisterPushMode = false;

    /**
     * Not cancelable, so the user must press a button. Settings opens the page that fits
     * cur_Permission and sends no callback from here.
     */
    private static void showMissingPermissionDialog(final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.Help);

        if (isForce) {
            builder.setMessage(R.string.permission_dialog_content);
        } else {
            builder.setMessage(R.string.permission_dialog_content_1);
        }

        if (isForce) {
            builder.setNegativeButton(R.string.Quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isAlertShowing = false;
                    Cocos2dxHelper.getActivity().finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isAlertShowing = false;
                    customerCallBack(permissions, "FAILED");
                }
            });
        }

        builder.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cur_Permission.equals("Push") && Build.VERSION.SDK_INT >= 33) { // 打开通知管理页面
                    isAlertShowing = false;
                    gotoNotificationSettings();
                } else if (cur_Permission.equals("REQUEST_INSTALL_PACKAGES")) {
                    // Opens the per-app screen for installing unknown apps, addressed by a
                    // "package:" URI. Request code 274 identifies this screen when its result
                    // returns to the activity.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse("package:" + Cocos2dxActivity.getContext().getPackageName()));
                    startActivityForResultSafely(AppActivity.getInstance(), intent, 274);
                } else {
                    startAppSettings();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // SafeDK 包装：记录调用并检测广告点击后再启动
    private static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is logged but never started.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Opens the system details page for this app; the data URI is "package:" followed by the
     * running package name.
     */
    private static void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + Cocos2dxActivity.getContext().getPackageName()));
        startActivitySafely(Cocos2dxActivity.getContext(), intent);
    }

    /**
     * Uses the values of Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE
     * as plain strings, so the page opens on this app's notification switches.
     */
    private static void gotoNotificationSettings() {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", Cocos2dxActivity.getContext().getPackageName());
        startActivitySafely(Cocos2dxActivity.getContext(), intent);
    }

    // SafeDK 包装：记录调用并检测广告点击后再启动
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // As in startActivityForResultSafely, a null intent is logged and dropped.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        context.startActivity(intent);
    }


    private static void jumpPermissionPage() {
        // Every manufacturer listed in the switch does nothing; only a manufacturer outside the
        // list opens the app settings page.
        String brand = Build.MANUFACTURER.toLowerCase();// 手机品牌
        switch (brand) {
            case "samsung":
                break;
            case "huawei":
                break;
            case "meizu":
                break;
            case "xiaomi":
                break;
            case "sony":
                break;
            case "oppo":
                break;
            case "lg":
                break;
            case "letv":
                break;
            case "qiku":
            case "360":
                break;
            default:
                startAppSettings();
                break;
        }
    }


    /**
     * Builds {"permissions":[...],"status":...} and sends it to the bridge as
     * requestPermissionsCallBack. A null array becomes an empty list. For example,
     * (["android.permission.CAMERA"], "COMPLETED") gives
     * {"permissions":["android.permission.CAMERA"],"status":"COMPLETED"}. The array holds either
     * script names such as "Push" or Android strings, depending on the path.
     */
    private static void customerCallBack(String[] permissions, String status) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (null != permissions) {
                for (int i = 0; i < permissions.length; i++) {
                    jsonArray.put(permissions[i]);
                }
            }
            jsonObject.put("permissions", jsonArray);
            jsonObject.put("status", status);

            BridgeJS.getInstance(null).customerCallBack("requestPermissionsCallBack", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app-level notification switch, which exists on every version, unlike
     * POST_NOTIFICATIONS.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(Cocos2dxActivity.getContext()).areNotificationsEnabled();
    }

    /**
     * Turns the install-sources screen's result into a callback under "request_install_packages".
     * RESULT_OK counts as granted. Otherwise, from API 26, canRequestPackageInstalls decides, so
     * an allowed install still reports COMPLETED whatever the result code. Below 26 it reports
     * FAILED.
     */
    public static void installPermissionStatus(int resultCode) {
        String[] permissions = {"request_install_packages"};
        if (resultCode == Activity.RESULT_OK) {//true状态
            customerCallBack(permissions, "COMPLETED"); // 成功
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
            if (pm.canRequestPackageInstalls()) {
                customerCallBack(permissions, "COMPLETED"); // 成功
            } else {
                customerCallBack(permissions, "FAILED");
            }
        } else {
            customerCallBack(permissions, "FAILED");
        }
    }
}
