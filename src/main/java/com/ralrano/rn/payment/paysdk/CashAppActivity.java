/*
 * Runs GooglePayActivity's page unchanged except for what identifies the channel. The instance
 * initializer replaces the inherited channel and channelName values. The resultEvent override
 * reports the outcome as a CASH_APP event through the CHECKOUT gateway.
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;

/**
 * Cash App 支付页面: GooglePayActivity's browser flow (every webviewType takes it) under the Cash App channel and status.
 */
public class CashAppActivity extends GooglePayActivity {
    {
        channel = "CashApp";
        channelName = "cash app";
    }

    /**
     * Puts the payment URL and webview type into the intent extras, then starts the page through
     * the inherited startActivityFromContext.
     */
    public static void startActivity(Context context, String payUrl, int webviewType) {
        Intent intent = new Intent(context, CashAppActivity.class);
        intent.putExtra("payUrl", payUrl);
        intent.putExtra("webviewType", webviewType);
        startActivityFromContext(context, intent);
    }

    /**
     * The status goes only into cashAppStatus, so googlePayStatus and klarnaStatus stay 0 on this
     * event.
     */
    @Override
    protected PaySDKResultEvent resultEvent(int status) {
        PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.CASH_APP, AviaPaymentGateway.CHECKOUT);
        event.setCashAppStatus(status);
        return event;
    }
}
