/*
 * Opens a payment URL in an external browser, then waits for the user to come back and reports one
 * result status for the channel. startActivity launches this screen, and onCreate fires the
 * ACTION_VIEW intent. onNewIntent stores any returning intent so that onResume can read its
 * "status" query parameter; a return without that parameter is reported as STATUS_NONE. sendResult
 * is the only exit: it runs at most once, tracks failure or cancel, hands the event from
 * resultEvent to pk.c_2.c().l and finishes. Subclasses change the tracked names and the event
 * through channel, channelName and resultEvent.
 */
package com.ralrano.rn.payment.paysdk;

import android.app.Activity;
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
import com.safedk.android.utils.Logger;

/**
 * Google Pay 支付页面
 * 使用外部浏览器打开 Google Pay 支付页面
 * 通过 App Links 回调中的 status 参数接收支付结果
 */
public class GooglePayActivity extends AppCompatActivity {
    private static final String TAG = "GooglePayActivity";
    private static final String EXTRA_PAY_URL = "payUrl";
    private static final String EXTRA_DEPOSIT_ID_PRODUCT = "depositIdProduct";

    /**
     * Status codes written into the result event by resultEvent; handleAppLinksCallback maps the
     * "status" query values to them.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCEL = 3;

    /**
     * Set by the first onPause, normally when the browser covers this screen, so the first
     * onResume right after onCreate sends no result.
     */
    private boolean hasBeenPaused = false;
    /**
     * Guards sendResult so that one result event is sent and the screen finished at most once,
     * even if onResume runs again before finish completes.
     */
    private boolean resultSent = false;
    // 埋点: 产品ID
    private String depositIdProduct;
    // 是否成功打开外部支付页面
    private boolean webViewOpened = false;
    // The channel as the tracks name it; CashAppActivity and KlarnaActivity set their own
    protected String channel = "GooglePay", channelName = "google pay";

    /**
     * 启动 Google Pay 支付页面
     *
     * @param context         上下文
     * @param payUrl          Google Pay 支付页面 URL
     * @param depositIdProduct 产品ID（用于埋点）
     */
    public static void startActivity(Context context, String payUrl, String depositIdProduct) {
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_PAY_URL, payUrl);
        intent.putExtra(EXTRA_DEPOSIT_ID_PRODUCT, depositIdProduct);
        startActivityFromContext(context, intent);
    }

    private void trackWebView(String eventType) {
        TrackHelper.INSTANCE.builder()
                .eventName("module_show")
                .eventSubType("dialog")
                .cardType("webview")
                .actionType(eventType)
                .oldEventName(
                        "close".equals(eventType)
                                ? "deposit_webview_close"
                                : "deposit_webview_open"
                )
                .put("page_type", channel.toLowerCase())
                .track();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 防止页面重建
        if (savedInstanceState != null) {
            // A recreated instance closes without sending any result event.
            finish();
            return;
        }

        depositIdProduct = getIntent().getStringExtra(EXTRA_DEPOSIT_ID_PRODUCT);
        String payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);

        // Both a null and an empty URL end in STATUS_FAILED at once, so the caller still receives
        // a result.
        if (payUrl != null && !payUrl.isEmpty()) {
            LogUtil.Companion.i(TAG, "打开外部浏览器");
            // 使用外部浏览器打开
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                startActivityFromActivity(this, browserIntent);
                // Set only after startActivity returned without throwing, so onDestroy tracks
                // "close" only when the browser was actually opened.
                webViewOpened = true;
                trackWebView("open");
                // 不设置 resultSent，等待 appLinks 回调
            } catch (Exception e) {
                // A failure to start the browser, such as no app handling the URI, is reported as
                // STATUS_FAILED.
                LogUtil.Companion.e(TAG, "打开浏览器失败: " + e.getMessage());
                sendResult(STATUS_FAILED);
            }
        } else {
            LogUtil.Companion.e(TAG, "payUrl 为空，无法启动支付");
            sendResult(STATUS_FAILED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 埋点: WebView 关闭
        if (webViewOpened) {
            trackWebView("close");
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // onResume runs after this method and inspects getIntent. The launch intent carries only
        // extras and no data, so without setIntent a returning callback would be treated as a
        // manual return.
        super.onNewIntent(intent);
        // 更新 Intent，以便 onResume 可以获取到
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
        // 检查是否是用户手动返回（没有收到 appLinks 回调）
        if (hasBeenPaused && !resultSent) {
            // 检查 Intent 中是否有数据（自定义 scheme 或 appLinks 回调）
            android.content.Intent intent = getIntent();
            android.net.Uri data = intent != null ? intent.getData() : null;
            // Only an intent with data and a non-null "status" parameter counts. A URI ending in
            // "?status=success" gives STATUS_SUCCESS; a URI without "status" is handled like a
            // manual return.
            boolean hasPendingCallback = data != null && data.getQueryParameter("status") != null;
            if (hasPendingCallback) {
                // 处理未处理的回调
                handleAppLinksCallback(intent);
            } else {
                // 用户手动返回，返回无结果状态
                LogUtil.Companion.i(TAG, "用户手动返回，未收到 App Links 回调");
                sendResult(STATUS_NONE);
            }
        }
    }

    /**
     * 处理 appLinks 回调
     * query: status=success|cancel|fail
     */
    private void handleAppLinksCallback(android.content.Intent intent) {
        android.net.Uri data = intent.getData();
        if (data == null || resultSent) return;

        // An unknown value such as "status=pending" falls to the default and yields STATUS_NONE.
        int status = STATUS_NONE;
        String statusParam = data.getQueryParameter("status");

        if (statusParam != null) {
            switch (statusParam) {
                case "success":
                    status = STATUS_SUCCESS;
                    break;
                case "cancel":
                    status = STATUS_CANCEL;
                    break;
                case "fail":
                    status = STATUS_FAILED;
                    break;
                default:
                    status = STATUS_NONE;
                    break;
            }
        }

        LogUtil.Companion.i(TAG, "收到 App Links 回调, status: " + status);
        sendResult(status);
    }

    /**
     * 发送支付结果
     */
    private void sendResult(int status) {
        if (resultSent) return;
        resultSent = true;

        // 埋点: 支付失败/取消回调
        if (status == STATUS_FAILED || status == STATUS_CANCEL) {
            // Only STATUS_FAILED and STATUS_CANCEL are tracked. With channelName "google pay",
            // status 3 gives the payment_msg "google pay cancel" and status 2 gives "google pay
            // failed".
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("pay_result")
                    .actionType("response")
                    .status("fail")
                    .oldEventName("deposit_channel_fail_callback")
                    .put("payment_channel", channel)
                    .put("payment_gateway", "Checkout")
                    .put("goods_id", depositIdProduct)
                    .put("payment_msg", channelName + (status == STATUS_CANCEL ? " cancel" : " failed"))
                    .track();
        }

        LogUtil.Companion.i(TAG, "发送支付结果: " + status);
        pk.c_2.c().l(resultEvent(status));
        // Finishing here ends the flow; onDestroy then tracks "close" if the browser had been
        // opened.
        finish();
    }

    // This channel's result event carrying status
    protected PaySDKResultEvent resultEvent(int status) {
        // Subclasses override this to build their own event. This version tags the event with
        // GOOGLE_PAY and CHECKOUT and stores the status code in it.
        PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.GOOGLE_PAY, AviaPaymentGateway.CHECKOUT);
        event.setGooglePayStatus(status);
        return event;
    }

    // 记录调用后通过 Activity 启动页面，intent 为空时忽略
    public static void startActivityFromActivity(Activity activity, Intent intent) {
        // Logs a fixed marker before each launch; a null intent is dropped silently instead of
        // being passed on.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // 记录调用后通过 Context 启动页面，intent 为空时忽略
    public static void startActivityFromContext(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
