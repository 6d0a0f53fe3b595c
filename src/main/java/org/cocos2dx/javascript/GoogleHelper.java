/*
 * Wraps Google Sign-In for the game activity. initGoogleLogin builds the sign-in client and saves
 * the activity; signIn launches the sign-in intent; signInResult turns the returned intent into a
 * "loginCallBack" or "cancelLoginCallBack" message through appActivity.bridgeJS. initGoogleLogin
 * must run before signIn, signInSilently or signOut, since each uses mGoogleSignInClient and
 * appActivity. signInSilently only records its outcome in a flag, and signOut reports
 * "signOutCallBack" whether or not the sign-out succeeded.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelper {

    private static String TAG = "googleHelper";

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Returned by getRequestCode so the caller can match the activity result started by signIn.
     */
    private int RC_SIGN_IN = 9001;
    private static GoogleHelper googleHelper;
    private static AppActivity appActivity;
    /**
     * Set asynchronously by signInSilently; reads before its task completes see the previous
     * value, which starts as false.
     */
    private boolean isSignInSilently = false;


    public static GoogleHelper getInstance(){
        if(googleHelper == null){
            googleHelper = new GoogleHelper();
        }
        return googleHelper;
    }
    public GoogleSignInClient getGoogleSignInClient(){
        return mGoogleSignInClient;
    }

    public int getRequestCode(){
        return RC_SIGN_IN;
    }

    public boolean getSignInSilently(){
        return isSignInSilently;
    }

    public void initGoogleLogin(AppActivity activity) {
        GoogleHelper.appActivity = activity;
        // requestIdToken makes the account carry the ID token that signInResult forwards as
        // "token", and requestId supplies the "uid".
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestId()
                    .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

    }

    public void signIn(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Goes through the static wrapper below, which reports the intent to BrandSafetyUtils
        // before launching it.
        startActivityForResult(appActivity, signInIntent, RC_SIGN_IN);
    }

    public void signInResult(Intent data){

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that and any
            // JSONException both lead to "cancelLoginCallBack" carrying only the type.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.w(TAG,"login result: "+account.toString());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "loginByGoogle");
            jsonObject.put("token", account.getIdToken());
            jsonObject.put("uid", account.getId());
            appActivity.bridgeJS.customerCallBack("loginCallBack", jsonObject);
        } catch (ApiException | JSONException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:error", e);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "loginByGoogle");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", jsonObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }                    e.printStackTrace();
        }
    }

    public void signInSilently(){
        // Success only sets isSignInSilently; nothing is sent to JavaScript, and a failure's
        // exception is fetched but not reported.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(appActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    isSignInSilently = true;
                } else {
                    isSignInSilently = false;
                    Exception e = task.getException();
                }
            }
        });
    }

    public void signOut(){
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(appActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        // The outcome is only logged; the message sent to JavaScript says "Success
                        // logout" in both cases.
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
                        try {
                            appActivity.bridgeJS.customerCallBack("signOutCallBack", new JSONObject().put("type", "Success logout"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Reports the intent to SafeDK brand-safety tracking before launching it
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns without reporting or launching anything.
        if (intent == null) {
            return;
        }
        // The intent is reported first, then launched with the given request code on the supplied
        // activity.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
