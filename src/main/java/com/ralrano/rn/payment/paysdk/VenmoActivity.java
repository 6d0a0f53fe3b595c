/*
 * Runs one Venmo payment attempt through the Braintree library and reports the outcome as a
 * PaySDKResultEvent. startVenmoActivity packs the extras into the intent. onCreate reads them,
 * builds the launcher, client and data collector, then calls tokenizeVenmoAccount. That method
 * either reports an error when the com.venmo package is absent or stores pendingRequest from the
 * launcher. When the activity comes back to the front, onNewIntent or onResume hands the intent to
 * handleReturnToApp, which resolves pendingRequest, and completeVenmoFlow finishes the tokenize
 * and gathers device data. Outcomes leave through sendComplete, sendError or sendCancel, which
 * record a tracking event and hand the event to pk.c_2.c().l.
 */
package com.ralrano.rn.payment.paysdk;

import a6.k_2;
import a6.m_2;
import a6.o_2;
import a6.r_2;
import a6.s_2;
import a6.t_2;
import a6.v_2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEventType;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoRequest;

import analytics.h1_2;

import w5.e_2;
import w5.f_2;

public class VenmoActivity extends AppCompatActivity {
    private static final String EXTRA_DEPOSIT_ID_PRODUCT = "depositIdProduct";
    private String TAG = VenmoActivity.class.getSimpleName();
    private w5.b_2 dataCollector;
    private String merchantId;
    private k_2 venmoClient;
    private m_2 venmoLauncher;
    /**
     * Set only when the launcher returns t_2.b_2 in tokenizeVenmoAccount. handleReturnToApp acts
     * only while this is non-null and clears it after each of the three result types it checks, so
     * a second onResume or onNewIntent after a result does nothing.
     */
    private t_2.b_2 pendingRequest;

    /**
     * 从 Venmo 返回后完成 tokenize，成功后收集设备数据并发送结果
     */
    private void completeVenmoFlow(r_2.c_2 launchResult) {
        LogUtil.Companion.d(TAG, "completeVenmoFlow");
        // The callback checks three result types: v_2.c_2 leads to device-data collection and
        // sendComplete, v_2.b_2 to sendError with its exception, and v_2.a_2 to sendCancel.
        venmoClient.t(launchResult, (v_2 result) -> {
            if (result instanceof v_2.c_2) {
                v_2.c_2 success = (v_2.c_2) result;
                LogUtil.Companion.d(TAG, "Venmo tokenize 成功");
                // 收集设备数据
                boolean collectDeviceData = true;
                e_2 request = new e_2(collectDeviceData);
                // Device data is gathered only after a successful tokenize, so the nonce and the
                // device data go out together in one event. If collection fails, the nonce is not
                // sent and sendError reports the collector's exception instead.
                dataCollector.b(this, request, (f_2 dataCollectorResult) -> {
                    if (dataCollectorResult instanceof f_2.b_2) {
                        f_2.b_2 dataCollectorResultSuccess = (f_2.b_2) dataCollectorResult;
                        sendComplete(success.a(), dataCollectorResultSuccess.a());
                        // finish is needed here because sendComplete, unlike sendError and
                        // sendCancel, does not close the activity itself.
                        finish();
                    } else if (dataCollectorResult instanceof f_2.a_2) {
                        f_2.a_2 dataCollectorResultFailure = (f_2.a_2) dataCollectorResult;
                        LogUtil.Companion.e(TAG, "收集设备数据失败: " + dataCollectorResultFailure.a());
                        sendError(dataCollectorResultFailure.a());
                    }
                });
            } else if (result instanceof v_2.b_2) {
                v_2.b_2 failure = (v_2.b_2) result;
                LogUtil.Companion.e(TAG, "Venmo tokenize 失败: " + failure.a());
                sendError(failure.a());
            } else if (result instanceof v_2.a_2) {
                LogUtil.Companion.d(TAG, "用户取消了 Venmo 支付");
                // 用户取消了 Venmo 流程，不需要显示错误
                sendCancel();
            }
        });
    }

    /**
     * 处理返回应用的情况
     * 在 onNewIntent 和 onResume 中调用
     */
    private void handleReturnToApp(Intent intent) {
        if (pendingRequest != null) {
            // 已有待处理的请求，处理返回结果
            r_2 result = venmoLauncher.e(pendingRequest, intent);
            if (result instanceof r_2.c_2) {
                r_2.c_2 success = (r_2.c_2) result;
                // 从 Venmo 返回，完成支付流程
                completeVenmoFlow(success);
                // Cleared after the call so that a later onResume does not hand the same request
                // to the launcher again; completeVenmoFlow receives the result directly and never
                // reads this field.
                pendingRequest = null; // 清除待处理请求
            } else if (result instanceof r_2.b_2) {
                LogUtil.Companion.d(TAG, "用户返回应用但没有完成 Venmo 流程");
                // 取消事件
                sendCancel();
                pendingRequest = null; // 清除待处理请求
            } else if (result instanceof r_2.a_2) {
                r_2.a_2 failure = (r_2.a_2) result;
                // 处理失败的情况
                sendError(failure.a());
                pendingRequest = null; // 清除待处理请求
            }
        }
    }


    private void sendCancel() {
        LogUtil.Companion.i(TAG, "用户取消了 Venmo 支付");
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        // Marked CANCEL so a receiver can tell a user cancel apart from a failure, while the
        // tracking record still uses the pay_result fail event with the message "venmo cancel".
        paySDKResultEvent.setErrorType(PaySDKResultEventType.CANCEL);
        trackChannelFail("venmo cancel");
        paySDKResultEvent.setErrorThrowable(new Exception("cancel"));
        pk.c_2.c().l(paySDKResultEvent);
        finish();
    }


    /**
     * Records a success nonce tracking event and sends the nonce together with the device data; it
     * does not call finish, so the caller has to.
     */
    private void sendComplete(VenmoAccountNonce venmoAccountNonce, String deviceData) {
        LogUtil.Companion.w(TAG, "流程 5,venmo sendComplete");
        trackChannelNonce("success");
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        paySDKResultEvent.setVenmoResultBT(venmoAccountNonce);
        paySDKResultEvent.setDeviceData(deviceData);
        pk.c_2.c().l(paySDKResultEvent);
    }

    private void sendError(Exception e) {
        LogUtil.Companion.e(TAG, "流程 5,venmo sendError:" + e.getMessage());
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        // An h1_2 exception is given error type CANCEL, but the exception is still attached and
        // the fail event is still tracked with its message.
        if (e instanceof h1_2) {
            paySDKResultEvent.setErrorType(PaySDKResultEventType.CANCEL);
        }
        trackChannelFail(e.getMessage());
        paySDKResultEvent.setErrorThrowable(e);
        pk.c_2.c().l(paySDKResultEvent);
        finish();
    }

    /**
     * bt goes in under the clientToken extra, which onCreate later passes to both the client and
     * the data collector.
     */
    public static void startVenmoActivity(Context context, String bt, String amount, String merchantId, String depositIdProduct) {
        Intent intent = new Intent(context, VenmoActivity.class);
        intent.putExtra("clientToken", bt);
        intent.putExtra("amount", amount);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra(EXTRA_DEPOSIT_ID_PRODUCT, depositIdProduct);
        context.startActivity(intent);
    }

    /**
     * Used for both errors and cancels, tagged with channel Venmo, gateway Braintree and the
     * product id read in onCreate.
     */
    private void trackChannelFail(String msg) {
        TrackHelper.INSTANCE.builder()
                .eventName("biz_operate")
                .eventSubType("pay_result")
                .actionType("response")
                .status("fail")
                .oldEventName("deposit_channel_fail_callback")
                .put("payment_channel", "Venmo")
                .put("payment_gateway", "Braintree")
                .put("goods_id", depositIdProduct)
                .put("payment_msg", msg)
                .track();
    }

    private void trackChannelNonce(String type) {
        TrackHelper.INSTANCE.builder()
                .eventName("biz_operate")
                .eventSubType("channel_nonce")
                .actionType("response")
                .status(type)
                .oldEventName("deposit_channel_nonce_callback")
                .put("payment_channel", "Venmo")
                .put("payment_gateway", "Braintree")
                .put("goods_id", depositIdProduct)
                .track();
    }

    /**
     * Only NameNotFoundException is treated as "not installed"; any other exception from the
     * package manager propagates to the caller.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Read from the intent in onCreate before any tracking call, since every tracking event in
     * this class puts it as goods_id, including the one sent for an empty merchant id.
     */
    private String depositIdProduct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantId = getIntent().getStringExtra("merchantId");
        depositIdProduct = getIntent().getStringExtra(EXTRA_DEPOSIT_ID_PRODUCT);

        String bt = getIntent().getStringExtra("clientToken");
        LogUtil.Companion.d(TAG, "流程 5,VenmoActivity onCreate");
        // A missing or empty merchant id stops the flow before any client is built. sendError also
        // finishes the activity, and the return leaves venmoLauncher and venmoClient null.
        if (TextUtils.isEmpty(merchantId)) {
            sendError(new RuntimeException("商户号为空"));
            return;
        }
        venmoLauncher = new m_2();
        String domain = PaymentConfig.getPaymentHost(this);
        // The client is given the payment host from PaymentConfig as its URL, plus a string made
        // from the package name followed by ".braintree.venmo".
        String payUrl = "https://" + domain + "/1002/v1/flux/payment/braintree/venmo";
        venmoClient = new k_2(this, bt, Uri.parse(payUrl), getPackageName() + ".braintree.venmo");
        dataCollector = new w5.b_2(this, bt);
        // Tokenizing starts straight from onCreate. The onResume that follows creation calls
        // handleReturnToApp, which does nothing while pendingRequest is still null.
        tokenizeVenmoAccount();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Companion.d(TAG, "流程 5,venmo onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 关键：在 onNewIntent 中处理返回结果
        handleReturnToApp(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.Companion.d(TAG, "流程 5,venmo onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Companion.d(TAG, "流程 5,venmo onResume");
        // 在 onResume 中也处理返回结果
        handleReturnToApp(getIntent());
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.Companion.d(TAG, "流程 5,venmo onStop");
    }

    /**
     * 检查是否安装 Venmo 客户端，未安装则跳转下载并返回错误；
     * 已安装则创建 Venmo 请求并启动支付流程
     */
    public void tokenizeVenmoAccount() {
        // In the missing-app branch the launcher's g method is called, a jump with destination
        // AppStore is tracked, and sendError reports the error and finishes, so no request is ever
        // stored.
        if (!isAppInstalled(this, "com.venmo")) {
            venmoLauncher.g(this);
            TrackHelper.INSTANCE.builder()
                    .eventName("biz_operate")
                    .eventSubType("channel")
                    .actionType("external_jump")
                    .oldEventName("deposit_channel_external_jump")
                    .put("payment_channel", "Venmo")
                    .put("payment_gateway", "Braintree")
                    .put("goods_id", depositIdProduct)
                    .put("destination", "AppStore")
                    .track();
            sendError(new RuntimeException("未安装Venmo客户端"));
            finish();
            return;
        }
        TrackHelper.INSTANCE.builder()
                .eventName("biz_operate")
                .eventSubType("channel")
                .actionType("external_jump")
                .oldEventName("deposit_channel_external_jump")
                .put("payment_channel", "Venmo")
                .put("payment_gateway", "Braintree")
                .put("goods_id", depositIdProduct)
                .put("destination", "VenmoApp")
                .track();

        // The request is MULTI_USE, gets the merchant id through v and w set to true. The callback
        // routes o_2.b_2 to the launcher and o_2.a_2 to sendError.
        VenmoRequest venmoRequest = new VenmoRequest(s_2.MULTI_USE);
        venmoRequest.v(merchantId);
        venmoRequest.w(true);
        venmoClient.n(this, venmoRequest, (o_2 tokenizeResult) -> {
            if (tokenizeResult instanceof o_2.b_2) {
                // t_2.b_2 is the only outcome that leaves the activity open, waiting for the
                // return handled in handleReturnToApp; t_2.a_2 is reported through sendError.
                t_2 launchRequest = venmoLauncher.f(this, (o_2.b_2) tokenizeResult);
                if (launchRequest instanceof t_2.b_2) {
                    // 保存请求对象，用于后续处理返回结果
                    pendingRequest = (t_2.b_2) launchRequest;
                    LogUtil.Companion.d(TAG, "Venmo 支付流程已启动");
                    // 流程已启动，等待返回结果
                } else if (launchRequest instanceof t_2.a_2) {
                    t_2.a_2 failure = (t_2.a_2) launchRequest;
                    LogUtil.Companion.e(TAG, "启动 Venmo 失败: " + failure.a());
                    // 处理失败的情况
                    sendError(failure.a());
                }
            } else if (tokenizeResult instanceof o_2.a_2) {
                o_2.a_2 failure = (o_2.a_2) tokenizeResult;
                LogUtil.Companion.e(TAG, "创建 PaymentAuthRequest 失败: " + failure.a());
                // 处理失败的情况
                sendError(failure.a());
            }
        });
    }
}
