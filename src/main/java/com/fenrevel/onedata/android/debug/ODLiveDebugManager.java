/*
 * Runs the debug-only live debugging connection: a floating ball on the foreground Activity opens
 * a guide dialog, which launches the QR scanner, and the scanned URL is parsed into a token and
 * domain and sent as a POST bind request on one background thread. Three atomic flags shared by
 * the main and network threads control visibility: isHideInScanner suppresses the ball from
 * scanner launch until a failure, isConnecting rejects taps and scans while a bind is pending, and
 * isSendToServer hides the ball after success until setFloatingBallEnabled(true) resets it.
 * Results are posted back to the main handler, and each posted callback first checks that its bind
 * task is still the current one.
 */
package com.fenrevel.onedata.android.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfoExt;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时调试扫码连接
 * 1）入口：悬浮球 -> 引导弹窗 -> 扫码页。
 * 2）引导弹窗标题：实时验证扫码
 * 3）弹窗提示内容（左对齐）：
 *    1. 请扫描「埋点平台-数据验证-实时验证（扫码连接）」二维码
 *    2. 请开启相机权限
 * 4）弹窗选项：取消 开始扫码
 * 5）引导弹窗选择取消仅关闭弹窗；扫码成功后的确认弹窗选择取消，弹窗、扫码页均关闭
 * 6）选择开始扫码，弹窗关闭，跳转扫码页
 * 进入扫码页及连接过程中悬浮球不展示（由 {@link #isHideInScanner} 维护）。
 * <p>
 * 初始化 / 重试在 {@link #showFloatingBallIfNeeded} / {@link #setFloatingBallEnabled} 触发。
 * 悬浮球 {@link #attachFloatingBallWithRetry}：同 Activity 幂等；找不到 Activity 或 DecorView 未就绪时最多重试 {@link #ATTACH_RETRY_MAX} 次（300ms 间隔）。
 * <p>
 * {@link ODConfigPrivate#getInstance()} 为空或 SDK 未启动时不展示悬浮球。
 * 仅非 Release 模式展示悬浮球，可通过 {@link #setFloatingBallEnabled} 关闭。
 * 悬浮球跟随当前前台 Activity 展示，切换页面时重新挂载。
 */
public class ODLiveDebugManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile ODLiveDebugManager sInstance;

    private static final String TAG = "[OneData]";
    /**
     * Appended to the normalized domain, with the token added as the only query parameter.
     */
    private static final String BIND_PATH = "/amp-udp-tracking-admin/api/v1/validation/devices/scan";
    /**
     * Connect and read each time out after 10 s, so a stalled bind ends in the network-failure
     * path.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;

    /**
     * Set to false by the ball's close button; only setFloatingBallEnabled(true) turns it back on.
     */
    private volatile boolean floatingBallEnabled = true;

    /**
     * 首次连接结果
     */
    private final AtomicBoolean isSendToServer = new AtomicBoolean(false);

    /**
     * 首次连接未完成
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);

    /**
     * 开启扫码到首次连接失败期间隐藏悬浮球
     */
    private final AtomicBoolean isHideInScanner = new AtomicBoolean(false);

    /**
     * All view work, dialogs and bind results are posted here so they run on the main thread
     * whatever thread calls in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created once, lazily, on the application context and moved between Activities rather than
     * recreated.
     */
    private ODLiveDebugFloatingBall floatingBall;

    /**
     * 弱引用避免持有
     */
    private WeakReference<Activity> attachedActivityRef = new WeakReference<>(null);

    /**
     * 在悬浮球首次挂载成功前的延迟重试次数
     */
    private static final int ATTACH_RETRY_MAX = 10;
    /**
     * With ATTACH_RETRY_MAX of 10, an attach gives up after about 3 s (10 × 300 ms).
     */
    private static final long ATTACH_RETRY_INTERVAL_MS = 300L;

    private static final int DIALOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    /**
     * The current bind task; isBindFutureActive compares by identity, so a task replaced here
     * becomes stale and its callbacks do nothing.
     */
    private final AtomicReference<Future<?>> bindFuture = new AtomicReference<>(null);
    /**
     * Holds the open connection so cancelBindRequest, on another thread, can disconnect it and
     * unblock a pending connect or read.
     */
    private final AtomicReference<HttpURLConnection> bindConnection = new AtomicReference<>(null);
    /**
     * A single thread runs bind requests one at a time; it is a daemon thread so it does not keep
     * the process alive.
     */
    private final ExecutorService networkExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics.sdk.liveDebug");
        thread.setDaemon(true);
        return thread;
    });

    private ODLiveDebugManager() {
    }

    public static ODLiveDebugManager getInstance() {
        if (sInstance == null) {
            synchronized (ODLiveDebugManager.class) {
                if (sInstance == null) {
                    sInstance = new ODLiveDebugManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Skips the scanner itself; for any other caller, including the null passed from failure
     * paths, it first clears isHideInScanner, so every such call lifts the scanner suppression.
     * While a bind is pending it only shows the connecting toast.
     */
    public void showFloatingBallIfNeeded(Activity activity) {
        if (activity instanceof ODLiveDebugScannerActivity) {
            return;
        }
        isHideInScanner.set(false);
        if (!shouldShowFloatingBall()) {
            return;
        }
        if (rejectIfConnecting()) {
            return;
        }
        // Posted so the attach runs on the main thread even when this is called from elsewhere.
        mainHandler.post(() -> attachFloatingBallWithRetry(activity, 0));
    }

    /**
     * 同一 Activity 已首次挂载则幂等；未 attach 时 DecorView 未就绪只延迟重试；重试次数耗尽仍没有 DecorView 就放弃本次挂载
     */
    private void attachFloatingBallWithRetry(Activity activity, int retryCount) {
        // Rechecked because state can change between posting and running, for example the ball
        // being closed meanwhile.
        if (!shouldShowFloatingBall()) {
            return;
        }
        ODConfigPrivate config = ODConfigPrivate.getInstance();
        if (config == null) {
            return;
        }
        // Resolution order is the given Activity, then the previously attached one, then the
        // resumed non-scanner Activity found by reflection.
        Activity target = getValidActivity(activity);
        if (target == null) {
            // No retry while the scanner is in front; the next showFloatingBallIfNeeded call after
            // it closes starts a new attach.
            if (isScannerInForeground()) {
                return;
            }
            if (retryCount < ATTACH_RETRY_MAX) {
                // Retries pass null so each attempt looks for the foreground Activity again;
                // attempts with retryCount 0 to 9 reschedule, and at 10 it logs and stops.
                mainHandler.postDelayed(
                        () -> attachFloatingBallWithRetry(null, retryCount + 1),
                        ATTACH_RETRY_INTERVAL_MS
                );
            } else {
                ODLog.d(TAG, "[LiveDebug] 未找到前台 Activity，悬浮球暂未展示");
            }
            return;
        }
        // Idempotent: a ball already in the view tree of this same live Activity is left alone.
        if (isFloatingBallAttached() && isSameActivity(target)) {
            return;
        }
        // The window or its DecorView is not ready yet, so the retry keeps the same target instead
        // of searching again.
        if (target.getWindow() == null || target.getWindow().getDecorView() == null) {
            if (retryCount < ATTACH_RETRY_MAX) {
                mainHandler.postDelayed(
                        () -> attachFloatingBallWithRetry(target, retryCount + 1),
                        ATTACH_RETRY_INTERVAL_MS
                );
            } else {
                ODLog.d(TAG, "[LiveDebug] DecorView 未就绪，悬浮球暂未展示");
            }
            return;
        }
        // Tapping the ball opens the guide dialog; closing it disables the ball entirely through
        // setFloatingBallEnabled(false).
        if (floatingBall == null) {
            Context appContext = config.getContext().getApplicationContext();
            floatingBall = new ODLiveDebugFloatingBall(appContext);
            floatingBall.setOnTapListener(this::openScanner);
            floatingBall.setOnCloseListener(() -> setFloatingBallEnabled(false));
        }
        floatingBall.attachToActivity(target);
        // Recorded so isSameActivity and getValidActivity can find this Activity later, weakly
        // held so it is not kept alive.
        attachedActivityRef = new WeakReference<>(target);
        ODLog.d(TAG, "[LiveDebug] 悬浮球已展示（仅 Debug）");
    }

    /**
     * Applies the same gates as the ball, then refuses while a bind is pending or the scanner is
     * already in front, and shows the guide dialog on a valid non-scanner Activity.
     */
    public void openScanner() {
        if (!shouldShowFloatingBall()) {
            return;
        }
        if (rejectIfConnecting()) {
            return;
        }
        if (isScannerInForeground()) {
            return;
        }
        Activity activity = getValidActivity(null);
        if (activity == null) {
            ODExtraTool.showToastWithMessage("无法打开扫码页");
            return;
        }
        showScannerGuideDialog(activity);
    }

    public void handleScannedContent(Activity scannerActivity, String rawValue) {
        // Every branch runs on the main thread because it finishes the scanner and may show a
        // dialog. Empty or unparsable content finishes the scanner and brings the ball back.
        mainHandler.post(() -> {
            ODLog.d(TAG, "[LiveDebug] 扫码内容: " + rawValue);
            if (TextUtils.isEmpty(rawValue)) {
                ODExtraTool.showToastWithMessage("未识别到二维码内容");
                if (scannerActivity != null && !scannerActivity.isFinishing()) {
                    scannerActivity.finish();
                }
                showFloatingBallIfNeeded(null);
                return;
            }
            // parts is {token, domain}; null when either query value is missing or empty.
            String[] parts = parseLiveDebugURL(rawValue);
            if (parts == null) {
                ODExtraTool.showToastWithMessage("未识别到调试信息，请重新扫码");
                if (scannerActivity != null && !scannerActivity.isFinishing()) {
                    scannerActivity.finish();
                }
                showFloatingBallIfNeeded(null);
                return;
            }
            String token = parts[0];
            String domain = parts[1];
            // Without a live scanner Activity there is no window for the confirmation dialog, so
            // it connects directly.
            if (scannerActivity == null || scannerActivity.isFinishing()) {
                connectWithToken(token, domain);
                return;
            }
            new AlertDialog.Builder(scannerActivity, DIALOG_THEME)
                    .setTitle("扫码成功")
                    .setMessage("是否连接实时调试？")
                    .setCancelable(false)
                    .setNegativeButton("取消", (d, w) -> {
                        // Cancel closes both the dialog and the scanner and restores the ball.
                        scannerActivity.finish();
                        showFloatingBallIfNeeded(null);
                    })
                    .setPositiveButton("连接", (d, w) -> {
                        scannerActivity.finish();
                        // connectWithToken sets isConnecting synchronously, so later
                        // showFloatingBallIfNeeded calls are rejected until the bind completes.
                        connectWithToken(token, domain);
                    })
                    .show();
        });
    }

    /**
     * Gates in order: a non-release config, no bind pending, not already connected, and both
     * values non-empty. Unlike shouldShowFloatingBall it does not check isStarted or
     * floatingBallEnabled.
     */
    public void connectWithToken(String token, String domain) {
        ODConfigPrivate config = ODConfigPrivate.getInstance();
        if (config == null || config.isRelease()) {
            return;
        }
        if (rejectIfConnecting()) {
            return;
        }
        if (isSendToServer.get()) {
            ODExtraTool.showToastWithMessage("已连接实时调试");
            return;
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(domain)) {
            ODExtraTool.showToastWithMessage("未识别到调试信息，请重新扫码");
            showFloatingBallIfNeeded(null);
            return;
        }
        // Both flags are set before the request starts so any call arriving while it is in flight
        // is rejected; the response handling clears isConnecting.
        isHideInScanner.set(true);
        isConnecting.set(true);
        ODExtraTool.showToastWithMessage("正在连接实时调试...");
        requestBind(token, domain);
    }

    /**
     * 开启时重置连接状态并尝试展示悬浮球；关闭时取消连接请求并移除悬浮球
     */
    public void setFloatingBallEnabled(boolean enabled) {
        // Enabling also clears a previous successful connection, so the ball can show and a new
        // scan can connect again.
        if (enabled) {
            floatingBallEnabled = true;
            isSendToServer.set(false);
            isConnecting.set(false);
            isHideInScanner.set(false);
            cancelBindRequest();
            showFloatingBallIfNeeded(null);
            return;
        }
        // Disabling an already disabled ball is a no-op.
        if (!floatingBallEnabled) {
            return;
        }
        floatingBallEnabled = false;
        cancelBindRequest();
        isConnecting.set(false);
        isHideInScanner.set(false);
        // Detach is posted because this is called from the ball's close listener and possibly
        // other threads.
        mainHandler.post(() -> {
            if (floatingBall != null) {
                floatingBall.detach();
            }
            ODLog.d(TAG, "[LiveDebug] 悬浮球已关闭");
        });
    }

    private void showScannerGuideDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        // show() returns the dialog, and the message view is only found after showing, so the left
        // alignment is applied afterwards; the null check covers themes without that view.
        TextView messageView = new AlertDialog.Builder(activity, DIALOG_THEME)
                .setTitle("实时验证扫码")
                .setMessage("1. 请扫描「埋点平台-数据验证-实时验证（扫码连接）」二维码\n"
                        + "2. 请开启相机权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("开始扫码", (d, w) -> launchScanner(activity))
                .show()
                .findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setGravity(Gravity.START);
        }
    }

    private void launchScanner(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            ODExtraTool.showToastWithMessage("无法打开扫码页");
            return;
        }
        // Set before starting the scanner so ball attaches triggered during the transition are
        // suppressed.
        isHideInScanner.set(true);
        mainHandler.post(() -> {
            if (floatingBall != null) {
                floatingBall.detach();
            }
        });
        try {
            activity.startActivity(new Intent(activity, ODLiveDebugScannerActivity.class));
        } catch (Exception e) {
            // On failure the suppression is undone and the ball is shown again on the same
            // Activity.
            isHideInScanner.set(false);
            showFloatingBallIfNeeded(activity);
            ODExtraTool.showToastWithMessage("无法打开扫码页");
            ODLog.d(TAG, "[LiveDebug] 打开扫码页失败: " + e.getMessage());
        }
    }

    /**
     * Cancels any earlier bind first so at most one task is current. The callable cannot name the
     * task it is being assigned to, so it reads the task through ref, which is filled right after
     * construction.
     */
    private void requestBind(String token, String domain) {
        cancelBindRequest();
        AtomicReference<FutureTask<Void>> ref = new AtomicReference<>();
        FutureTask<Void> task = new FutureTask<>(() -> {
            runBindRequest(ref.get(), token, domain);
            return null;
        });
        ref.set(task);
        // bindFuture is set before execute so the first isBindFutureActive check in runBindRequest
        // already sees this task.
        bindFuture.set(task);
        networkExecutor.execute(task);
    }

    private void runBindRequest(FutureTask<Void> task, String token, String domain) {
        // The same cancellation check is repeated before each blocking stage: URL parsing,
        // opening, writing and in the error path.
        if (!isBindFutureActive(task) || Thread.currentThread().isInterrupted()) {
            return;
        }
        // If encoding fails the raw token is used unchanged.
        String encodedToken = token;
        try {
            encodedToken = URLEncoder.encode(token, "UTF-8");
        } catch (Exception ignored) {
        }
        final String urlString =
                normalizedBaseURL(domain) + BIND_PATH + "?token=" + encodedToken;

        final JSONObject body = new JSONObject();
        try {
            body.put("os", "android");
            // Missing values are sent as the literal string "null", passed as the fallback to
            // ODExtraTool.nonEmpty.
            body.put("device_id", ODExtraTool.nonEmpty(ODPresetCommonProperties.getDeviceId(), "null"));
            body.put("internal_app_id", ODExtraTool.nonEmpty(ODPresetCommonProperties.getInternalAppId(), "null"));
            body.put("device_type", ODExtraTool.nonEmpty(ODPresetDeviceInfoExt.getDeviceType(), "null"));
        } catch (Exception e) {
            // A body-building failure ends the attempt on the main thread with the
            // invalid-parameter toast, but only if this task is still current.
            mainHandler.post(() -> {
                if (!isBindFutureActive(task)) {
                    return;
                }
                isConnecting.set(false);
                ODExtraTool.showToastWithMessage("参数无效，请重新扫码开启");
                showFloatingBallIfNeeded(null);
            });
            return;
        }

        ODLog.d(TAG, "[LiveDebug] 请求连接: " + urlString + " body=" + body);

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            if (!isBindFutureActive(task) || Thread.currentThread().isInterrupted()) {
                return;
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");

            // Published before the write so a cancel during connect, write or read can disconnect
            // this exact connection.
            bindConnection.set(conn);
            if (!isBindFutureActive(task) || Thread.currentThread().isInterrupted()) {
                return;
            }

            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends a Content-Length header instead of buffering the body.
            conn.setFixedLengthStreamingMode(payload.length);
            OutputStream os = conn.getOutputStream();
            os.write(payload);
            os.flush();
            os.close();

            final int status = conn.getResponseCode();
            // The body is read only for HTTP 200; other statuses pass an empty string and
            // handleBindResponse reports an HTTP failure.
            final String response = status == HttpURLConnection.HTTP_OK ? readStream(conn.getInputStream()) : "";
            final HttpURLConnection finishedConn = conn;
            mainHandler.post(() -> {
                if (!isBindFutureActive(task)) {
                    return;
                }
                // compareAndSet clears the shared references only if they still point at this
                // request, leaving a newer one untouched.
                bindConnection.compareAndSet(finishedConn, null);
                bindFuture.compareAndSet(task, null);
                handleBindResponse(status, response, null);
            });
        } catch (Exception e) {
            // A disconnect from cancelBindRequest surfaces here as an exception; the active check
            // drops it without any toast.
            if (!isBindFutureActive(task) || Thread.currentThread().isInterrupted()) {
                return;
            }
            ODLog.d(TAG, "[LiveDebug] 网络失败: " + e.getMessage());
            mainHandler.post(() -> {
                if (!isBindFutureActive(task)) {
                    return;
                }
                bindFuture.compareAndSet(task, null);
                handleBindResponse(-1, null, e);
            });
        } finally {
            // Cleared only if it still holds this connection; the connection is disconnected in
            // every outcome.
            bindConnection.compareAndSet(conn, null);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Always clears isConnecting first. Outcomes are checked in order: transport error, non-200
     * status, then the body's "code" field, where 200 means connected and anything else is an
     * error.
     */
    private void handleBindResponse(int statusCode, String response, Exception error) {
        isConnecting.set(false);
        if (error != null || statusCode < 0) {
            ODExtraTool.showToastWithMessage("网络失败，请检查网络后重试");
            showFloatingBallIfNeeded(null);
            return;
        }
        if (statusCode != HttpURLConnection.HTTP_OK) {
            ODLog.d(TAG, "[LiveDebug] HTTP 失败 status=" + statusCode);
            ODExtraTool.showToastWithMessage("网络失败，请稍后重试");
            showFloatingBallIfNeeded(null);
            return;
        }
        JSONObject json = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                json = new JSONObject(response);
            } catch (Exception ignored) {
            }
        }
        // An empty or non-JSON body yields -1, shown as "连接失败(-1)" unless a message is found.
        int code = json != null ? json.optInt("code", -1) : -1;
        if (code == 200) {
            // isSendToServer makes shouldShowFloatingBall return false, so the ball stays hidden
            // until setFloatingBallEnabled(true).
            isSendToServer.set(true);
            isHideInScanner.set(false);
            if (floatingBall != null) {
                floatingBall.detach();
            }
            ODExtraTool.showToastWithMessage("连接成功");
            ODLog.d(TAG, "[LiveDebug] 连接成功");
            return;
        }
        String errorCode = null;
        String errorMessage = null;
        if (json != null) {
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                JSONObject first = errors.optJSONObject(0);
                if (first != null) {
                    // The code may be a number or a string; String.valueOf makes 40010 and "40010"
                    // compare the same.
                    Object rawCode = first.opt("code");
                    errorCode = rawCode != null ? String.valueOf(rawCode) : null;
                    errorMessage = first.optString("message", "");
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = null;
                    }
                }
            }
            // A top-level "message" is used only when the first errors entry gave none.
            if (TextUtils.isEmpty(errorMessage)) {
                String topMessage = json.optString("message", "");
                if (!TextUtils.isEmpty(topMessage)) {
                    errorMessage = topMessage;
                }
            }
        }
        // Codes 40010 and 40003 each have their own fallback text; a server message, when present,
        // takes precedence.
        if ("40010".equals(errorCode)) {
            ODExtraTool.showToastWithMessage(
                    TextUtils.isEmpty(errorMessage) ? "二维码已过期，请刷新后重新扫码" : errorMessage);
            showFloatingBallIfNeeded(null);
            return;
        }
        if ("40003".equals(errorCode)) {
            ODExtraTool.showToastWithMessage(
                    TextUtils.isEmpty(errorMessage) ? "参数无效，请重新扫码开启" : errorMessage);
            showFloatingBallIfNeeded(null);
            return;
        }
        // Example: {"code":500} with no message shows "连接失败(500)".
        ODExtraTool.showToastWithMessage(TextUtils.isEmpty(errorMessage) ? "连接失败(" + code + ")" : errorMessage);
        showFloatingBallIfNeeded(null);
    }

    /**
     * 是否展示悬浮球
     * @return true 展示悬浮球
     */
    private boolean shouldShowFloatingBall() {
        // Checks run in a fixed order, each logging why it refuses; the scanner-suppression flag
        // is checked last, so it matters only when all the other conditions allow the ball.
        ODConfigPrivate config = ODConfigPrivate.getInstance();
        if (config == null || !config.isStarted()) {
            ODLog.d(TAG, "[LiveDebug] SDK 尚未启动");
            return false;
        }
        if (config.isRelease()) {
            ODLog.d(TAG, "[LiveDebug] 非 Debug 模式");
            return false;
        }
        if (!floatingBallEnabled) {
            ODLog.d(TAG, "[LiveDebug] 悬浮球开关关闭");
            return false;
        }
        if (isSendToServer.get()) {
            ODLog.d(TAG, "[LiveDebug] 已连接成功");
            return false;
        }
        ODLog.d(TAG, "[LiveDebug] 悬浮球压制状态: " + isHideInScanner.get());
        return !isHideInScanner.get();
    }

    private String normalizedBaseURL(String domain) {
        String normalizedDomain = domain.trim();
        while (normalizedDomain.endsWith("/")) {
            normalizedDomain = normalizedDomain.substring(0, normalizedDomain.length() - 1);
        }
        String lower = normalizedDomain.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return "https://" + normalizedDomain;
        }
        return normalizedDomain;
    }

    /**
     * 解析URL：https://live-debug.example/?domain=xxx&token=xxx
     * 返回 {token, domain}
     */
    private String[] parseLiveDebugURL(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String trimmed = raw.trim().replaceAll("\\s+", "");
        String token = null;
        String domain = null;
        int q = trimmed.indexOf('?');
        if (q >= 0 && q + 1 < trimmed.length()) {
            String query = trimmed.substring(q + 1);
            token = queryValueForKey("token", query);
            domain = queryValueForKey("domain", query);
        }
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(domain)) {
            return new String[]{token, domain};
        }
        return null;
    }

    /**
     * 查询 key 对应的值，key 必须作为完整的参数名匹配（位于开头或紧跟在 & 之后）
     * 如：v1=xxx&token=xxx&domain=xxx 或 token=xxx&domain=xxx
     */
    private String queryValueForKey(String key, String query) {
        // The boundary check rejects matches inside longer names. Example: in
        // "v1=1&mytoken=a&token=b", "token=" is first found inside "mytoken" after a 'y', so the
        // search moves past it and returns "b". The value is URL-decoded; if decoding fails the
        // raw value is kept. An empty value returns "", which parseLiveDebugURL rejects.
        String needle = key + "=";
        int searchFrom = 0;
        while (true) {
            int index = query.indexOf(needle, searchFrom);
            if (index < 0) {
                return null;
            }
            boolean atBoundary = (index == 0) || (index > 0 && query.charAt(index - 1) == '&');
            if (atBoundary) {
                int valueStart = index + needle.length();
                int valueEnd = query.indexOf('&', valueStart);
                String value = valueEnd < 0 ? query.substring(valueStart) : query.substring(valueStart, valueEnd);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception ignored) {
                }
                return value;
            }
            searchFrom = index + needle.length();
        }
    }

    /**
     * Reads the framework's hidden ActivityThread.mActivities map by reflection and skips records
     * that are paused or finishing. It returns the first record matching wantScanner in map
     * iteration order, and any reflection failure yields null.
     */
    private static Activity findResumedActivity(boolean wantScanner) {
        try {
            Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClz.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClz.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object mActivities = activitiesField.get(activityThread);
            if (!(mActivities instanceof Map)) {
                return null;
            }
            for (Object record : ((Map<?, ?>) mActivities).values()) {
                if (record == null) {
                    continue;
                }
                Class<?> holderClz = record.getClass();
                Field pausedField = holderClz.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (pausedField.getBoolean(record)) {
                    continue;
                }
                Field activityField = holderClz.getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activityRef = activityField.get(record);
                if (!(activityRef instanceof Activity)) {
                    continue;
                }
                Activity resumed = (Activity) activityRef;
                if (resumed.isFinishing()) {
                    continue;
                }
                boolean isScanner = resumed instanceof ODLiveDebugScannerActivity;
                if (wantScanner) {
                    if (isScanner) {
                        return resumed;
                    }
                } else if (!isScanner) {
                    return resumed;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * A scanner or finishing Activity is never returned; the reflection lookup is the last resort.
     */
    private Activity getValidActivity(Activity fallback) {
        if (isValidActivity(fallback)) {
            return fallback;
        }
        Activity attached = attachedActivityRef.get();
        if (isValidActivity(attached)) {
            return attached;
        }
        return findResumedActivity(false);
    }

    /**
     * Stale when cancelled or when bindFuture no longer holds this exact task.
     */
    private boolean isBindFutureActive(Future<?> future) {
        return future != null && !future.isCancelled() && bindFuture.get() == future;
    }

    private void cancelBindRequest() {
        // getAndSet lets a concurrent cancel see each task only once; cancel(true) interrupts the
        // worker, and the disconnect unblocks its pending I/O.
        Future<?> future = bindFuture.getAndSet(null);
        if (future != null) {
            future.cancel(true);
        }
        HttpURLConnection conn = bindConnection.getAndSet(null);
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isValidActivity(Activity activity) {
        // The scanner is excluded so the ball and the guide dialog never use it as their host.
        return activity != null
                && !activity.isFinishing()
                && !(activity instanceof ODLiveDebugScannerActivity);
    }

    private boolean isSameActivity(Activity activity) {
        Activity attached = attachedActivityRef.get();
        return attached != null && attached == activity && !attached.isFinishing();
    }

    private boolean isFloatingBallAttached() {
        // The ball counts as attached while its view has a parent.
        return floatingBall != null && floatingBall.getParent() != null;
    }

    private static boolean isScannerInForeground() {
        return findResumedActivity(true) instanceof ODLiveDebugScannerActivity;
    }

    /**
     * Returns true and shows the connecting toast while a bind is pending; callers then stop.
     */
    private boolean rejectIfConnecting() {
        if (isConnecting.get()) {
            ODExtraTool.showToastWithMessage("正在连接中...");
            return true;
        }
        return false;
    }

    /**
     * Lines are joined without separators, which is enough for a JSON body; any read error returns
     * "", which handleBindResponse treats as code -1.
     */
    private static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
