/*
 * Same page flow as GooglePayActivity, re-labelled for Klarna. The initializer swaps the inherited
 * channel and channelName values. The resultEvent override reports outcomes as KLARNA events
 * through the CHECKOUT gateway.
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;

/**
 * Klarna 支付页面: GooglePayActivity's browser flow (every webviewType takes it) under the Klarna channel and status.
 */
public class KlarnaActivity extends GooglePayActivity {
    {
        channel = "Klarna";
        channelName = "klarna";
    }

    /**
     * Packs payUrl and webviewType as intent extras, then starts the page through the inherited
     * startActivityFromContext.
     */
    public static void startActivity(Context context, String payUrl, int webviewType) {
        Intent intent = new Intent(context, KlarnaActivity.class);
        intent.putExtra("payUrl", payUrl);
        intent.putExtra("webviewType", webviewType);
        startActivityFromContext(context, intent);
    }

    /**
     * The status is written only to klarnaStatus, leaving the Google Pay and Cash App statuses at
     * 0.
     */
    @Override
    protected PaySDKResultEvent resultEvent(int status) {
        PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.KLARNA, AviaPaymentGateway.CHECKOUT);
        event.setKlarnaStatus(status);
        return event;
    }
}
