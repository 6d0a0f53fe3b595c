/*
 * Connects the React Native payment screen to native payment flows, location lookup and a host
 * delegate. JS calls the @ReactMethod entry points. Some settle their promise at once, while
 * others store it in a field and start an activity, a permission request or a location request.
 * The later result arrives through the EventBus subscribers (PaySDKResultEvent,
 * CreateOrderRspEvent) or through the public afterLocationPermission / afterGPSLocationPermission
 * continuations, which settle the stored promise and null it. Calls into AviaPaymentManager's
 * delegate are posted to the main looper. The static rnStarted / sendPaymentByStart flags let
 * native code ask for the payment view before JS has called start.
 */
package com.ralrano.rn.payment.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo.AviaPaymentRiskInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo.AviaPaymentRiskInfo.RiskInfoReqCustomParams;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent;
import com.ralrano.rn.payment.eventbus.FinishActivityEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.helper.BridgeHelper;
import com.ralrano.rn.payment.helper.GameConfigHelper;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.helper.VersionHelper;
import com.ralrano.rn.payment.paysdk.CashAppActivity;
import com.ralrano.rn.payment.paysdk.GooglePayActivity;
import com.ralrano.rn.payment.paysdk.KlarnaActivity;
import com.ralrano.rn.payment.paysdk.PayPalActivity;
import com.ralrano.rn.payment.paysdk.VenmoActivity;
import com.ralrano.rn.payment.utils.DeviceUtil;
import com.ralrano.rn.payment.utils.GsonUtil;
import com.ralrano.rn.payment.utils.IpUtil;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.NetworkUtil;
import com.ralrano.rn.payment.utils.RsaUtil;
import com.ralrano.rn.payment.utils.VersionUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeModule extends ReactContextBaseJavaModule {

	/**
	 * Returned by getName, so JS finds the module under this name.
	 */
	public static final String MODULE_NAME = "AviaPaymentBridge";
	private static final String TAG = "BridgeModule";
	private static Handler handler = new Handler(Looper.getMainLooper());

	// 错误码定义
	private static final String ERROR_GPS_REJECT = "E_GPS_REJECT";
	/**
	 * E_GPS_REJECT is used when the permission can still be asked for again. E_GPS_FOREVER_REJECT
	 * covers permanent denial and is reused for a missing location service and for both providers
	 * being disabled.
	 */
	private static final String ERROR_GPS_FOREVER_REJECT = "E_GPS_FOREVER_REJECT";

	/**
	 * The two request codes tell the order flow (1001) apart from the getGPS flow (1002) in the
	 * permission result. afterLocationPermission and afterGPSLocationPermission are the matching
	 * public continuations.
	 */
	public static final int REQUEST_CODE_LOCATION = 1001;
	public static final int REQUEST_CODE_GPS_LOCATION = 1002;

	// RN页面启动状态标志
	public static volatile boolean sendPaymentByStart = false;
	/**
	 * rnStarted becomes true on the first start call. presentPaymentReactViewWrap sets
	 * sendPaymentByStart while rnStarted is false, and start clears it and emits the present
	 * event. Both are volatile because they are written from native callers and from the JS call
	 * thread.
	 */
	public static volatile boolean rnStarted = false;

	/**
	 * One pending promise per wallet flow. Each is set by its to* method and settled and nulled by
	 * the matching result handler. A second call before the result arrives overwrites the field,
	 * and the earlier promise is never settled.
	 */
	private Promise googlePayPromise;
	private Promise cashAppPromise;
	private Promise klarnaPromise;

	/**
	 * Taken and nulled under synchronized(this) in createOrder, clear and the CreateOrderRspEvent
	 * subscriber, so the order response settles it at most once.
	 */
	Promise createOrderPromise;

	/**
	 * Raw JSON strings from the last createOrder. afterCreateOrder reads them after the permission
	 * dialog, and getDepositIdProduct reads them for later wallet launches.
	 */
	private String mCreateOrderProduct;
	private String mCreateOrderPaymentInfo;

	private Promise paypalPromise;
	private Promise venmoPromise;

	/**
	 * 获取GPS权限Promise结果
	 */
	private Promise gpsPromise;

	// Location request components
	private final Handler gpsTimeoutHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null only while a location request is waiting. cancelGpsTimeout nulls it, and so does
	 * the runnable itself when it fires.
	 */
	private Runnable gpsTimeoutRunnable;

	public BridgeModule(@NonNull ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@NonNull
	@Override
	public String getName() {
		return MODULE_NAME;
	}

	@Override
	public void initialize() {
		LogUtil.Companion.e(TAG, "initialize调用");
		super.initialize();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCatalystInstanceDestroy() {
		LogUtil.Companion.e(TAG, "onCatalystInstanceDestroy调用");
		super.onCatalystInstanceDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Parses the stored product JSON and returns its product ID. It returns null when createOrder
	 * has not run yet or the parse yields null. For example, a stored product whose ID is "p1"
	 * gives "p1" to the Google Pay, PayPal and Venmo launches.
	 */
	private String getDepositIdProduct() {
		String depositIdProduct = null;
		if (mCreateOrderProduct != null) {
			AviaPaymentMainProduct product = GsonUtil.Companion.fromJson(
				mCreateOrderProduct,
				AviaPaymentMainProduct.class
			);
			if (null != product) {
				depositIdProduct = product.getProductID();
			}
		}
		return depositIdProduct;
	}

	/**
	 * Drops every pending promise without settling it and runs the pending GPS timeout at once,
	 * which unregisters a location listener still waiting for a fix.
	 */
	private void clear() {
		synchronized (this) {
			createOrderPromise = null;
		}
		paypalPromise = null;
		venmoPromise = null;
		googlePayPromise = null;
		cashAppPromise = null;
		klarnaPromise = null;
		gpsPromise = null;
		// The copy is taken first because cancelGpsTimeout nulls the field. gpsPromise is already
		// null here, so running the copy rejects nothing and only removes the location listener.
		Runnable pendingGpsTimeout = gpsTimeoutRunnable;
		cancelGpsTimeout();
		if (pendingGpsTimeout != null) {
			pendingGpsTimeout.run();
		}
	}

	/**
	 * 请求位置权限（下单流程）
	 */
	private void requestLocationPermission(Activity activity) {

		// The dialog-show event is tracked before the system dialog appears. The grant or denial
		// arrives later with request code 1001.
		TrackHelper.INSTANCE
			.builder()
			.eventName("module_show")
			.eventSubType("dialog")
			.cardType("location")
			.actionType("show")
			.oldEventName("deposit_system_location_show")
			.track();

		ActivityCompat.requestPermissions(
			activity,
			new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
			REQUEST_CODE_LOCATION
		);
	}

	/**
	 * Same tracking and permission as the order flow; only request code 1002 differs, which routes
	 * the result to afterGPSLocationPermission.
	 */
	private void requestGPSLocationPermission(Activity activity) {

		TrackHelper.INSTANCE
			.builder()
			.eventName("module_show")
			.eventSubType("dialog")
			.cardType("location")
			.actionType("show")
			.oldEventName("deposit_system_location_show")
			.track();

		ActivityCompat.requestPermissions(
			activity,
			new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
			REQUEST_CODE_GPS_LOCATION
		);
	}

	/**
	 * Only ACCESS_FINE_LOCATION counts; coarse location alone reads as not granted.
	 */
	private Boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(
			context, Manifest.permission.ACCESS_FINE_LOCATION
		)
			== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * On grant, continues the order with the strings stored by createOrder. On denial, rejects
	 * with permission_denied and drops the promise, so a later order response finds nothing to
	 * settle.
	 */
	public void afterLocationPermission(boolean isSuccess) {
		LogUtil.Companion.d(TAG, "afterLocationPermission: " + isSuccess);
		if (isSuccess) {
			afterCreateOrder();
		} else {
			if (createOrderPromise != null) {
				createOrderPromise.reject("permission_denied", new RuntimeException("permission denied"));
				createOrderPromise = null;
			}
		}
	}

	/**
	 * Rebuilds the payment info with risk data and hands it to the delegate. It does not resolve
	 * createOrderPromise; that happens when a CreateOrderRspEvent arrives. Only parse or build
	 * failures reject it here, with E_VERSION.
	 */
	private void afterCreateOrder() {
		LogUtil.Companion.i(TAG, "afterCreateOrder调用");
		try {
			AviaPaymentMainProduct aviaPaymentProduct = GsonUtil.Companion.fromJson(mCreateOrderProduct, AviaPaymentMainProduct.class);
			AviaPaymentInfo aviaPaymentInfo = GsonUtil.Companion.fromJson(mCreateOrderPaymentInfo, AviaPaymentInfo.class);
			// A null result from either parse ends the order with "params error" before any risk
			// data is collected.
			if (null == aviaPaymentProduct ||
				null == aviaPaymentInfo
			) {
				if (createOrderPromise != null) {
					createOrderPromise.reject("E_VERSION", new Exception("params error"));
				}
				return;
			}

			AviaPaymentRiskInfo riskInfo = new AviaPaymentRiskInfo();


			riskInfo.setCybsSessionId(GameConfigHelper.INSTANCE.getGameConfig().getCyberSourceSessionId());

			riskInfo.setForterMobileUid(GameConfigHelper.INSTANCE.getGameConfig().getForterId());

			riskInfo.setRiskifiedSessionId(GameConfigHelper.INSTANCE.getGameConfig().getRiskFieldId());


			RiskInfoReqCustomParams riskInfoReqCustomParams = new RiskInfoReqCustomParams();
			// The raw payment-info string is parsed again to read riskInfo.riskInfoReqCustomParams
			// directly. Invalid JSON throws here and reaches the outer catch, which rejects with
			// E_VERSION.
			JSONObject mCreateOrderPaymentInfoJson = new JSONObject(mCreateOrderPaymentInfo);


			// Only the three paste keys are copied, each only if present. For example,
			// {"riskInfo":{"riskInfoReqCustomParams":{"pasteCvv":"1"}}} sets pasteCvv and leaves
			// the other two setters uncalled.
			if (mCreateOrderPaymentInfoJson.has("riskInfo") &&
				mCreateOrderPaymentInfoJson.getJSONObject("riskInfo").has("riskInfoReqCustomParams")) {

				JSONObject riskInfoReqCustomParamsJsonObject= mCreateOrderPaymentInfoJson.getJSONObject("riskInfo").getJSONObject("riskInfoReqCustomParams");
				if(riskInfoReqCustomParamsJsonObject.has("pasteCardNum")) riskInfoReqCustomParams.setPasteCardNum(riskInfoReqCustomParamsJsonObject.getString("pasteCardNum"));
				if(riskInfoReqCustomParamsJsonObject.has("pasteCvv")) riskInfoReqCustomParams.setPasteCvv(riskInfoReqCustomParamsJsonObject.getString("pasteCvv"));
				if(riskInfoReqCustomParamsJsonObject.has("pasteExpireDate")) riskInfoReqCustomParams.setPasteExpireDate(riskInfoReqCustomParamsJsonObject.getString("pasteExpireDate"));

			}

			// Holds whatever the last getGPS fix wrote ("longitude latitude"), or the config's
			// earlier value if no fix was taken.
			riskInfoReqCustomParams.setGps(GameConfigHelper.INSTANCE.getGameConfig().getGps());


			riskInfoReqCustomParams.setIp(IpUtil.Companion.getIpAddress(getReactApplicationContext()));


			riskInfoReqCustomParams.setDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getDeviceId());


			riskInfoReqCustomParams.setUniqueDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getUniqueDeviceId());


			riskInfoReqCustomParams.setAppVersion(VersionUtil.Companion.getVersionName(getReactApplicationContext()));

			riskInfoReqCustomParams.setMobileOsLanguage(DeviceUtil.Companion.getMobileOsLanguage());


			riskInfoReqCustomParams.setRoot(DeviceUtil.Companion.isDeviceRooted());


			riskInfoReqCustomParams.setSimulate(DeviceUtil.Companion.isEmulator());


			riskInfoReqCustomParams.setMobileOsVersion(DeviceUtil.Companion.getMobileOsVersion());


			riskInfoReqCustomParams.setNetworkType(NetworkUtil.Companion.getNetworkType(getReactApplicationContext()));


			riskInfoReqCustomParams.setWifiName(NetworkUtil.Companion.getWifiName(getReactApplicationContext()));


			riskInfoReqCustomParams.setUserAgent(DeviceUtil.Companion.getUserAgent(getReactApplicationContext()));


			riskInfo.setRiskInfoReqCustomParams(riskInfoReqCustomParams);

			// Replaces any riskInfo that came from JS with the rebuilt object; the paste values
			// survive because they were copied above.
			aviaPaymentInfo.setRiskInfo(riskInfo);

			// Posted to the main thread. With no delegate set nothing is called, and the promise
			// stays pending until a response event or clear.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
							AviaPaymentManager.INSTANCE.getDelegate().paymentManagerDeposit(aviaPaymentInfo, aviaPaymentProduct);
						}
					} catch (Exception e) {
						LogUtil.Companion.e(TAG, "afterCreateOrder 异常: " + e.getClass().getSimpleName());
						if (createOrderPromise != null) {
							createOrderPromise.reject("E_VERSION", e);
						}
					}
				}
			});
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "afterCreateOrder 异常: " + e.getClass().getSimpleName());
			if (createOrderPromise != null) {
				createOrderPromise.reject("E_VERSION", e);
			}
		}
	}

	/**
	 * 处理支付 SDK 结果
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PaySDKResultEvent event) {
		// Delivered on the main thread. Google Pay, Cash App and Klarna results go to their own
		// handlers and return early, so the Venmo and PayPal promises below are left alone for
		// them. Venmo and PayPal events resolve on success and reject with "-1" and the
		// throwable's message on error.
		try {
			if (event.getPaymentMethod() == AviaPaymentMethod.GOOGLE_PAY) {
				handleGooglePayResult(event);
				return;
			}

			if (event.getPaymentMethod() == AviaPaymentMethod.CASH_APP) {
				handleCashAppResult(event);
				return;
			}

			if (event.getPaymentMethod() == AviaPaymentMethod.KLARNA) {
				handleKlarnaResult(event);
				return;
			}

			// On success the promise gets a JSON string of the form
			// {"nonce":...,"deviceData":...}.
			if (event.getErrorThrowable() == null) {
				// 成功回调
				JSONObject jo = new JSONObject();
				if (event.getPaymentMethod() == AviaPaymentMethod.VENMO) {
					jo.put("nonce", event.getVenmoResultBT().c());
					jo.put("deviceData", event.getDeviceData());

					if (venmoPromise != null) {
						venmoPromise.resolve(jo.toString());
					}
				} else if (event.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
					jo.put("nonce", event.getPaypalResultBT().g());
					jo.put("deviceData", event.getDeviceData());

					if (paypalPromise != null) {
						paypalPromise.resolve(jo.toString());
					}
				}
			} else {
				// 错误回调
				if (event.getPaymentMethod() == AviaPaymentMethod.VENMO) {
					LogUtil.Companion.e(TAG, "venmoPromise发送错误1:" + event.getErrorThrowable().getMessage());
					if (venmoPromise != null) {
						venmoPromise.reject("-1", event.getErrorThrowable().getMessage());
					}
				} else if (event.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
					LogUtil.Companion.e(TAG, "paypalPromise发送错误1" + event.getErrorThrowable().getMessage());
					if (paypalPromise != null) {
						paypalPromise.reject("-1", event.getErrorThrowable().getMessage());
					}
				}
			}
		} catch (Exception e) {
			// A failure while building the success JSON or reading the event rejects the same
			// method's promise with "-2" rather than "-1".
			LogUtil.Companion.e(TAG, "onEvent 异常: " + e.getClass().getSimpleName());

			if (event.getPaymentMethod() == AviaPaymentMethod.VENMO) {
				LogUtil.Companion.e(TAG, "venmoPromise发送错误2:" + e.getMessage());
				if (venmoPromise != null) {
					venmoPromise.reject("-2", e.getMessage());
				}
			} else if (event.getPaymentMethod() == AviaPaymentMethod.PAYPAL) {
				LogUtil.Companion.e(TAG, "paypalPromise发送错误2" + e.getMessage());
				if (paypalPromise != null) {
					paypalPromise.reject("-2", e.getMessage());
				}
			}
		}
		// Both promises are nulled after any event that reaches this point, whichever of the two
		// methods it carried.
		venmoPromise = null;
		paypalPromise = null;
	}

	/**
	 * The pending promise is taken and cleared under the lock before settling, so a duplicate or
	 * late event finds null and returns. A response with data resolves with its toString() text,
	 * and a null data rejects with E_NO_DATA.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CreateOrderRspEvent event) {
		LogUtil.Companion.i(TAG, "onEvent调用");
		Promise promise;
		synchronized (this) {
			promise = createOrderPromise;
			createOrderPromise = null;
		}
		if (promise == null) {
			return;
		}

		if (event.getData() == null) {
			promise.reject("E_NO_DATA", "Data is null");
		} else {
			promise.resolve(event.getData().toString());
		}
	}

	/**
	 * Posts a FinishActivityEvent on the default bus, then clear drops every pending promise
	 * without settling it, so JS calls still awaiting a result get no answer.
	 */
	@ReactMethod
	public void dismiss() {
		LogUtil.Companion.i(TAG, "dismiss调用");
		EventBus.getDefault().post(new FinishActivityEvent());
		clear();
	}

	/**
	 * Behaves exactly like dismiss under a second JS name, down to the same log text.
	 */
	@ReactMethod
	public void dismissPaymentNativeContainer() {
		LogUtil.Companion.i(TAG, "dismiss调用");
		EventBus.getDefault().post(new FinishActivityEvent());
		clear();
	}

	/**
	 * Static entry for native callers. Before start has run, the flag makes start emit the present
	 * event. If a module instance already exists, the event is also sent now, so before start it
	 * can go out twice.
	 */
	public static void presentPaymentReactViewWrap() {
		if (!rnStarted) {
			sendPaymentByStart = true;
		}
		if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
			BridgeMgr.INSTANCE.getBridgeModule().presentPaymentReactView();
		}
	}


	/**
	 * Order matters. The bundle version is saved first, then the promise resolves with config,
	 * then any pending present request is sent. A bad bundleJson is only logged and does not stop
	 * the resolve. logMode is "0" for RELEASE and "1" otherwise; environment comes from
	 * getPaymentMode.
	 */
	@ReactMethod
	public void start(String bundleJson, Promise promise) {
		rnStarted = true;
		//解析参数并保存热更版本号
		try {
			JSONObject bundleObj = new JSONObject(bundleJson);
			String bundleVersion = bundleObj.optString("bundleVersion", "");
			if (!bundleVersion.isEmpty()) {
				VersionHelper.INSTANCE.setRnLastVersion(bundleVersion);
			}
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "解析热更版本失败: " + e.getClass().getSimpleName());
		}
		try {
			JSONObject params = new JSONObject();
			params.put("appID", GameConfigHelper.INSTANCE.getAppId());
			params.put("sourceFlag", GameConfigHelper.INSTANCE.getGameConfig().getSourceFlag());
			params.put("environment", getPaymentMode());
			params.put("logMode", GameConfigHelper.INSTANCE.getGameConfig().getLogMode() == AviaPaymentLogMode.RELEASE ? "0" : "1");
			promise.resolve(params.toString());
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "start 异常: " + e.getClass().getSimpleName());
			promise.reject("E_VERSION", e);
		}

		if (sendPaymentByStart) {
			sendPaymentByStart = false;
			presentPaymentReactView();
		}
	}

	/**
	 * Resolves with whatever BridgeHelper builds for the URL; any exception becomes an E_VERSION
	 * rejection.
	 */
	@ReactMethod
	public void getHttpHeader(String url, Promise promise) {
		try {
			final ReactApplicationContext reactContext = getReactApplicationContext();
			promise.resolve(BridgeHelper.INSTANCE.getHttpHeader(reactContext, url));
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "getHttpHeader 异常: " + e.getClass().getSimpleName());
			promise.reject("E_VERSION", e);
		}
	}

	/**
	 * extra must be JSON object text. Text that fails to parse is logged and the event is not
	 * tracked.
	 */
	@ReactMethod
	public void track(String trackKey, String status, String extra) {
		LogUtil.Companion.i(TAG, "track " + trackKey + " " + status );

		try {
			JSONObject p = new JSONObject(extra);
			TrackHelper.INSTANCE.track(trackKey, status, p);
		} catch (JSONException e) {
			LogUtil.Companion.e(TAG, "解析 track 数据失败: " + e.getClass().getSimpleName());
		}
	}

	/**
	 * Same parsing rule as track, but a parse failure is only printed as a stack trace.
	 */
	@ReactMethod
	public void trackImmediately(String trackKey, String status, String extra) {
		try {
			JSONObject p = new JSONObject(extra);
			TrackHelper.INSTANCE.trackImmediately(trackKey, status, p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the same risk fields as afterCreateOrder except the paste flags, and resolves them
	 * as Gson JSON. There is no catch, so an exception from a helper is not turned into a
	 * rejection.
	 */
	@ReactMethod
	public void getRiskInfo(Promise promise) {
		LogUtil.Companion.i(TAG, "getRiskInfo调用");
		AviaPaymentRiskInfo riskInfo = new AviaPaymentRiskInfo();

		riskInfo.setCybsSessionId(GameConfigHelper.INSTANCE.getGameConfig().getCyberSourceSessionId());

		riskInfo.setForterMobileUid(GameConfigHelper.INSTANCE.getGameConfig().getForterId());

		riskInfo.setRiskifiedSessionId(GameConfigHelper.INSTANCE.getGameConfig().getRiskFieldId());

		RiskInfoReqCustomParams riskInfoReqCustomParams = new RiskInfoReqCustomParams();

		riskInfoReqCustomParams.setGps(GameConfigHelper.INSTANCE.getGameConfig().getGps());


		riskInfoReqCustomParams.setIp(IpUtil.Companion.getIpAddress(getReactApplicationContext()));


		riskInfoReqCustomParams.setDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getDeviceId());


		riskInfoReqCustomParams.setUniqueDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getUniqueDeviceId());


		riskInfoReqCustomParams.setAppVersion(VersionUtil.Companion.getVersionName(getReactApplicationContext()));

		riskInfoReqCustomParams.setMobileOsLanguage(DeviceUtil.Companion.getMobileOsLanguage());


		riskInfoReqCustomParams.setRoot(DeviceUtil.Companion.isDeviceRooted());


		riskInfoReqCustomParams.setSimulate(DeviceUtil.Companion.isEmulator());


		riskInfoReqCustomParams.setMobileOsVersion(DeviceUtil.Companion.getMobileOsVersion());


		riskInfoReqCustomParams.setNetworkType(NetworkUtil.Companion.getNetworkType(getReactApplicationContext()));


		riskInfoReqCustomParams.setWifiName(NetworkUtil.Companion.getWifiName(getReactApplicationContext()));


		riskInfoReqCustomParams.setUserAgent(DeviceUtil.Companion.getUserAgent(getReactApplicationContext()));


		riskInfo.setRiskInfoReqCustomParams(riskInfoReqCustomParams);

		promise.resolve(GsonUtil.Companion.toJson(riskInfo));
	}

	/**
	 * Forwards the view-appear notice to the delegate on the main thread; with no delegate it does
	 * nothing.
	 */
	@ReactMethod
	public void paymentReactViewDidAppear() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
					AviaPaymentManager.INSTANCE.getDelegate().aviaPaymentControllerDidAppear();
				}
			}
		});
	}

	@ReactMethod
	public void paymentReactViewDidDisappear() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
					AviaPaymentManager.INSTANCE.getDelegate().aviaPaymentControllerDidDisAppear();
				}
			}
		});
	}


	/**
	 * Either parsed model may be null and is passed on as is. An extJson holding both code and
	 * message becomes an AviaException. For example, {"code":5,"message":"x"} gives
	 * AviaException("x", 5), while an extJson missing either key, or one that fails to parse,
	 * leaves the exception null.
	 */
	@ReactMethod
	public void paymentComplete(String paymentDataJson, String paymentInfoJson, String extJson) {
		final AviaPaymentMainProduct aviaPaymentProduct = GsonUtil.Companion.fromJson(paymentDataJson, AviaPaymentMainProduct.class);
		final AviaPaymentInfo aviaPaymentInfo = GsonUtil.Companion.fromJson(paymentInfoJson, AviaPaymentInfo.class);

		// 解析错误信息，解析失败时只记录日志
		AviaException aviaException = null;
		if (extJson != null) {
			try {
				JSONObject extObj = new JSONObject(extJson);
				if (extObj.has("code") && extObj.has("message")) {
					int errorCode = extObj.optInt("code");
					String errorMessage = extObj.optString("message");
					aviaException = new AviaException(errorMessage, errorCode);
				}
			} catch (Exception e) {
				LogUtil.Companion.e(TAG, "解析 paymentComplete 错误信息失败: " + e.getClass().getSimpleName());
			}
		}

		// The anonymous Runnable can only capture an effectively final variable, hence this copy.
		final AviaException finalException = aviaException;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
					AviaPaymentManager.INSTANCE.getDelegate().paymentManagerDidComplete(aviaPaymentInfo, aviaPaymentProduct, finalException);
				}
			}
		});
	}

	/**
	 * Resolves with RsaUtil's output for the card number; any exception rejects with E_VERSION.
	 */
	@ReactMethod
	public void encryptCard(String cardNumber, Promise promise) {
		try {
			String encryptedCardNumber = RsaUtil.encrypt(cardNumber);
			promise.resolve(encryptedCardNumber);
		} catch (Exception exception) {
			promise.reject("E_VERSION", exception);
		}
	}

	/**
	 * The promise is stored before the checks. Each early failure rejects and nulls it, so only a
	 * started activity leaves it pending for handleCashAppResult. webviewType defaults to 1 when
	 * absent, and invalid dataJson reaches the catch as E_CASH_APP_ERROR.
	 */
	@ReactMethod
	public void toCashApp(String dataJson, Promise promise) {
		try {
			cashAppPromise = promise;

			Activity currentActivity = getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "toCashApp: Activity为空，无法启动Cash App");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Cash App payment.");
				cashAppPromise = null;
				return;
			}

			JSONObject jsonObject = new JSONObject(dataJson);
			String payUrlStr = jsonObject.optString("payUrl", "");
			int webviewType = jsonObject.optInt("webviewType", 1);

			if (TextUtils.isEmpty(payUrlStr)) {
				promise.reject("E_CASH_APP_ERROR", "payUrl is empty");
				cashAppPromise = null;
				return;
			}

			CashAppActivity.startActivity(currentActivity, payUrlStr, webviewType);
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "toCashApp 异常: " + e.getClass().getSimpleName());
			promise.reject("E_CASH_APP_ERROR", "Failed to start Cash App: " + e.getMessage());
			cashAppPromise = null;
		}
	}

	/**
	 * Same pattern as toCashApp. The promise stays pending only after KlarnaActivity starts and is
	 * settled by handleKlarnaResult.
	 */
	@ReactMethod
	public void toKlarna(String dataJson, Promise promise) {
		try {
			klarnaPromise = promise;

			Activity currentActivity = getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "toKlarna: Activity为空，无法启动Klarna");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Klarna payment.");
				klarnaPromise = null;
				return;
			}

			JSONObject jsonObject = new JSONObject(dataJson);
			String payUrlStr = jsonObject.optString("payUrl", "");
			int webviewType = jsonObject.optInt("webviewType", 1);

			if (TextUtils.isEmpty(payUrlStr)) {
				promise.reject("E_KLARNA_ERROR", "payUrl is empty");
				klarnaPromise = null;
				return;
			}

			KlarnaActivity.startActivity(currentActivity, payUrlStr, webviewType);
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "toKlarna 异常: " + e.getClass().getSimpleName());
			promise.reject("E_KLARNA_ERROR", "Failed to start Klarna: " + e.getMessage());
			klarnaPromise = null;
		}
	}

	/**
	 * Reads no webviewType. Passes the product ID from the last createOrder, or null if none, to
	 * GooglePayActivity; the result comes back through handleGooglePayResult.
	 */
	@ReactMethod
	public void toGooglePay(String dataJson, Promise promise) {
		try {
			googlePayPromise = promise;

			Activity currentActivity = getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "toGooglePay: Activity为空，无法启动Google Pay");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Google Pay payment.");
				googlePayPromise = null;
				return;
			}

			JSONObject jsonObject = new JSONObject(dataJson);
			String payUrlStr = jsonObject.optString("payUrl", "");

			if (TextUtils.isEmpty(payUrlStr)) {
				promise.reject("E_GOOGLE_PAY_ERROR", "payUrl is empty");
				googlePayPromise = null;
				return;
			}

			GooglePayActivity.startActivity(currentActivity, payUrlStr, getDepositIdProduct());
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "toGooglePay 异常: " + e.getClass().getSimpleName());
			promise.reject("E_GOOGLE_PAY_ERROR", "Failed to start Google Pay: " + e.getMessage());
			googlePayPromise = null;
		}
	}

	/**
	 * amount and clientToken are required, and getString throws when either is missing, which ends
	 * as E_PAYPAL_ERROR. These rejections leave paypalPromise set; the next PaySDKResultEvent on
	 * the Venmo/PayPal path or clear nulls it.
	 */
	@ReactMethod
	public void toPaypal(String dataJson, Promise promise) {
		LogUtil.Companion.i(TAG, "toPaypal调用");
		try {
			paypalPromise = promise;

			Activity currentActivity = getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "toPaypal: Activity为空，无法启动PayPal");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start PayPal payment.");
				return;
			}

			JSONObject jsonObject = new JSONObject(dataJson);
			String payloadJsonStr = jsonObject.getString("amount");
			String token = jsonObject.getString("clientToken");

			PayPalActivity.startActivity(currentActivity, token, payloadJsonStr, getDepositIdProduct());
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "启动 PayPal 失败: " + e.getClass().getSimpleName());
			promise.reject("E_PAYPAL_ERROR", "Failed to start PayPal: " + e.getMessage());
		}
	}

	/**
	 * amount, clientToken and merchantId are required. Only JSONException is caught, so other
	 * exceptions from starting the activity propagate to the bridge instead of rejecting.
	 */
	@ReactMethod
	public void toVenmo(String dataJson, Promise promise) {
		LogUtil.Companion.i(TAG, "toVenmo调用");
		try {
			venmoPromise = promise;

			Activity currentActivity = getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "toVenmo: Activity为空，无法启动Venmo");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Cannot start Venmo payment.");
				return;
			}

			JSONObject jsonObject = new JSONObject(dataJson);
			String payAmountStr = jsonObject.getString("amount");
			String token = jsonObject.getString("clientToken");
			String merchantId = jsonObject.getString("merchantId");

			VenmoActivity.startVenmoActivity(currentActivity, token, payAmountStr, merchantId, getDepositIdProduct());
		} catch (JSONException e) {
			LogUtil.Companion.e(TAG, "解析 Venmo 参数失败: " + e.getClass().getSimpleName());
			promise.reject("E_JSON_PARSE", "Failed to parse Venmo data: " + e.getMessage());
		}
	}

	/**
	 * Without an activity it rejects before storing anything. Otherwise the promise and both
	 * strings are stored first, overwriting any earlier order, because afterCreateOrder and the
	 * permission continuation both read them.
	 */
	@ReactMethod
	public void createOrder(String product, String paymentInfo, Promise promise) {
		LogUtil.Companion.i(TAG, "createOrder调用");
		Activity currentActivity = getCurrentActivity();
		LogUtil.Companion.d(TAG, "activity为:" + currentActivity);

		if (currentActivity == null) {
			LogUtil.Companion.e(TAG, "createOrder: Activity为空，无法继续操作");
			promise.reject("E_NO_ACTIVITY", "Activity reference is null. Please ensure the payment screen is properly initialized.");
			return;
		}

		synchronized (this) {
			createOrderPromise = promise;
		}
		mCreateOrderProduct = product;
		mCreateOrderPaymentInfo = paymentInfo;

		// 检查位置权限
		if (hasLocationPermission(currentActivity)) {
			afterCreateOrder();
		} else {
			LogUtil.Companion.e(TAG, "没有权限，请求权限");
			requestLocationPermission(currentActivity);
		}
	}

	/**
	 * The promise is stored only after the activity check. With the permission already granted,
	 * the lookup starts at once; otherwise the result goes through afterGPSLocationPermission.
	 */
	@ReactMethod
	public void getGPS(Promise promise) {
		try {
			LogUtil.Companion.i(TAG, "getGPS调用");
			Activity currentActivity = getCurrentActivity();
			LogUtil.Companion.d(TAG, "activity为:" + currentActivity);

			if (currentActivity == null) {
				LogUtil.Companion.e(TAG, "getGPS: Activity为空，无法继续操作");
				promise.reject("E_NO_ACTIVITY", "Activity reference is null. Please ensure the GPS access is properly initialized.");
				return;
			}

			gpsPromise = promise;

			// 检查位置权限
			if (hasLocationPermission(currentActivity)) {
				afterGetGPS();
			} else {
				LogUtil.Companion.e(TAG, "没有GPS权限，请求权限");
				requestGPSLocationPermission(currentActivity);
			}
		}
		catch (Exception e) {
			LogUtil.Companion.e(TAG, "getGPS 异常: " + e.getClass().getSimpleName());
			promise.reject("E_GPS_ERROR", e);
		}

	}

	// 这个方法用于处理获取GPS权限的回调
	public void afterGPSLocationPermission(boolean isSuccess) {
		// Does nothing on denial when no getGPS promise is pending. With no activity it cannot ask
		// for the rationale and falls back to E_GPS_REJECT. Every rejection path nulls the
		// promise.
		LogUtil.Companion.d(TAG, "afterGPSLocationPermission: " + isSuccess);
		if (isSuccess) {
			afterGetGPS();
		} else {
			// 权限被拒绝时立即返回错误
			if (gpsPromise != null) {
				// 检查是否还能再次请求权限
				Activity activity = getCurrentActivity();
				if (activity != null) {
					// 只有在支持权限拒绝后再次询问的情况下才返回E_GPS_REJECT
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
						// 還能再次請求權限
						LogUtil.Companion.e(TAG, "GPS权限被拒绝，用户可以再次被请求权限");
						gpsPromise.reject(ERROR_GPS_REJECT, "GPS permission denied");
					} else {
						// 永久拒絕或是最初的請求拒絕
						LogUtil.Companion.e(TAG, "GPS权限被永久拒绝或首次请求");
						gpsPromise.reject(ERROR_GPS_FOREVER_REJECT, "GPS permission permanently denied");
					}
				} else {
					// 無法檢查是否能再次請求，預設返回E_GPS_REJECT
					gpsPromise.reject(ERROR_GPS_REJECT, "GPS permission denied - no activity");
				}
				gpsPromise = null;
			}
		}
	}

	// 获取GPS位置信息的方法
	private void afterGetGPS() {
		// An earlier timeout is cancelled first so it cannot reject the promise this call serves.
		// The steps are: activity, location service, provider check, last known location, and only
		// then live updates with a timeout.
		LogUtil.Companion.i(TAG, "afterGetGPS调用");
		cancelGpsTimeout();

		try {
			Activity activity = getCurrentActivity();
			if (activity == null) {
				if (gpsPromise != null) {
					gpsPromise.reject("E_NO_ACTIVITY", "Activity reference is null");
					gpsPromise = null;
				}
				return;
			}

			// A missing location service uses the permanent-denial code, the same as a permanent
			// refusal.
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				if (gpsPromise != null) {
					gpsPromise.reject(ERROR_GPS_FOREVER_REJECT, "Location service is not available");
					gpsPromise = null;
				}
				return;
			}

			// 检查位置服务是否启用
			boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With neither GPS nor network enabled, asking again cannot help, so the
			// permanent-denial code is used here too.
			if (!isGpsEnabled && !isNetworkEnabled) {
				if (gpsPromise != null) {
					gpsPromise.reject(ERROR_GPS_FOREVER_REJECT, "Location services are disabled");
					gpsPromise = null;
				}
				return;
			}

			// 设置位置监听器
			LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					try {
						JSONObject locationData = new JSONObject();
						String latitude = String.valueOf(location.getLatitude());
						String longitude = String.valueOf(location.getLongitude());
						locationData.put("latitude", latitude);
						locationData.put("longitude", longitude);
						locationData.put("altitude", String.valueOf(location.getAltitude()));

						// 同步到 GameConfigHelper
						GameConfigHelper.INSTANCE.getGameConfig().setGps(String.format("%s %s", longitude, latitude));

						if (gpsPromise != null) {
							gpsPromise.resolve(locationData.toString());
							gpsPromise = null;
						}

						// 清除超时计时器和停止监听
						cancelGpsTimeout();
						locationManager.removeUpdates(this);
					} catch (JSONException e) {
						LogUtil.Companion.e(TAG, "onLocationChanged 异常: " + e.getClass().getSimpleName());
						if (gpsPromise != null) {
							gpsPromise.reject("E_JSON_ERROR", "Failed to create GPS JSON response");
							gpsPromise = null;
						}
						// 清除超时计时器和停止监听
						cancelGpsTimeout();
						locationManager.removeUpdates(this);
					}
				}

				// These callbacks only log. A provider turning off mid-request does not end it;
				// the timeout or a fix does.
				@Override
				public void onProviderDisabled(String provider) {
					LogUtil.Companion.d(TAG, "Location provider disabled: " + provider);
				}

				@Override
				public void onProviderEnabled(String provider) {
					LogUtil.Companion.d(TAG, "Location provider enabled: " + provider);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					LogUtil.Companion.d(TAG, "Location provider status changed: " + provider + ", status: " + status);
				}
			};

			// 尝试获取最后已知位置，如果没有则请求更新
			try {
				// GPS is tried before network. A cached fix settles the promise at once, and no
				// listener or timeout is set up.
				Location lastKnownLocation = null;

				// 首先尝试 GPS
				if (isGpsEnabled) {
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				// 如果 GPS 没有最后已知位置，尝试网络定位
				if (lastKnownLocation == null && isNetworkEnabled) {
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (lastKnownLocation != null) {
					// 有最后已知位置，直接使用
					JSONObject locationData = new JSONObject();
					locationData.put("latitude", String.valueOf(lastKnownLocation.getLatitude()));
					locationData.put("longitude", String.valueOf(lastKnownLocation.getLongitude()));
					locationData.put("altitude", String.valueOf(lastKnownLocation.getAltitude()));

					// 同步到 GameConfigHelper
					GameConfigHelper.INSTANCE.getGameConfig().setGps(String.format("%s %s", lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude()));

					if (gpsPromise != null) {
						gpsPromise.resolve(locationData.toString());
						gpsPromise = null;
					}
				} else {
					// 没有最后已知位置，开始请求位置更新
					List<String> providersToRequest = new ArrayList<>();

					if (isGpsEnabled) {
						// Updates are delivered on the main looper, the same thread the timeout
						// handler runs on.
						locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
						providersToRequest.add("gps");
					}

					if (isNetworkEnabled) {
						locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
						providersToRequest.add("network");
					}

					// 设置超时处理
					gpsTimeoutRunnable = new Runnable() {
						@Override
						public void run() {
							gpsTimeoutRunnable = null;

							if (gpsPromise != null) {
								gpsPromise.reject("E_LOCATION_TIMEOUT", "GPS location request timed out");
								gpsPromise = null;
							}

							locationManager.removeUpdates(locationListener);
						}
					};

					// 30000 ms, i.e. 30 seconds without a fix before the promise is rejected.
					gpsTimeoutHandler.postDelayed(gpsTimeoutRunnable, 30000);

					LogUtil.Companion.i(TAG, "开始请求位置更新，使用provider: " + providersToRequest);
				}
			} catch (SecurityException e) {
				LogUtil.Companion.e(TAG, "afterGetGPS 异常: " + e.getClass().getSimpleName());
				if (gpsPromise != null) {
					gpsPromise.reject("E_SECURITY", "Security exception: " + e.getMessage());
					gpsPromise = null;
				}
			}

		}
		catch (Exception e) {
			LogUtil.Companion.e(TAG, "afterGetGPS 异常: " + e.getClass().getSimpleName());
			if (gpsPromise != null) {
				gpsPromise.reject("E_GPS_ERROR", "GPS error: " + e.getMessage());
				gpsPromise = null;
			}
		}
	}

	/**
	 * 统一清理 GPS 超时任务
	 */
	private void cancelGpsTimeout() {
		// Removes only the pending timeout. The listener is left registered, so callers that also
		// need it gone either run the runnable (clear) or call removeUpdates (the listener).
		if (gpsTimeoutRunnable != null) {
			gpsTimeoutHandler.removeCallbacks(gpsTimeoutRunnable);
			gpsTimeoutRunnable = null;
		}
	}

	/**
	 * Forwards the key to the delegate on the main thread; with no delegate it does nothing.
	 */
	@ReactMethod
	public void clickCustomEvent(String key) {
		LogUtil.Companion.i(TAG, "clickCustomEvent");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AviaPaymentManager.INSTANCE.getDelegate() != null) {
					AviaPaymentManager.INSTANCE.getDelegate().paymentDidClickCustomEvent(key);
				}
			}
		});
	}

	/**
	 * Emits through RCTDeviceEventEmitter with a JSON string payload, or null. Failures, such as
	 * no JS module being available, are only logged, so native callers get no signal.
	 */
	private void sendEvent(String eventName, @Nullable String params) {
		try {
			ReactApplicationContext reactContext = getReactApplicationContext();
			DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
				reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
			eventEmitter.emit(eventName, params);
			LogUtil.Companion.i(TAG, "Event sent to RN: " + eventName);
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "sendEvent 异常: " + e.getClass().getSimpleName());
			LogUtil.Companion.e(TAG, "Failed to send event to RN: " + eventName);
		}
	}

	/**
	 * Builds {"product":...,"request":{...,"sessionID":...}}, adding each part only when present,
	 * so an empty state sends "{}". The Gson output is turned into JSONObject so the parts nest as
	 * objects rather than quoted strings.
	 */
	public void presentPaymentReactView() {
		LogUtil.Companion.d(TAG, "presentPaymentReactView");

		// 发送产品和参数信息到 RN
		try {
			JSONObject params = new JSONObject();

			// 添加产品信息
			if (BridgeHelper.gameProduct != null) {
				JSONObject productJson = new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.gameProduct));
				params.put("product", productJson);
			}

			// 添加 PayRequest 参数
			if (BridgeHelper.INSTANCE.getPayRequest() != null) {
				JSONObject requestJson = new JSONObject(GsonUtil.Companion.toJson(BridgeHelper.INSTANCE.getPayRequest()));
				requestJson.put("sessionID", TrackHelper.INSTANCE.getSessionId());
				params.put("request", requestJson);
			}
			sendEvent("presentPaymentReactView", params.toString());
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "发送 presentPaymentReactView 失败: " + e.getClass().getSimpleName());
		}
	}

	/**
	 * Maps the environment to a label; every value other than test, sandbox and staging becomes
	 * "prod". Switching on a null enum throws NullPointerException.
	 */
	private String getEnv() {
		AviaPaymentEnvironment paymentMode = GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode();
		switch (paymentMode) {
			case AviaPaymentEnvironmentTest:
				return "test";
			case AviaPaymentEnvironmentSandbox:
				return "sandbox";
			case AviaPaymentEnvironmentStaging:
				return "staging";
			default:
				return "prod";
		}
	}

	/**
	 * Numeric form sent by start as "environment", e.g. Sandbox gives "1". A null mode throws
	 * NullPointerException, which start's catch turns into an E_VERSION rejection.
	 */
	private String getPaymentMode() {
		AviaPaymentEnvironment paymentMode = GameConfigHelper.INSTANCE.getGameConfig().getPaymentMode();
		switch (paymentMode) {
			case AviaPaymentEnvironmentTest:
				return "0";
			case AviaPaymentEnvironmentSandbox:
				return "1";
			case AviaPaymentEnvironmentStaging:
				return "2";
			default:
				return "3";
		}
	}

	/**
	 * Emits updateUserToken with a payload whose userToken key holds an empty string; failures are
	 * only logged.
	 */
	public void updateUserToken() {
		try {
			JSONObject params = new JSONObject();
			params.put("userToken", "");
			sendEvent("updateUserToken", params.toString());
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "updateUserToken 异常: " + e.getClass().getSimpleName());
		}
	}

	/**
	 * 处理 Cash App 支付结果
	 */
	private void handleCashAppResult(PaySDKResultEvent event) {
		// Resolves with {"status":n}, passing the event's status through unchanged. Any exception
		// rejects with "-1". The promise is nulled in every case, so later results for the same
		// flow are ignored.
		try {
			int status = event.getCashAppStatus();
			LogUtil.Companion.i(TAG, "Cash App 结果, status: " + status);

			if (cashAppPromise != null) {
				JSONObject result = new JSONObject();
				result.put("status", status);
				cashAppPromise.resolve(result.toString());
			}
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "handleCashAppResult 异常: " + e.getClass().getSimpleName());
			LogUtil.Companion.e(TAG, "cashAppPromise发送错误: " + e.getMessage());
			if (cashAppPromise != null) {
				cashAppPromise.reject("-1", e.getMessage());
			}
		}
		cashAppPromise = null;
	}

	/**
	 * 处理 Google Pay 支付结果
	 */
	private void handleGooglePayResult(PaySDKResultEvent event) {
		// Same shape as the Cash App handler: {"status":n} on success, "-1" on exception, and the
		// promise always nulled.
		try {
			int status = event.getGooglePayStatus();
			LogUtil.Companion.i(TAG, "Google Pay 结果, status: " + status);

			if (googlePayPromise != null) {
				JSONObject result = new JSONObject();
				result.put("status", status);
				googlePayPromise.resolve(result.toString());
			}
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "handleGooglePayResult 异常: " + e.getClass().getSimpleName());
			LogUtil.Companion.e(TAG, "googlePayPromise发送错误: " + e.getMessage());
			if (googlePayPromise != null) {
				googlePayPromise.reject("-1", e.getMessage());
			}
		}
		googlePayPromise = null;
	}

	/**
	 * Same shape as the Cash App handler, for the Klarna promise.
	 */
	private void handleKlarnaResult(PaySDKResultEvent event) {
		try {
			int status = event.getKlarnaStatus();
			LogUtil.Companion.i(TAG, "Klarna 结果, status: " + status);

			if (klarnaPromise != null) {
				JSONObject result = new JSONObject();
				result.put("status", status);
				klarnaPromise.resolve(result.toString());
			}
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "handleKlarnaResult 异常: " + e.getClass().getSimpleName());
			LogUtil.Companion.e(TAG, "klarnaPromise发送错误: " + e.getMessage());
			if (klarnaPromise != null) {
				klarnaPromise.reject("-1", e.getMessage());
			}
		}
		klarnaPromise = null;
	}

	/**
	 * 发送关闭页面的消息到 RN
	 */
	public void sendCloseRnPageMessage() {
		// Emits dismissPaymentReactView with no payload. Unlike dismiss, it posts no
		// FinishActivityEvent and leaves pending promises in place.
		try {
			sendEvent("dismissPaymentReactView", null);
			LogUtil.Companion.i(TAG, "Close message sent");
		} catch (Exception e) {
			LogUtil.Companion.e(TAG, "sendCloseRnPageMessage 异常: " + e.getClass().getSimpleName());
			LogUtil.Companion.e(TAG, "Failed to send close message");
		}
	}


}
