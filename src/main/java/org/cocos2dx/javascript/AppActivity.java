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

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity (the launcher). It owns the layout that the native pages are added to and
 * passes Android's answers on to the helpers that asked, by request code.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity appActivity = null;

    public BridgeJS bridgeJS;
    public FrameLayout mFrameLayout;

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    public static AppActivity getInstance() {
        return appActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneAnalyticsSDK.sharedInstance().startWithConfig(ODAutoInitializer.configFromMetaData(this, ODAutoInitializer.readMetaData(this)));
        appActivity = this;
        bridgeJS = BridgeJS.getInstance(this);
        FacebookHelper.getInstance(this).registFacebookLogin();
        FacebookHelper.getInstance(this).registFacebookShare(new ShareDialog(this));
        GoogleHelper.getInstance().initGoogleLogin(this);

        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(20, 40, 90));
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AviaSurveyBridgeJS.init(this, mFrameLayout);
        AviaVipMemberBridgeJS.init(this, mFrameLayout);

        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public void selectPhoto_Library(int reqCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 274) {
            PermissionsHelper.installPermissionStatus(resultCode);
        } else if (requestCode == GoogleHelper.getInstance().getRequestCode()) {
            GoogleHelper.getInstance().signInResult(data);
        } else {
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
