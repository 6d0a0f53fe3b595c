/*
 * Runs a Braintree 3-D Secure check for a card payment and reports the result to the game through
 * BridgeJS.customerCallBack("postNonceToServer", ...). startCurActivity passes a client token, an
 * amount, and either an existing payment method nonce or card details as JSON. requestPayment uses
 * the nonce directly or first tokenizes the card, and handlePaymentMethodNonceCreated then submits
 * a ThreeDSecureRequest. That result is either complete at once or is passed to
 * threeDSecureLauncher, whose callback feeds its outcome back through threeDSecureClient. A
 * completed result goes to onThreeDSecureSuccess, which collects device data and builds the
 * payload; failures go to handleError, which posts an error payload with openType "3ds".
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.card.Card;
import com.braintreepayments.api.threedsecure.ThreeDSecureInfo;
import com.braintreepayments.api.threedsecure.ThreeDSecureNonce;
import com.braintreepayments.api.threedsecure.ThreeDSecureRequest;
import com.braintreepayments.api.threedsecure.d_2;
import com.braintreepayments.api.threedsecure.e_2;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import w5.f_2;

public class BTThreeDSPaymentActivity extends AppCompatActivity {

    private String TAG = "BTThreeDSPaymentActivity";
    private String clientToken;
    private String amount;
    private String paymentMethodNonce;
    private com.braintreepayments.api.threedsecure.b_2 threeDSecureClient;
    private com.braintreepayments.api.threedsecure.c_2 threeDSecureLauncher;
    private  com.braintreepayments.api.card.b_2 cardClient;
    private w5.b_2 dataCollector;
    private ProgressDialog loading;


    /**
     * cardInfo is added only when non-null; with no nonce either, requestPayment then reads the
     * missing extra as an error.
     */
    public static void startCurActivity(Activity curActivity, String clientToken, String amount, JSONObject addCardInfo, String paymentMethodNonce) {
        Intent intent = new Intent(curActivity, BTThreeDSPaymentActivity.class);
        intent.putExtra("clientToken", clientToken);
        intent.putExtra("amount", amount);
        intent.putExtra("paymentMethodNonce", paymentMethodNonce);
        if(addCardInfo != null){
            intent.putExtra("cardInfo", addCardInfo.toString());
        }
        // Starts the activity through the helper below, which does nothing if the intent is null.
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(curActivity,intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clientToken = getIntent().getStringExtra("clientToken");
        amount = getIntent().getStringExtra("amount");
        paymentMethodNonce = getIntent().getStringExtra("paymentMethodNonce");

        // The launcher is created before the token check; its callback reads threeDSecureClient
        // only when it fires, by which time that field has been assigned further down.
        threeDSecureLauncher =  new com.braintreepayments.api.threedsecure.c_2(
                this,
                threeDSecurePaymentAuthRequest -> {
                    threeDSecureClient.o(threeDSecurePaymentAuthRequest,tokenizeResult -> {
                        // The callback branches on the result type: e_2.c_2 closes the loading
                        // dialog and continues to onThreeDSecureSuccess, e_2.b_2 is logged and
                        // posts the default error, and e_2.a_2 posts "User Cancelled".
                        if (tokenizeResult instanceof e_2.c_2) {
                            e_2.c_2 result = (e_2.c_2) tokenizeResult;
                            safelyCloseLoadingView();
                            onThreeDSecureSuccess(result.a());
                        } else if (tokenizeResult instanceof e_2.b_2) {
                            e_2.b_2 failure = (e_2.b_2) tokenizeResult;
                            Log.e(TAG, "3DS tokenize failed: "+failure.a());
                            handleError();
                        } else if(tokenizeResult instanceof e_2.a_2){
                            handleError("User Cancelled");
                        }
                    });
                });

        // A missing or empty token closes the activity without posting anything to the game.
        if (clientToken == null || clientToken.isEmpty()) {
            finish();
            return;
        }


        threeDSecureClient = new com.braintreepayments.api.threedsecure.b_2(this, clientToken);
        cardClient = new com.braintreepayments.api.card.b_2(this, clientToken);
        dataCollector = new w5.b_2(this, clientToken);

        try {
            requestPayment();
        } catch (JSONException e) {
            e.printStackTrace();
            handleError();
        }
    }


    public void onThreeDSecureSuccess(ThreeDSecureNonce threeDSecureNonce){

        //生成设备指纹信息
        w5.e_2 request = new w5.e_2(true);
        dataCollector.b(this, request, result -> {
            String deviceData;
            // A failure or any other result leaves deviceData null, and the payload then omits
            // "deviceData".
            if (result instanceof  f_2.b_2) {
                deviceData = ((f_2.b_2) result).a();
            } else {
                if(result instanceof f_2.a_2){
                    f_2.a_2 error = (f_2.a_2) result;
                    Log.e(TAG, "collectDeviceData failed: "+error.a());
                }
                deviceData = null;
            }


            String nonce = threeDSecureNonce.p();
            String lastTwo = threeDSecureNonce.l();
            String expirationMonth = threeDSecureNonce.j();
            String expirationYear = threeDSecureNonce.k();
            String bin = threeDSecureNonce.e();
            ThreeDSecureInfo threeDSecureInfo = threeDSecureNonce.t();
            // Without 3-D Secure info no payload can be built, so the default error is posted
            // instead.
            if (threeDSecureInfo == null) {
                handleError();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            JSONObject infoObject = new JSONObject();
            try {

                infoObject.put("cavv",threeDSecureInfo.g());
                infoObject.put("dsTransactionId",threeDSecureInfo.i());
                infoObject.put("eciFlag",threeDSecureInfo.j());
                infoObject.put("threeDSecureCode",threeDSecureInfo.k());
                infoObject.put("liabilityShifted",threeDSecureInfo.o());
                infoObject.put("liabilityShiftPossible",threeDSecureInfo.l());
                infoObject.put("threeDSecureStatus",threeDSecureInfo.u());
                infoObject.put("threeDSecureVersion",threeDSecureInfo.y());
                infoObject.put("wasVerified",threeDSecureInfo.A());
                infoObject.put("xid",threeDSecureInfo.B());
                infoObject.put("acsTransactionId",threeDSecureInfo.c());
                infoObject.put("threeDSecureAuthenticationId",threeDSecureInfo.v());
                infoObject.put("threeDSecureServerTransactionId",threeDSecureInfo.w());
                infoObject.put("paresStatus",threeDSecureInfo.t());
                infoObject.put("authenticationTransactionStatus",threeDSecureInfo.e());
                infoObject.put("authenticationTransactionStatusReason",threeDSecureInfo.f());
                infoObject.put("lookupTransactionStatus",threeDSecureInfo.p());
                infoObject.put("lookupTransactionStatusReason",threeDSecureInfo.r());
                infoObject.put("bin",bin);
                infoObject.put("lastFourDigits",lastTwo);
                infoObject.put("expirationMonth",expirationMonth);
                infoObject.put("expirationYear",expirationYear);

                jsonObject.put("threeDSecureInfo", infoObject);
                // The nonce is sent only when both liabilityShifted and liabilityShiftPossible are
                // true; otherwise the game gets the error text with openType "3ds", along with the
                // same threeDSecureInfo block.
                if(threeDSecureInfo.o() && threeDSecureInfo.l()){
                    jsonObject.put("nonce",nonce);
                    if (deviceData != null) {
                        // The collected device data string is parsed into a JSON object before it
                        // is embedded.
                        JSONObject deviceDataObject = BridgeJS.convertToJSONObjectWithJSONString(deviceData);
                        jsonObject.put("deviceData", deviceDataObject);
                    }
                } else {
                    jsonObject.put("error","Please try again later or choose another card.");
                    jsonObject.put("openType", "3ds");
                }

                // Uses the same callback name as handleError, so the game gets success and error
                // payloads through one entry point.
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", jsonObject);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });



    }

    public void requestPayment() throws JSONException {
        String cardInfoString = getIntent().getStringExtra("cardInfo");
        // An existing nonce takes priority over card details, and an empty nonce counts as absent.
        // With no nonce, ""+cardInfoString turns a missing extra into "null", which posts the
        // default error.
        if (paymentMethodNonce != null && !paymentMethodNonce.equalsIgnoreCase("")) {
            handlePaymentMethodNonceCreated(paymentMethodNonce);
        } else if ("null".equalsIgnoreCase(""+cardInfoString)) {
            handleError(null);
        } else {
            // Only the keys present are copied onto the card, and String.valueOf turns numbers
            // into text, so an expirationMonth of 7 becomes "7".
            JSONObject cardInfoObject = new JSONObject(cardInfoString);
            Card card = new Card();
            if (cardInfoObject.has("number")) {
                card.u(String.valueOf(cardInfoObject.get("number")));
            }
            if (cardInfoObject.has("expirationMonth")) {
                card.r(String.valueOf(cardInfoObject.get("expirationMonth")));
            }
            if (cardInfoObject.has("expirationYear")) {
                card.t(String.valueOf(cardInfoObject.get("expirationYear")));
            }
            if (cardInfoObject.has("cvv")) {
                card.p(String.valueOf(cardInfoObject.get("cvv")));
            }
            if (cardInfoObject.has("postalCode")) {
                card.v(String.valueOf(cardInfoObject.get("postalCode")));
            }

            // A c_2.b_2 result passes its nonce on to the 3-D Secure request, and a c_2.a_2 result
            // posts the default error.
            cardClient.g(card, nonceResult -> {
                if(nonceResult instanceof com.braintreepayments.api.card.c_2.b_2){
                    com.braintreepayments.api.card.c_2.b_2 result = (com.braintreepayments.api.card.c_2.b_2) nonceResult;
                    handlePaymentMethodNonceCreated(result.a().p());
                } else if (nonceResult instanceof com.braintreepayments.api.card.c_2.a_2){
                    handleError();
                }
            });
        }
    }

    public void handlePaymentMethodNonceCreated(String nonce) {
        // The dialog is posted to the UI thread, is created only while the activity is alive, and
        // cannot be cancelled by the user.
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()){
                loading = ProgressDialog.show(BTThreeDSPaymentActivity.this, "Loading…",  "Loading…", true, false);
            }
        });

        ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.l(amount);
        request.o(nonce);

        // A d_2.c_2 result needs the launcher, a d_2.b_2 result is already complete and skips it,
        // and a d_2.a_2 result is logged and posts the default error.
        threeDSecureClient.i(this,request,threeDSecureResult -> {

            if (threeDSecureResult instanceof d_2.c_2) {
                d_2.c_2 launchRequired = (d_2.c_2) threeDSecureResult;
                // The launcher is not used once the activity is finishing, and an
                // IllegalStateException from launching also ends in the default error.
                if (isFinishing() || isDestroyed()) {
                    Log.w(TAG, "Activity already finishing, skip 3DS launch");
                    handleError();
                    return;
                }
                try {
                    threeDSecureLauncher.c(launchRequired);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Failed to launch 3DS: " + e.getMessage());
                    handleError();
                }
            } else if (threeDSecureResult instanceof d_2.b_2) {
                d_2.b_2 result = (d_2.b_2) threeDSecureResult;
                safelyCloseLoadingView();
                onThreeDSecureSuccess(result.a());
            } else if (threeDSecureResult instanceof d_2.a_2) {
                d_2.a_2 failure = (d_2.a_2) threeDSecureResult;
                Log.e(TAG, "Create 3DS PaymentAuthRequest failed: " + failure.a());
                handleError();
            }
        });
    }

    public void handleError() {
        handleError(null);
    }

    /**
     * A null or empty message falls back to the default text, and the error is always posted
     * before the activity finishes.
     */
    public void handleError(String error) {
        safelyCloseLoadingView();
        if (error == null || error.isEmpty()) {
            error = "Please try again later or choose another card.";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", error);
            jsonObject.put("openType", "3ds");
            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }


    /**
     * Posted to the UI thread because callers may run on callback threads; loading is cleared even
     * when the dialog could not be dismissed.
     */
    private void safelyCloseLoadingView() {
        BTThreeDSPaymentActivity.this.runOnUiThread(() -> {
            if (loading != null && loading.isShowing() && !isFinishing() && !isDestroyed()) {
                loading.dismiss();
            }
            loading = null;
        });
    }

    /**
     * Logs the call, returns silently on a null intent, and otherwise passes the intent to
     * BrandSafetyUtils.detectAdClick before starting it.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
        {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent,"org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch event goes to DetectTouchUtils before normal dispatch, and the return value
        // of the normal dispatch is kept.
        DetectTouchUtils.activityOnTouch(this,"org.coco2dx",me);
        return super.dispatchTouchEvent(me);
    }


}
