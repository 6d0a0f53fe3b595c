/*
 * Reports every payment attempt as unavailable. initiatePayment logs an error, then sends
 * postNonceToServer with an "error" field and nativePaymentEventTrack with the Fail step, the
 * AviaConst gateway and channel values, and the same message.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.json.JSONObject;

public class SamsungPay  {
    private static final String TAG = "SamsungPay";
    private  final AppActivity appActivity;

    public SamsungPay(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public void initiatePayment(JSONObject jsonParams) {
        Log.e(TAG, "Samsung Pay is no longer supported in Braintree v5");
        try {
            JSONObject object = new JSONObject();
            object.put("error", "SamsungPay not available");
            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", object);
            BridgeJS.getInstance(null).customerCallBack("nativePaymentEventTrack", new JSONObject().
                    put(AviaConst.PaymentEventKey.Step.getValue(),AviaConst.PaymentStep.Fail.getValue()).
                    put(AviaConst.PaymentEventKey.Gateway.getValue(), AviaConst.PaymentEventGatwayValue.BrainTree.getValue()).
                    put(AviaConst.PaymentEventKey.Channel.getValue(),AviaConst.PaymentEventChannel.Samsung.getValue()).
                    put(AviaConst.PaymentEventKey.Message.getValue(),"SamsungPay not available"));

        } catch (Throwable e) {
            // Any exception from building the JSON or from the bridge is only printed, so the
            // caller never sees a failure.
            e.printStackTrace();
        }
    }
}
