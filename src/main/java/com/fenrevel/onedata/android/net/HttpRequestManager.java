/*
 * Fetches the server configuration at startup with a GET request, retrying with capped exponential
 * backoff until the body passes validation, the retries run out, or the thread is interrupted. The
 * public fetchServerConfig seeds a RequestTime with the retry counts and the start time. The
 * private overload then sends the request, checks the body through verifyResponseData, adds
 * round-trip timing fields and calls onSuccess. verifyResponseData returns its failure reason in
 * the static sLastVerifyError, which the loop reads right after each check. The loop sleeps on the
 * calling thread between attempts.
 */
package com.fenrevel.onedata.android.net;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求管理器，负责启动阶段拉取服务器配置（带指数退避重试）。
 */
public class HttpRequestManager {

    // 获取服务器配置最大重试次数（无限重试直到成功）
    private static final int StartRequestRetryTime = Integer.MAX_VALUE;
    // 重试时间基数（秒）
    private static final int RetryTimeDefaultBase = 1;
    // 重试时间最大值（秒）
    private static final int MaxRetryTime = 8;
    // 上次响应体校验失败的原因，供重试日志使用
    private static String sLastVerifyError;

    /**
     * 拉取服务器配置（使用默认地址、带无限重试）。
     *
     * @param netCallback 网络回调，成功时 onSuccess() 携带配置 JSON，失败时 onFailure() 携带错误码
     */
    public static void fetchServerConfig(ODCallback.INetCallback netCallback) {
        // Both the remaining and the maximum retry counts start at Integer.MAX_VALUE. On the first
        // failure, countLeft is MAX-1 and the attempt number is 1, so the first wait is 1s.
        RequestTime requestTime =
                new RequestTime(
                        StartRequestRetryTime, SystemClock.elapsedRealtime(), StartRequestRetryTime);
        // A null paramsMap means only the SDK's fixed query parameters are sent.
        fetchServerConfig(ODConfigPrivate.getInstance().getServerCfgURL(), null, requestTime, netCallback);
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    private static HashMap<String, String> generateStartRequestURLParams(HashMap<String, String> paramsMap) {
        // Copies the caller's map so the added keys never change it. The fixed keys overwrite any
        // caller keys with the same name.
        HashMap<String, String> finalMap =
                paramsMap == null ? new HashMap<String, String>() : new HashMap<String, String>(paramsMap);
        finalMap.put("sdk_version", ODPresetCommonProperties.sdkVersion());
        finalMap.put("platform", "Android");
        finalMap.put("device", Build.MODEL);
        finalMap.put("device_id", ODPresetCommonProperties.getAutoDeviceId());
        finalMap.put("app_id", ODPresetCommonProperties.getInternalAppId());
        return finalMap;
    }

    /**
     * 校验服务器返回参数。
     * 返回 JSONObject 时表示校验通过，返回 null 时表示校验不通过；
     * 失败原因写入 sLastVerifyError，供重试日志使用。
     */
    private static JSONObject verifyResponseData(String responseData) {
        // Cleared first so a reason left by an earlier attempt is never logged against this one.
        sLastVerifyError = null;
        try {
            if (TextUtils.isEmpty(responseData)) {
                sLastVerifyError = "empty_response";
                return null;
            }
            JSONObject jsonObject = new JSONObject(responseData);
            int statusCode = jsonObject.getInt("code");
            // Checks the body's own "code" field; the HTTP status was already checked as 200 by
            // the caller.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                sLastVerifyError = "biz_code:" + statusCode;
                ODLog.e("[OneData]", "服务器返回code!=200: " + statusCode);
                return null;
            }
            // getJSONObject throws when "data" is missing or not an object. The catch below
            // records that as the exception's class name and message.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // All three fields are required. If tz is missing, the reason reads
            // "missing_fields:swt=true,tz=false,ts=true".
            if (dataObject.has("swt") && dataObject.has("tz") && dataObject.has("ts")) {
                return jsonObject;
            } else {
                sLastVerifyError =
                        "missing_fields:swt="
                                + dataObject.has("swt")
                                + ",tz="
                                + dataObject.has("tz")
                                + ",ts="
                                + dataObject.has("ts");
                ODLog.e("[OneData]", "服务器返参缺少字段: " + sLastVerifyError);
                return null;
            }
        } catch (Exception e) {
            // The body is cut to its first 256 characters plus "..." to keep the log line bounded.
            String snippet = responseData != null && responseData.length() > 256
                    ? responseData.substring(0, 256) + "..." : responseData;
            sLastVerifyError = e.getClass().getSimpleName() + ":" + e.getMessage() + "|body:" + snippet;
            ODLog.w("[OneData]", "verifyResponseData 异常: " + sLastVerifyError);
            return null;
        }
    }

    /** 执行 GET 请求，失败时指数退避重试（间隔最长 MaxRetryTime 秒）。 */
    private static void fetchServerConfig(
            String url,
            HashMap<String, String> paramsMap,
            RequestTime requestTime,
            ODCallback.INetCallback netCallback) {
        HashMap<String, String> finalMap = generateStartRequestURLParams(paramsMap);
        // The same result object is reused for every attempt. The loop reads its return code after
        // each performGetRequest call, and it starts at -1.
        ODCallback.NetCallbackResult finalResult = new ODCallback.NetCallbackResult(-1, "", "");

        // 发送请求
        HttpService httpService = new HttpService();
        SSLSocketFactory factory = ODConfigPrivate.getInstance().getSSLSocketFactory();

        httpService.performGetRequest(url, finalMap, factory, finalResult);

        // 处理返回状态码
        while (true) {
            // A non-200 status skips body checks and goes straight to backoff.
            if (finalResult.getReturnCode() == HttpURLConnection.HTTP_OK) {
                // 200 仅表示 HTTP 层请求成功，仍需校验响应体参数
                JSONObject serverCfg = verifyResponseData(finalResult.getSuccessResult());
                if (serverCfg != null) {
                    // 回传RTT和服务器时间（rd_begin / rd_end 为本机 elapsedRealtime）
                    long requestBeginTime = requestTime.GetRequestBeginTimes();
                    long requestEndTime = SystemClock.elapsedRealtime();
                    // rt is half the round trip of the last attempt only, since the begin time is
                    // reset before each retry. For example, a begin of 10000 and an end of 10300
                    // give an rt of 150.
                    long rt = (requestEndTime - requestBeginTime) / 2;
                    // A failed put is ignored, and the callback still receives the config.
                    try {
                        serverCfg.put("rt", rt);
                        serverCfg.put("rd_begin", requestBeginTime);
                        serverCfg.put("rd_end", requestEndTime);
                    } catch (JSONException ignored) {
                    }

                    // 成功回调，携带配置 JSON
                    if (netCallback != null) {
                        netCallback.onSuccess(serverCfg);
                    }
                    return;
                }
                // 校验不通过：当作失败继续重试
                ODLog.w("[OneData]", "响应校验失败（" + sLastVerifyError + "），继续重试");
                // onFailure can fire once for every failed check or retry exception during one
                // fetch, and onSuccess may still follow later, so callbacks must tolerate several
                // calls.
                if (netCallback != null) {
                    netCallback.onFailure(
                            ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR.getCode(),
                            "verify_failed:" + (sLastVerifyError != null ? sLastVerifyError : "unknown"));
                }
            }

            // With the default counts, the exhaustion branch is reached only after about
            // Integer.MAX_VALUE attempts.
            int countLeft = requestTime.GetLeftRetryTimes() - 1;
            if (countLeft <= 0) {
                if (netCallback != null) {
                    netCallback.onFailure(
                            ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(),
                            "retries_exhausted|last_error:" + finalResult.getErrorMessage());
                }
                return;
            }

            // The attempt number is the count of retries made so far, 1 for the first retry.
            long currentTime = requestTime.GetMaxRetryTimes() - countLeft;
            // 计算等待时间
            long waitTime = RetryTimeDefaultBase * (long) Math.pow(2, currentTime - 1);
            waitTime = Math.min(waitTime, MaxRetryTime);

            try {
                ODLog.d(
                        "[OneData]",
                        String.format(
                                "⚠️ start 接口即将进行第 %s 次重试, 剩余重试次数: %s, 下次重试间隔: %ss",
                                currentTime, countLeft, waitTime));
                // Blocks the calling thread for the whole wait.
                Thread.sleep(waitTime * 1000); // 等待

                ODLog.d("[OneData]", String.format("⚠️ start 计时结束，开始进行第 %s 次重试", currentTime));
                // The begin time is reset here so the next rt covers only the coming attempt.
                requestTime.setRequestBeginTimes(SystemClock.elapsedRealtime());
                // The decremented count is stored before sending, so the next pass decrements from
                // it.
                requestTime.setLeftRetryTimes(countLeft);

                httpService.performGetRequest(url, finalMap, factory, finalResult);
            } catch (InterruptedException e) {
                ODLog.w("[OneData]", "重试被中断，退出");
                if (netCallback != null) {
                    netCallback.onFailure(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(), "interrupted");
                }
                return;
            } catch (Exception e) {
                // 兜底：重试过程中意外异常，继续下一轮重试
                ODLog.w("[OneData]", "重试异常（" + e.getClass().getSimpleName() + "），继续重试");
                if (netCallback != null) {
                    netCallback.onFailure(
                            ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode(),
                            "retry_exception:" + e.getClass().getSimpleName() + ":" + e.getMessage());
                }
            }
        }
    }

    /** 请求时间封装：剩余重试次数、开始时间、最大重试次数。 */
    private static class RequestTime {
        /**
         * Stays fixed, and the attempt number is derived from it minus the remaining retries.
         */
        private final long maxRetryTimes;
        private int leftRetryTimes;
        private long requestBeginTime;

        /**
         * The argument order is remaining retries, begin time, then maximum, which differs from
         * the order the fields are declared in.
         */
        RequestTime(int leftRetryTimes, long requestBeginTime, long maxRetryTimes) {
            this.leftRetryTimes = leftRetryTimes;
            this.requestBeginTime = requestBeginTime;
            this.maxRetryTimes = maxRetryTimes;
        }

        public int GetLeftRetryTimes() {
            return this.leftRetryTimes;
        }

        public long GetMaxRetryTimes() {
            return this.maxRetryTimes;
        }

        public long GetRequestBeginTimes() {
            return this.requestBeginTime;
        }

        public void setLeftRetryTimes(int retryCount) {
            leftRetryTimes = retryCount;
        }

        public void setRequestBeginTimes(long beginTimeInMills) {
            requestBeginTime = beginTimeInMills;
        }
    }
}
