/*
 * Runs one PayPal payment for the game. startCurActivity passes the client token, amount, flow
 * type and currency as intent extras. onCreate builds the PayPal client, launcher and data
 * collector, then immediately requests payment authorization: a vault request when is_fast_pay is
 * set, otherwise a checkout request carrying amount and currency. After a successful launch,
 * pendingRequest holds the flow until onNewIntent or onResume calls handleReturnToApp. On success,
 * completePayPalFlow tokenizes, collects device data and posts the nonce to JS. Outcomes go to JS
 * as "nativePaymentEventTrack" step events and "postNonceToServer" results. sendError always
 * finishes the activity, and onDestroy resets the _skipPause flag that startCurActivity set.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalCheckoutRequest;
import com.braintreepayments.api.paypal.PayPalRequest;
import com.braintreepayments.api.paypal.PayPalVaultRequest;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

import datacollector.DataCollector;
import datacollector.DataCollectorRequest;
import datacollector.DataCollectorResult;

import paypal.PayPalClient;
import paypal.PayPalLauncher;
import paypal.PayPalAuthResult;
import paypal.PayPalLaunchResult;
import paypal.PayPalPaymentIntent;
import paypal.PayPalUserAction;
import paypal.TokenizeResult;
import paypal.VaultTokenizeResult;

public class PayPalActivity extends AppCompatActivity {
    private String TAG = "PayPalActivity";
    /**
     * Non-null only between a successful launch and its resolution. This makes handleReturnToApp a
     * no-op before launch and after the return has been handled once.
     */
    private PayPalLaunchResult.Started pendingRequest;
    private PayPalClient payPalClient;
    private PayPalLauncher payPalLauncher;
    private DataCollector dataCollector;
    /**
     * Overwritten from the intent in onCreate, where true is also the default when the extra is
     * missing.
     */
    private Boolean is_fast_pay = true;
    private String amount  = "";
    /**
     * Used when the intent has no currency or an empty one.
     */
    private static String kDefaultCurrencyCode = "USD";
    private String currencyCode = kDefaultCurrencyCode;

    /**
     * Two asynchronous steps run in sequence: tokenize the auth result, then collect device data.
     * Only when both succeed is the nonce posted and the activity finished here. Each failure path
     * sends the close event first and then sendError, which sends the fail event and finishes.
     */
    private void completePayPalFlow(PayPalAuthResult.Success result) {
        payPalClient.tokenize(result, tokenizeResult -> {
            if (tokenizeResult instanceof TokenizeResult.Success) {
                TokenizeResult.Success success = (TokenizeResult.Success) tokenizeResult;
                DataCollectorRequest request = new DataCollectorRequest(true);
                dataCollector.collectDeviceData(PayPalActivity.this, request, dataCollectorResult -> {
                    if (dataCollectorResult instanceof DataCollectorResult.Success){
                        // 保持前端事件流完整，发送关闭事件
                        DataCollectorResult.Success dcResult = (DataCollectorResult.Success)dataCollectorResult;
                        postNonceToServer(success.getNonce(),dcResult.getDeviceData());
                        sendCloseTrack();
                        // Finishing happens here because sendError, which otherwise finishes the
                        // activity, is not called on this path.
                        finish();
                    }else if (dataCollectorResult instanceof DataCollectorResult.Failure){
                        DataCollectorResult.Failure df = (DataCollectorResult.Failure)dataCollectorResult;
                        sendCloseTrack();
                        sendError(df.getError());
                    }
                });
            } else if (tokenizeResult instanceof TokenizeResult.Failure){
                TokenizeResult.Failure tf = (TokenizeResult.Failure)tokenizeResult;
                // 发送关闭事件
                sendCloseTrack();
                sendError(tf.getError());
            } else if (tokenizeResult instanceof TokenizeResult.Cancelled) {
                // Handle cancellation
                // 发送关闭事件
                sendCloseTrack();
                // A cancellation is turned into an error so JS gets the same "error" payload as
                // any other failure.
                sendError(new RuntimeException("User cancelled PayPal payment"));
            }
        });
    }
    /**
     * pendingRequest is cleared in each handled branch, so a second call from onResume after
     * onNewIntent finds nothing to do.
     */
    private void handleReturnToApp(Intent intent) {
        if(pendingRequest != null) {
            PayPalAuthResult result = this.payPalLauncher.handleReturnToApp(this.pendingRequest, intent);
            if(result instanceof PayPalAuthResult.Success) {
                completePayPalFlow((PayPalAuthResult.Success)result);
                // Cleared after completePayPalFlow starts; tokenizing runs asynchronously and does
                // not read pendingRequest.
                this.pendingRequest = null;
            }else if (result instanceof PayPalAuthResult.Incomplete) {
                this.pendingRequest = null;
                sendCloseTrack();
                sendError(new RuntimeException("User returned without completing PayPal flow"));
            }else if (result instanceof PayPalAuthResult.Failure) {
                PayPalAuthResult.Failure failure = (PayPalAuthResult.Failure) result;
                this.pendingRequest = null;
                //发送关闭事件
                sendCloseTrack();
                sendError(failure.getError());
            }
        }
    }
    /**
     * clientToken, amount and is_fast_pay are required; if any is missing, the exception is
     * printed and nothing is launched. currencyCode is optional and defaults to USD. _skipPause is
     * set before the activity starts and cleared again in onDestroy.
     */
    static public void startCurActivity(AppActivity activity, JSONObject data) {
        try {
            String clientToken = data.getString("clientToken");
            String amount = data.getString("amount");
            boolean is_fast_pay = data.getBoolean("is_fast_pay");
            String currencyCode = kDefaultCurrencyCode;
            if (data.has("currencyCode")) {
                currencyCode = data.getString("currencyCode");
            }
            Cocos2dxActivity._skipPause = true;
            Intent intent = new Intent(activity, PayPalActivity.class);
            intent.putExtra("clientToken", clientToken);
            intent.putExtra("amount", amount);
            intent.putExtra("is_fast_pay", is_fast_pay);
            intent.putExtra("currencyCode", currencyCode);
            safedk_Activity_startActivity(activity, intent);
        }catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * A vault request is built first and replaced by a checkout request when is_fast_pay is false.
     * Only the checkout request carries the amount, currency, default user action and SALE intent.
     */
    private void myTokenizePayPalAccountWithVaultMethod() {
        Boolean shouldOfferPayPalCredit = true;
        PayPalRequest request = new PayPalVaultRequest(shouldOfferPayPalCredit);
        Boolean hasUserLocationConsent = false;
        request.setHasUserLocationConsent(hasUserLocationConsent);
        
        if (!is_fast_pay) {
            PayPalCheckoutRequest checkoutRequest = new PayPalCheckoutRequest(amount, shouldOfferPayPalCredit);
            request = checkoutRequest;
            checkoutRequest.setCurrencyCode(currencyCode);
            checkoutRequest.setUserAction(PayPalUserAction.USER_ACTION_DEFAULT);
            checkoutRequest.setIntent(PayPalPaymentIntent.SALE);

        }
        payPalClient.createPaymentAuthRequest(this,request,vaultTokenizeResult -> {
            if (vaultTokenizeResult instanceof VaultTokenizeResult.Success) {
                VaultTokenizeResult.Success success = (VaultTokenizeResult.Success) vaultTokenizeResult;
                // On Started, the flow is stored in pendingRequest and an "open" step event goes
                // to JS. On a launch failure, sendError reports it and finishes the activity.
                PayPalLaunchResult result = payPalLauncher.launch(PayPalActivity.this, success);
                if(result instanceof PayPalLaunchResult.Started) {
                    pendingRequest = (PayPalLaunchResult.Started)result;
                    // native 发送事件 open
                    try {
                        JSONObject resp = new JSONObject().put(AviaConst.PaymentEventKey.Step.getValue(),AviaConst.PaymentStep.Open.getValue())
                                .put(AviaConst.PaymentEventKey.Gateway.getValue(),AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                                .put(AviaConst.PaymentEventKey.Channel.getValue(),AviaConst.PaymentEventChannel.PayPal.getValue());
                        BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(result instanceof PayPalLaunchResult.Failure){
                    PayPalLaunchResult.Failure failure = (PayPalLaunchResult.Failure) result;
                    sendError(failure.getError());
                }
            }else if (vaultTokenizeResult instanceof VaultTokenizeResult.Failure) {
                VaultTokenizeResult.Failure failure = (VaultTokenizeResult.Failure)vaultTokenizeResult;
                sendError(failure.getError());
            }
        });
    }
    /**
     支付结果回调
     **/
    private void postNonceToServer(PayPalAccountNonce paypalAccountNonce, String deviceData) {
        // Reads the amount from the launching intent, not from the field; onCreate set both from
        // the same extra.
        try {
            JSONObject resp = new JSONObject();
            resp.put("nonce", paypalAccountNonce.getString());
            resp.put("amount", this.getIntent().getStringExtra("amount"));
            resp.put("email",paypalAccountNonce.getEmail());
            resp.put("payerId", paypalAccountNonce.getPayerId());
            resp.put("deviceData", deviceData);
            // When the JS bridge has no activity, the result is stored in Cocos2dx local storage
            // under "nonceData" instead of being sent. The nonce step event below is attempted
            // either way.
            if (BridgeJS.appActivity != null){
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", resp);
            }else {
                Cocos2dxLocalStorage.init(this);
                Cocos2dxLocalStorage.setItem("nonceData", resp.toString());
            }
            // native 发送事件 nonce
            JSONObject respNonce = new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(),AviaConst.PaymentStep.Nonce.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(),AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(),AviaConst.PaymentEventChannel.PayPal.getValue())
                    .put(AviaConst.PaymentEventKey.Nonce.getValue(),paypalAccountNonce.getString());
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", respNonce);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the "close" step event; any exception is printed and ignored so the caller's flow goes
     * on.
     */
    private void sendCloseTrack() {
        try {
            JSONObject respError = new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(),AviaConst.PaymentStep.Close.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(),AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(),AviaConst.PaymentEventChannel.PayPal.getValue());
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", respError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The error message goes on the same "postNonceToServer" callback as a success, under "error",
     * followed by a "fail" step event. finish runs after the try block, so the activity closes
     * even if building or sending these messages throws.
     */
    private void sendError(Exception error) {
        Log.e(TAG, "paypal sendError: " + error.getMessage());
        try {
            JSONObject errorData = new JSONObject();
            errorData.put("error", error.getMessage());
            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", errorData);
            // native 发送事件 error
            JSONObject respError = new JSONObject()
                    .put(AviaConst.PaymentEventKey.Step.getValue(),AviaConst.PaymentStep.Fail.getValue())
                    .put(AviaConst.PaymentEventKey.Gateway.getValue(),AviaConst.PaymentEventGatwayValue.BrainTree.getValue())
                    .put(AviaConst.PaymentEventKey.Channel.getValue(),AviaConst.PaymentEventChannel.PayPal.getValue())
                    .put(AviaConst.PaymentEventKey.Message.getValue(),error.getMessage());
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", respError);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查 Intent 中是否包含 clientToken
        String checkClientToken = getIntent().getStringExtra("clientToken");
        // Without a client token the activity closes at once and sends no event to JS.
        if (checkClientToken == null) {
            // 如果没有 clientToken，关闭 Activity
            finish();
            return;
        }
        is_fast_pay = getIntent().getBooleanExtra("is_fast_pay", true);
        this.amount = getIntent().getStringExtra("amount");

        String passClientToken = getIntent().getStringExtra("clientToken");

        // 币种逻辑
        String requestedCurrency = getIntent().getStringExtra("currencyCode");

        // 如果前端传了非空的币种则使用
        if (requestedCurrency != null && !requestedCurrency.isEmpty()) {
            this.currencyCode = requestedCurrency;
        }

        String domain = PaymentConfig.getPaymentHost(this);
        payPalLauncher = new PayPalLauncher();
        payPalClient = new PayPalClient(
                this,passClientToken,
                Uri.parse("https://" + domain + "/pc/v1/flux/payment/braintree/paypal"),
                getPackageName() + ".pc.braintree.paypal");

        dataCollector = new DataCollector(this, passClientToken);
        // Payment authorization starts right away, so the flow begins as soon as the activity is
        // created.
        myTokenizePayPalAccountWithVaultMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag that startCurActivity set before launching this activity.
        Cocos2dxActivity._skipPause = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns often arrive as a new intent; onResume covers the other case using the launching
        // intent, because setIntent is never called.
        handleReturnToApp(intent);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Try to finish a PayPal tokenization upon return to app via fallback.
        handleReturnToApp(this.getIntent());
    }

    /**
     * Same logging, null check and BrandSafetyUtils hand-off as the wrapper in LocationHelper,
     * then starts the activity.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch event goes to DetectTouchUtils first; the result of normal dispatch is
        // returned unchanged.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", me);
        return super.dispatchTouchEvent(me);
    }
}
