/*
 * Shared HTTP and envelope plumbing for the Nexus API classes. get and post build a URL and
 * headers from a RequestContext, send the request through the shared HttpClient and return the
 * status and body for 2xx replies only. parseResponse then checks the JSON envelope's business
 * code and extracts its data object. Every failure surfaces as ApiException with httpStatus and
 * bizCode, and logs mask tokens and truncate bodies.
 */
package nexus;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import transport.HttpClient;
import http.HttpRequest;
import http.HttpResult;
import http.RequestConfig;
import log.Logger;
import urlutil.UrlUtils;

public final class ApiClient {

    /** Truncated body for logs, prefixed with " body="; empty when logging is disabled. */
    static String logBody(String body) {
        return Logger.isEnabled() ? " body=" + truncate(body) : "";
    }

    /**
     * The security-token, device-id and app-id headers are always set, as empty strings when null;
     * token is added only when needToken is true and userToken is non-empty, and lang only when it
     * is non-empty.
     */
    static RequestConfig buildHeaders(RequestContext ctx, boolean needToken, boolean isJson) {
        RequestConfig.Builder b = new RequestConfig.Builder()
            .header("Accept", "application/json")
            .header("security-token", nonNull(ctx.securityToken))
            .header("device-id", nonNull(ctx.deviceId))
            .header("app-id", nonNull(ctx.appId));
        if (isJson) b.header("Content-Type", "application/json");
        if (needToken && !isBlank(ctx.userToken)) b.header("token", ctx.userToken);
        if (!isBlank(ctx.lang)) b.header("lang", ctx.lang);
        return b.build();
    }

    /**
     * One trailing slash is dropped from the base before path is appended, so base "host/" plus
     * "/x" gives "host/x"; a null or empty base falls back to a fixed placeholder host.
     */
    static String buildUrl(String baseUrl, String path, Map<String, String> query) {
        String base = stripTrailingSlash(isBlank(baseUrl)
            ? "https://mock.local" : baseUrl) + path;
        return query == null || query.isEmpty() ? base : UrlUtils.appendQuery(base, query);
    }

    public static final class HttpResponse {
        public final int status;
        public final String body;
        HttpResponse(int status, String body) { this.status = status; this.body = body; }
    }

    private static HttpResponse doRequest(String tag, RequestContext ctx, String method, String path,
            Map<String, String> query, boolean needToken, JSONObject jsonBody) throws ApiException {
        if (ctx == null) throw new ApiException("missing request context", 0, -1);
        String url = buildUrl(ctx.baseUrl, path, query);
        RequestConfig config = buildHeaders(ctx, needToken, jsonBody != null);

        Logger.debug(tag, method + " " + url
            + " st=" + Logger.maskToken(ctx.securityToken)
            + " appId=" + nonNull(ctx.appId)
            + " deviceId=" + nonNull(ctx.deviceId)
            + " lang=" + nonNull(ctx.lang)
            + " token=" + (isBlank(ctx.userToken) ? "-" : Logger.maskToken(ctx.userToken)));

        try {
            long t0 = System.currentTimeMillis();
            HttpRequest.Builder rb = new HttpRequest.Builder().url(url).method(method).config(config);
            if (jsonBody != null) rb.body(jsonBody.toString().getBytes(StandardCharsets.UTF_8));
            HttpResult resp = HttpClient.shared().execute(rb.build());
            int status = resp.status();
            String body = (String) resp.body();
            int len = body == null ? 0 : body.length();
            long cost = System.currentTimeMillis() - t0;
            Logger.debug(tag, "http " + status + " " + nonNull(resp.statusText())
                + " " + cost + "ms bodyLen=" + len + logBody(body));
            // Any status outside 200-299 fails with the status as both httpStatus and bizCode,
            // e.g. 404 gives httpStatus 404 and bizCode 404.
            if (status < 200 || status >= 300) {
                throw new ApiException("http " + status, status, status);
            }
            return new HttpResponse(status, body);
        } catch (ApiException e) {
            // This catch must come before the generic one so the non-2xx ApiException is logged
            // and rethrown as it is, rather than rewrapped with httpStatus 0.
            Logger.warn(tag, "fetch failed http=" + e.httpStatus
                + " biz=" + e.bizCode + " msg=" + e.getMessage());
            throw e;
        } catch (Exception e) {
            // Any other failure while building or executing the request becomes httpStatus 0 and
            // bizCode -1, keeping the cause's message or "network error" when it has none.
            Logger.error(tag, "fetch failed", e);
            throw new ApiException(e.getMessage() == null
                ? "network error" : e.getMessage(), 0, -1);
        }
    }

    /**
     * Unlike ApiResponse, data and list stay null when absent; only message is defaulted, to the
     * empty string.
     */
    public static final class ParsedResponse {
        public final int code;
        public final String message;
        public final JSONObject data;
        public final JSONArray list;
        ParsedResponse(int code, String message, JSONObject data) {
            this.code = code;
            this.message = message == null ? "" : message;
            this.data = data;
            this.list = data == null ? null : data.optJSONArray("list");
        }
    }

    public static HttpResponse get(String tag, RequestContext ctx, String path,
            Map<String, String> query, boolean needToken) throws ApiException {
        return doRequest(tag, ctx, "GET", path, query, needToken, null);
    }

    public static HttpResponse post(String tag, RequestContext ctx, String path,
            boolean needToken, JSONObject body) throws ApiException {
        return doRequest(tag, ctx, "POST", path, null, needToken, body);
    }

    public static ParsedResponse parseResponse(String tag, String body, int httpStatus) throws ApiException {
        if (body == null || body.isEmpty()) {
            Logger.warn(tag, "empty body http=" + httpStatus);
            throw new ApiException("empty body", httpStatus, -1);
        }
        try {
            JSONObject root = new JSONObject(body);
            // A missing code reads as -1 and is therefore rejected; only 200 and 0 count as
            // success.
            int bizCode = root.optInt("code", -1);
            String message = root.optString("message", root.optString("msg", ""));
            if (bizCode != 200 && bizCode != 0) {
                Logger.warn(tag, "biz error code=" + bizCode + " message=" + message + logBody(body));
                // An error code with no message, e.g. code 500, yields the message "biz error",
                // the received httpStatus and bizCode 500.
                throw new ApiException(message.isEmpty() ? "biz error" : message, httpStatus, bizCode);
            }
            JSONObject data = root.optJSONObject("data");
            return new ParsedResponse(bizCode, message, data);
        } catch (ApiException e) {
            // Rethrown untouched so the business error is not caught below and relabelled as a
            // parse error with bizCode -1.
            throw e;
        } catch (Exception e) {
            Logger.error(tag, "parse error http=" + httpStatus + logBody(body), e);
            throw new ApiException(e.getMessage() == null
                ? "parse error" : e.getMessage(), httpStatus, -1);
        }
    }

    static boolean isBlank(String s) { return s == null || s.isEmpty(); }
    static String nonNull(String s) { return s == null ? "" : s; }
    static String stripTrailingSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
    static String truncate(String s) {
        if (s == null) return "";
        // Bodies over 1024 chars are cut to their first 1024 and marked, e.g. a 3000-char body
        // logs 1024 chars plus the marker.
        return s.length() > 1024 ? s.substring(0, 1024) + "...(truncated)" : s;
    }

    /** Compact id summary of a list (e.g. "[3,7,11]"). */
    static String idsSummary(JSONArray list) {
        if (list == null || list.length() == 0) return "[]";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.length(); i++) {
            if (i > 0) sb.append(',');
            JSONObject o = list.optJSONObject(i);
            // Non-object entries show as "?" and an object without id as "null", so [{id:3},5,{}]
            // gives "[3,?,null]".
            sb.append(o == null ? "?" : String.valueOf(o.opt("id")));
        }
        return sb.append(']').toString();
    }

    /** Log a parsed envelope summary. */
    public static void logParsed(String tag, ApiResponse resp) {
        // Reads resp.list without a null check, relying on ApiResponse replacing an absent list
        // with an empty array.
        Logger.debug(tag, "parsed code=" + resp.code + " message=" + resp.message
            + " count=" + resp.list.length()
            + " ids=" + idsSummary(resp.list));
    }
}
