/*
 * Hosts the game. On creation it starts analytics, stores itself in a static field that the static
 * bridge entry points read, and sets up the login, share, avatar and KYC helpers. It then installs
 * a full-screen frame layout, on which the page bridges build their views, and opens the splash
 * screen. Activity and permission results come back here and are routed by request code to the
 * helper that started them.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.share.widget.ShareDialog;
import com.fenrevel.onedata.android.ODAutoInitializer;
import com.fenrevel.onedata.android.OneAnalyticsSDK;

import java.io.IOException;

import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedManager;
import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedParams;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The game activity (the launcher). It owns the layout that the native pages are added to and
 * passes Android's answers on to the helpers that asked, by request code.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and returned by both static getters; it is null until the first onCreate.
     */
    private static AppActivity appActivity = null;

    public BridgeJS bridgeJS;
    public FrameLayout mFrameLayout;

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    public static AppActivity getInstance() {
        return appActivity;
    }

    public static void initiateSamsungPay(String json) {
        new SamsungPay(getInstance()).initiatePayment(BridgeJS.convertToJSONObjectWithJSONString(json));
    }

    /** The game starts attribution with {appId, deviceId, appsflyerDevKey, canUse}. */
    public static void initAviaUnifiedEvent(String json) {
        // Missing keys become empty strings through optString, and canUse defaults to false.
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(json);
        AviaUnifiedParams params = new AviaUnifiedParams();
        params.appId = jsonObject.optString("appId");
        params.deviceId = jsonObject.optString("deviceId");
        params.appsflyerDevKey = jsonObject.optString("appsflyerDevKey");
        AviaUnifiedManager.initAviaUnifiedEvent(getInstance(), params, jsonObject.optBoolean("canUse", false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneAnalyticsSDK.sharedInstance().startWithConfig(ODAutoInitializer.configFromMetaData(this, ODAutoInitializer.readMetaData(this)));
        // Set before the helpers and bridges below run, so any of them calling getInstance during
        // setup gets this activity.
        appActivity = this;
        bridgeJS = BridgeJS.getInstance(this);
        FacebookHelper.getInstance(this).registFacebookLogin();
        FacebookHelper.getInstance(this).registFacebookShare(new ShareDialog(this));
        GoogleHelper.getInstance().initGoogleLogin(this);
        UserAvatarHelper.getInstance(this);
        AviaKYCVerificationHelper.getInstance(this);

        // Created after the helpers and passed to each bridge init below, so all bridges add their
        // views to the same content root.
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(20, 40, 90));
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AviaSurveyBridgeJS.init(this, mFrameLayout);
        AviaVipMemberBridgeJS.init(this, mFrameLayout);
        AviaGrowthBridgeJS.init(this, mFrameLayout);
        AviaWithdrawBridgeJS.init(this, mFrameLayout);
        AviaCustomerBridgeJS.init(this, mFrameLayout);

        // The splash screen opens on top only after the whole setup above has run.
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public void selectPhoto_Library(int reqCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // reqCode picks the branch in onActivityResult; only the codes listed in isPhotoRequest
        // reach the photo handling.
        startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks run in order, so 274 goes to PermissionsHelper (with the result code only)
        // before the Google sign-in code is compared.
        if (requestCode == 274) {
            PermissionsHelper.installPermissionStatus(resultCode);
        } else if (requestCode == GoogleHelper.getInstance().getRequestCode()) {
            GoogleHelper.getInstance().signInResult(data);
        } else if (isPhotoRequest(requestCode)) {
            // A cancelled or failed photo request stops here and reaches no helper.
            if (resultCode == RESULT_OK) {
                onPhotoResult(requestCode, data);
            }
        } else {
            // Every code not matched above goes to the Facebook callback manager.
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lists the eight avatar and KYC photo codes. A code added here without its own branch in
     * onPhotoResult falls into that method's final else.
     */
    private static boolean isPhotoRequest(int requestCode) {
        switch (requestCode) {
            case 1911: case 1365: case 2184: case 1638: case 819: case 273: case 1092: case 546:
                return true;
            default:
                return false;
        }
    }

    /** Camera, gallery and crop answers of the avatar (1911, 1365, 2184, 1638) and KYC (819, 273, 1092, 546) flows. */
    private void onPhotoResult(int requestCode, Intent data) {
        // Only IOException is caught, and it is just printed, so the result goes no further.
        try {
            if (requestCode == 1911) {
                UserAvatarHelper.imagePickerController_Camera();
            } else if (requestCode == 1365) {
                UserAvatarHelper.imagePickerController_CameraCut(data);
            } else if (requestCode == 2184) {
                UserAvatarHelper.imagePickerController_Library(this, data);
            } else if (requestCode == 1638) {
                UserAvatarHelper.imagePickerController_LibraryCut();
            } else if (requestCode == 819) {
                AviaKYCVerificationHelper.imagePickerController_Camera();
            } else if (requestCode == 273) {
                AviaKYCVerificationHelper.imagePickerController_CameraCut();
            } else if (requestCode == 1092) {
                AviaKYCVerificationHelper.imagePickerController_Library(this, data);
            } else {
                // Reached for 546, the one listed code that no branch above matches.
                AviaKYCVerificationHelper.imagePickerController_LibraryCut();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the base class, PermissionsHelper receives every request code without filtering.
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
