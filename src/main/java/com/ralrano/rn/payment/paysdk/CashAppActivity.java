package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;

/**
 * Cash App 支付页面: opens payUrl in the external browser (every webviewType takes that path) and reports the
 * status of the App Links return, as GooglePayActivity does.
 */
public class CashAppActivity extends AppCompatActivity {
    private static final String TAG = "CashAppActivity";
    private static final String EXTRA_PAY_URL = "payUrl";
    private static final String EXTRA_WEBVIEW_TYPE = "webviewType";

    private boolean hasBeenPaused = false;
    private boolean resultSent = false;
    private boolean webViewOpened = false;

    public static void startActivity(Context context, String payUrl, int webviewType) {
        Intent intent = new Intent(context, CashAppActivity.class);
        intent.putExtra(EXTRA_PAY_URL, payUrl);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, webviewType);
        GooglePayActivity.startActivityFromContext(context, intent);
    }

    private void trackWebView(String eventType) {
        TrackHelper.INSTANCE.builder()
                .eventName("module_show")
                .eventSubType("dialog")
                .cardType("webview")
                .actionType(eventType)
                .oldEventName("close".equals(eventType) ? "deposit_webview_close" : "deposit_webview_open")
                .put("page_type", "cashapp")
                .track();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
            return;
        }
        String payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);
        if (payUrl != null && !payUrl.isEmpty()) {
            try {
                GooglePayActivity.startActivityFromActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                webViewOpened = true;
                trackWebView("open");
            } catch (Exception e) {
                LogUtil.Companion.e(TAG, "打开浏览器失败: " + e.getMessage());
                sendResult(GooglePayActivity.STATUS_FAILED);
            }
        } else {
            sendResult(GooglePayActivity.STATUS_FAILED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewOpened) {
            trackWebView("close");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasBeenPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasBeenPaused && !resultSent) {
            Uri data = getIntent() != null ? getIntent().getData() : null;
            String status = data != null ? data.getQueryParameter("status") : null;
            if ("success".equals(status)) {
                sendResult(GooglePayActivity.STATUS_SUCCESS);
            } else if ("cancel".equals(status)) {
                sendResult(GooglePayActivity.STATUS_CANCEL);
            } else if ("fail".equals(status)) {
                sendResult(GooglePayActivity.STATUS_FAILED);
            } else {
                sendResult(GooglePayActivity.STATUS_NONE);
            }
        }
    }

    private void sendResult(int status) {
        if (resultSent) return;
        resultSent = true;
        if (status == GooglePayActivity.STATUS_FAILED || status == GooglePayActivity.STATUS_CANCEL) {
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("pay_result")
                    .actionType("response")
                    .status("fail")
                    .oldEventName("deposit_channel_fail_callback")
                    .put("payment_channel", "CashApp")
                    .put("payment_gateway", "Checkout")
                    .put("payment_msg", status == GooglePayActivity.STATUS_CANCEL ? "cash app cancel" : "cash app failed")
                    .track();
        }
        PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.CASH_APP, AviaPaymentGateway.CHECKOUT);
        event.setCashAppStatus(status);
        pk.c_2.c().l(event);
        finish();
    }
}
