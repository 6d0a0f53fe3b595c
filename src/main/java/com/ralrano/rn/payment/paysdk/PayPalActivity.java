/*
 * Runs a PayPal vault flow through the Braintree SDK and reports the outcome as a
 * PaySDKResultEvent handed to pk.c_2.c().l. On a fresh start, onCreate builds payPalLauncher,
 * payPalClient and dataCollector from the "clientToken" extra. It then passes a PayPalVaultRequest
 * to payPalClient.i and the result to payPalLauncher.e, keeping the pending state and the jump
 * start time. When the app is reached again, onNewIntent and onResume both pass the intent to
 * handleReturnToApp. On the success branch, the nonce from payPalClient.n and the device data from
 * dataCollector.b are sent; every other ending goes through sendCancel or sendError, which track
 * the failure and finish.
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEventType;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalVaultRequest;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import analytics.h1_2;

import w5.e_2;
import w5.f_2;

import x5.g_2;
import x5.n_2;
import x5.r_2;
import x5.t_2;
import x5.w_2;
import x5.z_2;

public class PayPalActivity extends AppCompatActivity {
	private String TAG = "PayPalActivity";
	private static final String EXTRA_DEPOSIT_ID_PRODUCT = "depositIdProduct";
	/**
	 * Bundle key for externalJumpStartTimeMs, saved in onSaveInstanceState so that a recreated
	 * instance can still measure how long the user was away.
	 */
	private static final String KEY_EXTERNAL_JUMP_START_MS = "external_jump_start_ms";
	// Braintree SDK 组件
	private g_2 payPalClient;
	private n_2 payPalLauncher;
	private w5.b_2 dataCollector;

	// 待完成的 PayPal 流程状态
	private w_2.b_2 pendingRequest;
	// 埋点：商品ID
	private String depositIdProduct;
	/**
	 * True when onCreate received a saved state. Such an instance starts no new flow, tracks the
	 * return in onNewIntent and finishes in onResume.
	 */
	private boolean isSceneRecover = false;
	/**
	 * Wall-clock milliseconds when the launch succeeded; 0 means no launch was recorded, and
	 * trackSceneRecover then reports a duration of -1.
	 */
	private long externalJumpStartTimeMs = 0L;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			isSceneRecover = savedInstanceState != null;
			if (savedInstanceState != null) {
				externalJumpStartTimeMs = savedInstanceState.getLong(KEY_EXTERNAL_JUMP_START_MS, 0L);
			}
			depositIdProduct = getIntent().getStringExtra(EXTRA_DEPOSIT_ID_PRODUCT);

			String sToken = getIntent().getStringExtra("clientToken");
			// A missing or empty token closes the screen without sending any result event.
			if (TextUtils.isEmpty(sToken)) {
				finish();
				return;
			}

			// 1. 初始化 PayPalLauncher
			payPalLauncher = new n_2();

			// 2. 初始化 PayPalClient
			String paymentHost = PaymentConfig.getPaymentHost(this);
			// The path contains "braintree/paypal" and the scheme built next contains
			// "braintree.paypal"; resolveReturnUriType reports these as "host" and "scheme".
			String returnUrl = "https://" + paymentHost + "/1002/v1/flux/payment/braintree/paypal";
			String urlScheme = getPackageName() + ".braintree.paypal";

			payPalClient = new g_2(
					this,
					sToken,
					Uri.parse(returnUrl),
					urlScheme
			);

			// 3. 初始化 DataCollector
			dataCollector = new w5.b_2(
					this,
					sToken
			);

			// 4. 如果不是场景恢复，开始支付流程
			if (!isSceneRecover) {
				// Skipped on recreation, so a restored screen never starts a second request.
				myTokenizePayPalAccountWithVaultMethod();
			}

			// 埋点：Braintree 页面打开
			TrackHelper.INSTANCE.builder()
					.eventName("module_show")
					.eventSubType("dialog")
					.cardType("webview")
					.actionType("open")
					.oldEventName("deposit_webview_open")
					.put("page_type", "paypal")
					.track();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_EXTERNAL_JUMP_START_MS, externalJumpStartTimeMs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 埋点：Braintree 页面关闭
		TrackHelper.INSTANCE.builder()
				.eventName("module_show")
				.eventSubType("dialog")
				.cardType("webview")
				.actionType("close")
				.oldEventName("deposit_webview_close")
				.put("page_type", "paypal")
				.track();
		LogUtil.Companion.i(TAG, "onDestroy调用");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.Companion.d(TAG, "onNewIntent");
		// Tracked before handleReturnToApp, so the return is recorded even when there is no
		// pending state to resolve.
		if (isSceneRecover) {
			trackSceneRecover(intent);
		}
		// 处理从 PayPal 返回的结果
		handleReturnToApp(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.Companion.d(TAG, "onResume");
		// 检查是否有待处理的结果
		handleReturnToApp(getIntent());
		// A recreated instance never sets pendingRequest, so the call above finds nothing to
		// resolve, and the screen closes here without a result event.
		if (isSceneRecover) {
			finish();
		}
	}

	public static void startActivity(Context context, String clientToken, String amount, String depositIdProduct) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra("clientToken", clientToken);
		intent.putExtra("amount", amount);
		intent.putExtra(EXTRA_DEPOSIT_ID_PRODUCT, depositIdProduct);
		startActivityFromContext(context, intent);
	}

	// 显式指定 Vault 请求发起 PayPal 授权
	private void myTokenizePayPalAccountWithVaultMethod() {
		LogUtil.Companion.d(TAG, "myTokenizePayPalAccountWithVaultMethod");

		// 使用Vault方法
		PayPalVaultRequest payPalVaultRequest = new PayPalVaultRequest(true);
		payPalVaultRequest.j(true);

		payPalClient.i(this, payPalVaultRequest, vaultResult -> {
			// Only an r_2.b_2 result goes on to payPalLauncher.e, and r_2.a_2 is reported as an
			// error. Any other result leaves the screen open with nothing pending.
			if (vaultResult instanceof r_2.b_2) {

				// 启动支付流程
				w_2 launchResult = payPalLauncher.e(this,
						((r_2.b_2) vaultResult));

				if (launchResult instanceof w_2.b_2) {
					pendingRequest = ((w_2.b_2) launchResult);
					// This timestamp is what trackSceneRecover later subtracts from the current
					// time.
					externalJumpStartTimeMs = System.currentTimeMillis();
					LogUtil.Companion.d(TAG, "PayPal 支付流程已启动");
				} else if (launchResult instanceof w_2.a_2) {
					Exception error = ((w_2.a_2) launchResult).a();
					LogUtil.Companion.e(TAG, "启动 PayPal 失败: " + error);
					sendError(error);
				}

			} else if (vaultResult instanceof r_2.a_2) {
				Exception error = ((r_2.a_2) vaultResult).a();
				LogUtil.Companion.e(TAG, "创建 PaymentAuthRequest 失败: " + error);
				sendError(error);
			}
		});
	}

	/**
	 * 处理从 PayPal 返回应用
	 */
	private void handleReturnToApp(@Nullable Intent intent) {
		// With no pending state, such as before a launch or after a result was handled, a return
		// does nothing. A t_2 result that matches none of the three types keeps the state for the
		// next call.
		if (pendingRequest != null) {
			t_2 authResult = payPalLauncher.d(pendingRequest, intent);

			if (authResult instanceof t_2.c_2) {
				// Only this branch continues asynchronously; the screen is finished later, inside
				// the callbacks of completePayPalFlow.
				completePayPalFlow(((t_2.c_2) authResult));
				// Cleared after every result so that a later resume does not handle it again.
				pendingRequest = null;
			} else if (authResult instanceof t_2.b_2) {
				LogUtil.Companion.d(TAG, "用户返回应用但没有完成 PayPal 流程");
				sendCancel();
				pendingRequest = null;
			} else if (authResult instanceof t_2.a_2) {
				sendError(((t_2.a_2) authResult).a());
				pendingRequest = null;
			}
		}
	}

	/**
	 * 完成 PayPal 流程
	 */
	private void completePayPalFlow(t_2.c_2 authResult) {
		LogUtil.Companion.d(TAG, "completePayPalFlow");

		payPalClient.n(authResult, tokenizeResult -> {
			if (tokenizeResult instanceof z_2.c_2) {
				PayPalAccountNonce payPalAccountNonceResult = ((z_2.c_2) tokenizeResult).a();
				LogUtil.Companion.d(TAG, "PayPal tokenize 成功");
				// 收集设备数据
				e_2 request = new e_2(true);
				// Device data is requested only after a z_2.c_2 result, so the success event
				// always carries both the nonce and the device data.
				dataCollector.b(this, request, dataCollectorResult -> {
					if (dataCollectorResult instanceof f_2.b_2) {
						String deviceData = ((f_2.b_2) dataCollectorResult).a();

						// 创建支付结果并发送
						postNonceToServer(payPalAccountNonceResult, deviceData);

						// 关闭 PayPalActivity
						LogUtil.Companion.i(TAG, "关闭页面");
						// Finish is called here because postNonceToServer does not close the
						// screen itself.
						finish();
					} else if (dataCollectorResult instanceof f_2.a_2) {
						Exception error = ((f_2.a_2) dataCollectorResult).a();
						LogUtil.Companion.e(TAG, "收集设备数据失败: " + error);
						sendError(error);
					}
				});

			} else if (tokenizeResult instanceof z_2.b_2) {
				Exception error = ((z_2.b_2) tokenizeResult).a();
				LogUtil.Companion.e(TAG, "PayPal tokenize 失败: " + error);
				sendError(error);
			} else if (tokenizeResult instanceof z_2.a_2) {
				// 用户取消
				LogUtil.Companion.d(TAG, "用户取消了 PayPal 支付");
				// A z_2.a_2 result is reported as a cancel, the same as a t_2.b_2 return in
				// handleReturnToApp.
				sendCancel();
			}
		});
	}

	private void trackChannelNonce(String actionType) {
		TrackHelper.INSTANCE.builder()
				.eventName("biz_operate")
				.eventSubType("channel_nonce")
				.actionType("response")
				.status(actionType)
				.oldEventName("deposit_channel_nonce_callback")
				.put("payment_channel", "PayPal")
				.put("payment_gateway", "Braintree")
				.put("goods_id", depositIdProduct)
				.track();
	}

	private void trackChannelFail(String errorType) {
		TrackHelper.INSTANCE.builder()
				.eventName("biz_operate")
				.eventSubType("pay_result")
				.actionType("response")
				.status("fail")
				.oldEventName("deposit_channel_fail_callback")
				.put("payment_channel", "PayPal")
				.put("payment_gateway", "Braintree")
				.put("goods_id", depositIdProduct)
				.put("payment_msg", errorType)
				.track();
	}

	private void trackSceneRecover(Intent intent) {
		// A null intent or null data gives an empty string, which resolveReturnUriType maps to "".
		String uriStr = intent == null || intent.getData() == null ? "" : intent.getData().toString();
		String type = resolveReturnUriType(uriStr);
		long duration = -1L;
		if (externalJumpStartTimeMs > 0) {
			duration = System.currentTimeMillis() - externalJumpStartTimeMs;
		}
		// Truncates to whole seconds. A jump at 10,000 ms and a return at 25,700 ms give 15,700
		// ms, so "duration_s" is "15"; with no recorded jump it stays -1.
		if (duration > 0) {
			duration = duration / 1000;
		}
		Map<String, String> props = new HashMap<>();
		props.put("payment_channel", "PayPal");
		props.put("payment_gateway", "Braintree");
		props.put("return_uri_type", type);
		props.put("duration_s", String.valueOf(duration));
		props.put("time", String.valueOf(System.currentTimeMillis()));
		props.put("payment_old_event_name", "deposit_channel_scene_recover");
		JSONObject json = new JSONObject(props);
		// The event is always cached first and flushed only when AviaPaymentManager reports
		// isInit; otherwise it stays in the cache.
		TrackHelper.INSTANCE.cacheSceneRecover(json);
		if (AviaPaymentManager.INSTANCE.isInit()) {
			TrackHelper.INSTANCE.flushPendingTracks();
		}
	}

	private String resolveReturnUriType(String uriStr) {
		if (TextUtils.isEmpty(uriStr)) {
			return "";
		}
		// The host check runs first, so a URI containing both texts is reported as "host".
		if (uriStr.contains("braintree/paypal")) {
			return "host";
		}
		if (uriStr.contains("braintree.paypal")) {
			return "scheme";
		}
		return "";
	}

	/**
	 * 发送支付结果
	 */
	private void postNonceToServer(PayPalAccountNonce payPalAccountNonceResult, String deviceData) {
		trackChannelNonce("success");
		// Unlike sendCancel and sendError, this tracks a nonce success rather than a failure, and
		// it leaves finishing to its caller.
		PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
		event.setPaypalResultBT(payPalAccountNonceResult);
		event.setDeviceData(deviceData);
		pk.c_2.c().l(event);
	}

	/**
	 * 用户取消
	 */
	private void sendCancel() {
		LogUtil.Companion.i(TAG, "用户取消了 PayPal 支付");
		// 通知用户取消
		PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
		// A cancel event carries both the CANCEL type and a placeholder throwable with the message
		// "cancel", and is tracked as "paypal cancel".
		event.setErrorType(PaySDKResultEventType.CANCEL);
		trackChannelFail("paypal cancel");
		event.setErrorThrowable(new Exception("cancel"));
		pk.c_2.c().l(event);
		finish();
	}

	private void sendError(Exception error) {
		// A null error is tracked as "paypal failed"; a non-null error is tracked with its own
		// message, which can itself be null.
		trackChannelFail(error == null ? "paypal failed" : error.getMessage());
		if (error == null) return;
		LogUtil.Companion.e(TAG, "流程 6,sendError: " + error.getMessage());
		PaySDKResultEvent event = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
		// An h1_2 error is marked CANCEL but still carries the original throwable instead of the
		// placeholder used by sendCancel.
		if (error instanceof h1_2) {
			event.setErrorType(PaySDKResultEventType.CANCEL);
		}
		event.setErrorThrowable(error);
		pk.c_2.c().l(event);
		finish();
	}

	// 记录调用后通过 Context 启动页面，intent 为空时忽略
	public static void startActivityFromContext(Context context, Intent intent) {
		// Logs a fixed marker before the launch; a null intent is dropped silently.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
