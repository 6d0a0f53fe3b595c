/*
 * Runs one Venmo payment in its own activity and reports each step to the JavaScript side through
 * BridgeJS callbacks. onCreate reads the client token and builds the Venmo client, launcher and
 * device-data collector. It then calls tokenizeVenmoAccount, which requests a payment auth
 * request, opens the Venmo app and keeps the launch request in pendingRequest. When the user comes
 * back, onNewIntent or onResume hands the intent to handleReturnToApp, which matches it against
 * pendingRequest and either goes on to completeVenmoFlow or reports an error. Successful flows end
 * in sendComplete and failed ones in sendError, and both finish the activity.
 */
package org.cocos2dx.javascript;

import venmo.VenmoClient;
import venmo.VenmoFlowResult;
import venmo.VenmoLaunchRequest;
import venmo.VenmoLaunchResult;
import venmo.VenmoLauncher;
import venmo.VenmoPaymentMethodUsage;
import venmo.VenmoTokenizeResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoRequest;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

import datacollector.DataCollector;
import datacollector.DataCollectorRequest;
import datacollector.DataCollectorResult;

public class VenmoActivity extends AppCompatActivity {

    private static final String MERCHANT_ID = "3402835862772253106";

    /**
     * Set in onCreate only once a non-empty client token is present, together with the two fields
     * below; the later methods use all three without null checks.
     */
    private VenmoClient venmoClient;
    private VenmoLauncher venmoLauncher;
    private DataCollector dataCollector;

    private String TAG = VenmoActivity.class.getSimpleName();

    // When we launch Venmo, we store the pending request
    private VenmoLaunchRequest.Success pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Client token passed in by startVenmoActivity
        String clientToken = getIntent().getStringExtra("clientToken");

        // Without a token nothing can be built, so the activity closes at once and sends no
        // callback to JavaScript; startVenmoActivity is what puts this extra.
        if (TextUtils.isEmpty(clientToken)) {
            finish();
            return;
        }

        // Initialize VenmoLauncher
        venmoLauncher = new VenmoLauncher();

        // The return URI is https, then the configured host, then a fixed braintree/venmo path.
        // The last argument appends .pc.braintree.venmo to the package name, so com.foo becomes
        // com.foo.pc.braintree.venmo.
        String host = PaymentConfig.getPaymentHost(this);
        // Create VenmoClient
        venmoClient = new VenmoClient(
                this,
                clientToken,
                Uri.parse("https://" + host + "/pc/v1/flux/payment/braintree/venmo"),
                this.getPackageName() + ".pc.braintree.venmo"
        );

        // Initialize DataCollector
        dataCollector = new DataCollector(this, clientToken);
        // onResume runs after onCreate, but handleReturnToApp does nothing there while
        // pendingRequest is still null.
        tokenizeVenmoAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers the intent the app is reopened with; handleReturnToApp acts only when a launch
        // is pending.
        handleReturnToApp(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the activity's current intent on every resume, so a return that brings no new
        // intent is still examined.
        Intent intent = getIntent();
        handleReturnToApp(intent);
    }

    public void tokenizeVenmoAccount() {

        // When the Venmo package is absent, the flow never reaches Braintree. It posts a Fail
        // event with a message and a Jump event towards the store, opens the store listing, and
        // then reports failure and finishes.
        if (!isAppInstalled(VenmoActivity.this, "com.venmo")) {
            // Tracking errors are only printed, so the store redirect below still runs.
            try {
                BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                        .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Fail.getValue())
                        .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                        .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
                        .put(AviaConst.PaymentEventKey.Message.getValue(), "Venmo App not found")
                );

                BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                        .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Jump.getValue())
                        .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                        .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
                        .put(AviaConst.PaymentEventKey.Destination.getValue(), "GooglePlayStore")

                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Caught on its own so that sendError still runs if the store cannot be opened.
            try {
                venmoLauncher.showVenmoInGooglePlayStore(VenmoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendError(new RuntimeException("Venmo not installed"));
            return;
        }
        // Create a VenmoRequest
        VenmoRequest venmoRequest = new VenmoRequest(VenmoPaymentMethodUsage.MULTI_USE);

        venmoRequest.v(MERCHANT_ID);

        venmoRequest.w(true);

        // Tokenize the Venmo account
        venmoClient.createPaymentAuthRequest(this, venmoRequest, result -> {
            // Only the two known result types are handled; any other type is ignored and leaves
            // pendingRequest null.
            if (result instanceof VenmoTokenizeResult.Success) {
                VenmoTokenizeResult.Success successResult = (VenmoTokenizeResult.Success) result;

                // Launch Venmo app
                VenmoLaunchRequest launchResult = venmoLauncher.launch(VenmoActivity.this, successResult);

                // Only a successful launch stores pendingRequest, and that is what turns on the
                // return handling. A launch failure reports the error and finishes instead.
                if (launchResult instanceof VenmoLaunchRequest.Success) {
                    VenmoLaunchRequest.Success successLaunch = (VenmoLaunchRequest.Success) launchResult;
                    // Save the request for later
                    pendingRequest = successLaunch;
                } else if (launchResult instanceof VenmoLaunchRequest.Failure) {
                    VenmoLaunchRequest.Failure failureLaunch = (VenmoLaunchRequest.Failure) launchResult;
                    // Handle error
                    sendError(failureLaunch.getError());
                }
            } else if (result instanceof VenmoTokenizeResult.Failure) {
                VenmoTokenizeResult.Failure failureResult = (VenmoTokenizeResult.Failure) result;
                // Handle error
                sendError(failureResult.getError());
            }
        });

        // These Open and Jump events are posted right after the auth request is started, whatever
        // its callback later reports.
        try {
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Open.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
            );

            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Jump.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
                    .put(AviaConst.PaymentEventKey.Destination.getValue(), "VenmoApp")
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle returning from Venmo
    private void handleReturnToApp(Intent intent) {
        // Each branch below clears pendingRequest, so repeated onResume or onNewIntent calls
        // cannot handle the same return twice.
        if (pendingRequest != null) {
            // Handle result from launching Venmo
            VenmoLaunchResult result = venmoLauncher.handleReturnToApp(pendingRequest, intent);
            if (result instanceof VenmoLaunchResult.Success) {
                completeVenmoFlow((VenmoLaunchResult.Success) result);
                pendingRequest = null;
            } else if (result instanceof VenmoLaunchResult.Canceled) {
                // Both cancel and failure post Close before Fail, then finish through sendError.
                pendingRequest = null;
                sendCloseTrack();
                sendError(new RuntimeException("User returned without completing Venmo flow"));
            } else if (result instanceof VenmoLaunchResult.Failure) {
                VenmoLaunchResult.Failure failureLaunch = (VenmoLaunchResult.Failure) result;
                pendingRequest = null;
                sendCloseTrack();
                sendError(failureLaunch.getError());
            }
        }
    }

    // Complete the Venmo flow
    private void completeVenmoFlow(VenmoLaunchResult.Success launchSuccess) {
        // Exchanges the launch result for an account nonce. Device data is collected only on
        // success; a failed or cancelled flow posts Close, then Fail, and finishes.
        venmoClient.tokenize(launchSuccess, result -> {
            if (result instanceof VenmoFlowResult.Success) {
                VenmoFlowResult.Success successFlow = (VenmoFlowResult.Success) result;

                // Collect device data
                DataCollectorRequest request = new DataCollectorRequest(true);
                // The nonce is sent in both cases: a collector failure passes null, and
                // sendComplete then leaves out the deviceData key.
                dataCollector.collectDeviceData(this, request, dataCollectorResult -> {
                    if (dataCollectorResult instanceof DataCollectorResult.Success) {
                        DataCollectorResult.Success successCollector = (DataCollectorResult.Success) dataCollectorResult;
                        sendComplete(successFlow.getNonce(), successCollector.getDeviceData());

                    } else if (dataCollectorResult instanceof DataCollectorResult.Failure) {
                        DataCollectorResult.Failure failureCollector = (DataCollectorResult.Failure) dataCollectorResult;
                        // Complete without device data
                        sendComplete(successFlow.getNonce(), null);
                    }
                });
            } else if (result instanceof VenmoFlowResult.Failure) {
                VenmoFlowResult.Failure failureFlow = (VenmoFlowResult.Failure) result;
                // Handle error
                sendCloseTrack();
                sendError(failureFlow.getError());
            }else if (result instanceof VenmoFlowResult.Canceled) {
                sendCloseTrack();
                sendError(new RuntimeException("User cancelled Venmo payment"));
            }
        });
    }

    /**
     * 完成支付，将生成的token返回到js
     * @param nonce
     * @param deviceData
     */
    private void sendComplete(VenmoAccountNonce nonce, String deviceData){
        // Sends the nonce string, username and default flag to postNonceToServer, then posts a
        // Nonce event with the same nonce string. deviceData is parsed from its JSON string into
        // an object before it is added. If any of these steps throws, only the loading indicator
        // is hidden. Close is posted and the activity finished in both cases.
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("nonce", nonce.getString());

            requestParams.put("username", nonce.getUsername());
            requestParams.put("isDefault", nonce.isDefault());

            if(deviceData != null){
                requestParams.put("deviceData", BridgeJS.convertToJSONObjectWithJSONString(deviceData));
            }

            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", requestParams);

            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Nonce.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
                    .put(AviaConst.PaymentEventKey.Nonce.getValue(), nonce.getString())
            );


        } catch (Exception e) {
            try {
                BridgeJS.getInstance(null).customerCallBack("hiddenPayLoading", new JSONObject());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        sendCloseTrack();
        finish();
    }

    /**
     * 关闭轨迹跟踪
     */
    private void sendCloseTrack(){
        // Posts a Close step. Exceptions are only printed, so the caller still goes on to
        // sendError or finish.
        try {
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Close.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
            );
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void sendError(Exception error){
        // Hides the loading indicator and posts a Fail event with the error's message. When
        // getMessage returns null, org.json's put removes the Message key rather than storing
        // null. finish runs even if the bridge calls throw.
        try {
            BridgeJS.getInstance(null).customerCallBack("hiddenPayLoading", new JSONObject());

            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(), AviaConst.PaymentStep.Fail.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(), AviaConst.PaymentEventChannel.Venmo.getValue())
                    .put(AviaConst.PaymentEventKey.Message.getValue(), error.getMessage())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public static void startVenmoActivity(AppActivity cocos2dxActivity, String clientToken, String amount){
        // Puts clientToken, which onCreate requires to be non-empty, and amount into the extras
        // before starting the activity.
        Intent venmoActivityIntent = new Intent(cocos2dxActivity, VenmoActivity.class);

        venmoActivityIntent.putExtra("clientToken", clientToken);
        venmoActivityIntent.putExtra("amount", amount);

        safedkStartActivity(cocos2dxActivity, venmoActivityIntent);
    }

    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that cannot be found,
            // and that becomes false. Flag 0 asks for no extra metadata.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Starts an activity through SafeDK's ad click detection
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns before detection and start, so nothing is launched.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the touch detector first, then dispatched as usual; the
        // superclass result is returned unchanged.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }
}
