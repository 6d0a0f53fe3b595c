/*
 * Connects Facebook SDK login, share and Messenger dialogs to the game activity and forwards
 * results to JavaScript through appActivity.bridgeJS.customerCallBack. getInstance must be called
 * first, because it creates the singleton and saves the activity that the static methods use.
 * registFacebookLogin and registFacebookShare then attach callbacks to the instance's
 * CallbackManager, and registFacebookShare must come before facebookShare because it sets the
 * static shareDialog. Login outcomes are sent as JSON objects tagged with type "loginByFacebook".
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Share type codes read by facebookShare; any other value matches no case, so nothing happens.
     */
    private static final int LINK = 1;
    private static final int IMAGE = 2;

    @SuppressLint("StaticFieldLeak")
    private static AppActivity appActivity;

    private static String TAG = "facebook";
    /**
     * Facebook delivers login and share dialog results to the registered callbacks through this
     * manager, which getCallbackManager exposes.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private static FacebookHelper mInstace;
    private static ShareDialog shareDialog;


    public static FacebookHelper getInstance(AppActivity activity) {
        // The activity is captured only on the first call; later calls return the existing
        // instance and ignore their argument.
        if (mInstace == null) {
            mInstace = new FacebookHelper();
            appActivity = activity;
        }
        return mInstace;
    }

    public static void facebookLogin(){
        // The login result arrives asynchronously through the callback set up in
        // registFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList(
                "public_profile"));
    }

    public static void signOut(){
        LoginManager.getInstance().logOut();
    }


    public static void facebookShare(int type, String path, String hashTag){
        // LINK treats path as a URL to share; IMAGE decodes path as a local image file. hashTag
        // must be non-null because isEmpty is called on it, and an empty string leaves the hashtag
        // null. When canShow is false, no dialog opens and nothing is reported to JavaScript.
        switch (type){
            case LINK:
                if(ShareDialog.canShow(ShareLinkContent.class)){
                    ShareHashtag hash = null;
                    if(!hashTag.isEmpty()){
                       hash = new ShareHashtag.Builder().setHashtag(hashTag).build();
                    }
                    ShareLinkContent content = new ShareLinkContent.Builder().
                        setContentUrl(Uri.parse(path)).
                        setShareHashtag(hash).
                        build();
                    shareDialog.show(content);
                }
                break;
            case IMAGE:
                if(ShareDialog.canShow(SharePhotoContent.class)){
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    ShareHashtag hashtag = null;
                    if(!hashTag.isEmpty()){
                        hashtag = new ShareHashtag.Builder().setHashtag(hashTag).build();
                    }

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .setShareHashtag(hashtag)
                            .build();
                    shareDialog.show(content);
                }
                break;
        }
    }

    public static void sendMessenger(String url) throws JSONException {
        ShareLinkContent content = new ShareLinkContent.Builder().
                setContentUrl(Uri.parse(url)).
                build();
        // When Messenger cannot show link content, "uninstallAppCallBack" is sent with appName
        // "Messenger" instead. A JSONException from put or from the callback propagates to the
        // caller.
        if(MessageDialog.canShow(ShareLinkContent.class)){
            MessageDialog.show(appActivity, content);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appName","Messenger");
            appActivity.bridgeJS.customerCallBack("uninstallAppCallBack",jsonObject);
        }
    }

    public CallbackManager getCallbackManager(){
        return callbackManager;
    }

    public void registFacebookLogin(){
        // onSuccess sends the access token and user id under "loginCallBack"; cancel and error
        // both send "cancelLoginCallBack" carrying only the type.
        LoginManager.getInstance().registerCallback(callbackManager
                ,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String token = loginResult.getAccessToken().getToken();
                        String uid = loginResult.getAccessToken().getUserId();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "loginByFacebook");
                            object.put("token", token);
                            object.put("uid", uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            appActivity.bridgeJS.customerCallBack("loginCallBack", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "loginByFacebook");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "loginByFacebook");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    }
                }
        );
    }
    public void registFacebookShare(ShareDialog dialog){
        // Stores the dialog statically for facebookShare. The share callbacks ignore every
        // outcome, so JavaScript receives no share result.
        shareDialog = dialog;
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {}
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException error) {}
        });
    }

}
