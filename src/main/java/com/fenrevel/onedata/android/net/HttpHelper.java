/*
 * Builds the JSON envelope for an upload and turns each send outcome into an HttpRequestResult
 * that tells the caller three things: whether the request succeeded, whether to keep the data for
 * retry, and whether to report the failure. classifyException maps a thrown exception to a result.
 * parseResponse maps a received body by its "code" field. markNetworkProbeFromException passes a
 * reachability flag to ODSystemInformation from the same exceptions. Every failure factory sets
 * shouldReport, and bizError is the only failure that drops the data.
 */
package com.fenrevel.onedata.android.net;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips.ErrorCode;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODSystemInformation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.MalformedInputException;

import org.json.JSONException;
import org.json.JSONObject;

/** HTTP 请求辅助类，负责构建请求体与分类处理异常结果。 */
public final class HttpHelper {

    /**
     * All members are static, so the private constructor leaves no instance to create.
     */
    private HttpHelper() {}

    /** 构建完整的上报请求数据（包含事件、来源标识、发送时间等）。 */
    public static JSONObject buildRequestData(Object event) {
        // The object is returned even if a put throws, so fields added before a JSONException stay
        // and later ones are missing.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("event", event);
            requestData.put("report_from", ODConfigPrivate.getInstance().getReportFrom());
            requestData.put("source_flag", ODConfigPrivate.getInstance().getSourceFlag());
            // 校准后的时间戳
            ODCalibratedTime calibratedTime = ODConfigPrivate.getInstance().getCalibrateTime();
            // Without a calibrated clock in the config, send_time falls back to the device's wall
            // clock.
            long currentCalibratedTimeMillis =
                    calibratedTime != null
                            ? calibratedTime.currentTimeMillis()
                            : System.currentTimeMillis();
            requestData.put("send_time", currentCalibratedTimeMillis);
        } catch (JSONException e) {
            ODLog.w("[OneData]", "buildRequestData exception: " + e.getMessage());
        }
        return requestData;
    }

    /** 对 HTTP 发送异常进行分类。 */
    public static HttpRequestResult classifyException(Exception e) {
        // errorMessage 含异常类名和原因，可直接用于日志
        String errorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
        // failureReason 含类名+原因，冒号后无空格
        String failureReason = e.getClass().getSimpleName() + ":" + e.getMessage();

        // MalformedInputException is an IOException subclass, so this test must come before the
        // IOException branch or charset errors would be classed as retryable network errors.
        if (e instanceof MalformedInputException) {
            ODLog.w("[OneData]", "字符编码错误（上报）：" + errorMessage);
            return HttpRequestResult.charsetError(failureReason);
        } else if (e instanceof RemoteService.ServiceUnavailableException) {
            RemoteService.ServiceUnavailableException serviceException =
                    (RemoteService.ServiceUnavailableException) e;
            int httpCode = serviceException.getHttpCode();
            String responseBody = serviceException.getResponseBody();
            // A positive code means the server answered, so the error is kept as an HTTP error.
            // For example, 503 gives bizCode 503 and a reason of
            // "http_503:ServiceUnavailableException:" plus the message. A zero or negative code is
            // treated as a plain network failure.
            if (httpCode > 0) {
                ODLog.d("[OneData]", "HTTP 层错误(HTTP " + httpCode + ")，保留重试");
                return HttpRequestResult.httpError(httpCode, "http_" + httpCode + ":" + failureReason, responseBody);
            } else {
                ODLog.d("[OneData]", "网络异常（重试）：" + failureReason);
                return HttpRequestResult.networkError(failureReason);
            }
        } else if (e instanceof IOException) {
            ODLog.d("[OneData]", "网络异常（重试）：" + failureReason);
            return HttpRequestResult.networkError(failureReason);
        } else {
            ODLog.w("[OneData]", "未预期异常（上报）：" + failureReason);
            return HttpRequestResult.unexpectedError(failureReason);
        }
    }

    /** 根据异常类型标记网络探测结果。 */
    public static void markNetworkProbeFromException(Exception e) {
        // These encoding and URL errors say nothing about whether the network is reachable, so no
        // probe result is recorded. MalformedURLException and UnsupportedEncodingException are
        // IOException subclasses, so without this early return they would mark the network
        // unreachable.
        if (e instanceof MalformedInputException
                || e instanceof MalformedURLException
                || e instanceof UnsupportedEncodingException) {
            return;
        }
        if (e instanceof RemoteService.ServiceUnavailableException) {
            // The network counts as reachable exactly when the exception carries a positive HTTP
            // code, because a server did answer.
            markNetworkProbeResult(
                    ((RemoteService.ServiceUnavailableException) e).getHttpCode() > 0);
            return;
        }
        // Any remaining IOException marks the network unreachable, while non-IO exceptions leave
        // the probe state untouched.
        if (e instanceof IOException) {
            markNetworkProbeResult(false);
        }
    }

    /** 标记网络探测结果。 */
    public static void markNetworkProbeResult(boolean reachable) {
        // Exceptions are caught and only logged, so recording a probe result can never throw into
        // the send path.
        try {
            ODSystemInformation.getInstance(ODConfigPrivate.getInstance().getContext())
                    .markNetworkProbeResult(reachable);
        } catch (Exception e) {
            ODLog.d("[OneData]", "markNetworkProbeResult 异常: " + e.getMessage());
        }
    }

    /** 解析服务器响应，分类处理。 */
    public static HttpRequestResult parseResponse(String responseBody) {
        try {
            // A body that is not a JSON object, or that has no integer "code", throws
            // JSONException and ends in a retryable jsonParseError that keeps the body.
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("code");
            // This is the "code" field inside the body, not the HTTP status. 200 is success, 400
            // drops the data, and any other value, for example 500, is kept for retry as a server
            // error.
            if (code == 200) {
                ODLog.d("[OneData]", "成功，服务器返回：" + jsonObject);
                return HttpRequestResult.success();
            } else if (code == 400) {
                ODLog.d("[OneData]", "客户端请求无效(code=400)，丢弃数据：" + jsonObject);
                return HttpRequestResult.bizError(code, "biz_error:" + code, responseBody);
            } else {
                ODLog.d("[OneData]", "服务端错误(code=" + code + ")，保留重试：" + jsonObject);
                return HttpRequestResult.bizServerError(code, "biz_server_error:" + code, responseBody);
            }
        } catch (JSONException e) {
            ODLog.d("[OneData]", "JSON 解析失败（保留重试）：" + e.getMessage());
            return HttpRequestResult.jsonParseError("json_parse:" + e.getMessage(), responseBody);
        }
    }

    // ── HttpRequestResult ──────────────────────────────────────────────────────

    /** HTTP 请求结果封装。 */
    public static class HttpRequestResult {

        /** 本次请求是否成功 */
        public final boolean success;
        /** 失败时是否应保留数据进行重试 */
        public final boolean shouldRetry;
        /** 失败时是否需要上报错误信息 */
        public final boolean shouldReport;
        /** 错误码（仅失败时有效） */
        public final ErrorCode errorCode;
        /** HTTP 或业务响应码（仅失败时有效） */
        public final int bizCode;
        /** 失败原因描述（仅失败时有效，可直接用于日志） */
        public final String failureReason;
        /** 原始响应体（HTTP 层错误、业务错误和 JSON 解析失败时有值） */
        public final String responseBody;

        /**
         * Callers go through the static factories below, each of which fixes one combination of
         * flags, error code and bizCode. -1 is the bizCode sentinel for "no code".
         */
        HttpRequestResult(
                boolean success,
                boolean shouldRetry,
                boolean shouldReport,
                ErrorCode errorCode,
                int bizCode,
                String failureReason,
                String responseBody) {
            this.success = success;
            this.shouldRetry = shouldRetry;
            this.shouldReport = shouldReport;
            this.errorCode = errorCode;
            this.bizCode = bizCode;
            this.failureReason = failureReason;
            this.responseBody = responseBody;
        }

        /** 生成去重 key，包含 errorCode 和 bizCode（bizCode > 0 时），无错误时返回空串 */
        public String deduplicateKey() {
            // Success results carry a null errorCode and so give "". For example, httpError(503,
            // ...) gives "OD_CLIENT_BATCH_NET_STATUS_FAIL_503", while networkError gives just
            // "OD_NETWORK_ERROR" because its bizCode is -1.
            if (errorCode == null) return "";
            if (bizCode > 0) return errorCode.name() + "_" + bizCode;
            return errorCode.name();
        }

        /** 成功 */
        public static HttpRequestResult success() {
            // The only result with success set; retry and report are both off, and errorCode is
            // null.
            return new HttpRequestResult(true, false, false, null, -1, null, null);
        }

        /** 网络异常：保留重试并上报 */
        public static HttpRequestResult networkError(String reason) {
            return new HttpRequestResult(
                    false, true, true, ErrorCode.OD_NETWORK_ERROR, -1, reason, null);
        }

        /** HTTP 层错误：保留重试数据并上报，携带 responseBody */
        public static HttpRequestResult httpError(int httpCode, String reason, String body) {
            return new HttpRequestResult(
                    false, true, true, ErrorCode.OD_CLIENT_BATCH_NET_STATUS_FAIL, httpCode, reason, body);
        }

        /** 业务错误 code=400（客户端请求无效）：丢弃数据，不重试，上报 */
        public static HttpRequestResult bizError(int code, String reason, String body) {
            // The only failure with shouldRetry false, so the caller discards the data while still
            // reporting it.
            return new HttpRequestResult(
                    false, false, true, ErrorCode.OD_CLIENT_BATCH_SERVER_RES_FAIL, code, reason, body);
        }

        /** 业务错误 code!=200 且 code!=400（服务端错误）：保留重试数据并上报 */
        public static HttpRequestResult bizServerError(int code, String reason, String body) {
            return new HttpRequestResult(
                    false, true, true, ErrorCode.OD_SERVER_ERROR, code, reason, body);
        }

        /** JSON 解析错误：保留重试数据并上报，携带 responseBody */
        public static HttpRequestResult jsonParseError(String reason, String body) {
            return new HttpRequestResult(
                    false,
                    true,
                    true,
                    ErrorCode.OD_CLIENT_BATCH_RES_JSON_ANALYSIS_FAIL,
                    -1,
                    reason,
                    body);
        }

        /** 字符编码错误：保留重试并上报 */
        public static HttpRequestResult charsetError(String reason) {
            return new HttpRequestResult(
                    false, true, true, ErrorCode.OD_CLIENT_CHARSET_ERROR, -1, reason, null);
        }

        /** 未预期异常：保留重试并上报 */
        public static HttpRequestResult unexpectedError(String reason) {
            return new HttpRequestResult(
                    false,
                    true,
                    true,
                    ErrorCode.OD_CLIENT_UNEXPECTED_ERROR,
                    -1,
                    reason,
                    null);
        }
    }
}
