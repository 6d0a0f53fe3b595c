/*
 * Builds the JSON string of HTTP headers for Withdraw API requests from the SdkConfig singleton,
 * the current time and, when a Context is given, app and device data. buildHeaders first asks
 * RequestSigner for a security token and returns null if it comes back empty. It then reads fields
 * from appInfo and userInfo, where missing keys become empty strings through optString, and writes
 * them into one JSONObject, many under more than one spelling. The timestamp is read once, so the
 * signed value and the one sent as security-data always match.
 */
package withdraw.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Строит JSON-строку с HTTP-заголовками для Withdraw API.
 */
public final class RequestHeaderBuilder {

    /**
     * Any exception while loading the label yields an empty string, so a lookup failure never
     * stops header building.
     */
    private static String getAppName(Context ctx) {
        try {
            CharSequence label = ctx.getApplicationInfo()
                    .loadLabel(ctx.getPackageManager());
            return label != null ? label.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads this package's own info with flags 0; a failed lookup or a null versionName both give
     * an empty string.
     */
    private static String getVersionName(Context ctx) {
        try {
            String vn = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
            return vn != null ? vn : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param ctx         Context для определения системных параметров; может быть null
     * @param path        путь эндпоинта; используется для вычисления security-token
     * @return JSON-строка с заголовками или null, если security-token не сформирован
     * @throws JSONException если не удалось сформировать JSON
     */
    public static String buildHeaders(Context ctx,  String path) throws JSONException {
        SdkConfig cfg = SdkConfig.getInstance();
        // Missing appInfo or userInfo is swapped for an empty object, so every optString below
        // yields an empty string instead of a NullPointerException.
        JSONObject appInfo  = cfg.getAppInfo()  != null ? cfg.getAppInfo()  : new JSONObject();
        JSONObject userInfo = cfg.getUserInfo() != null ? cfg.getUserInfo() : new JSONObject();


        // --- security-token: appKey + подпись(path + secret + timestamp) ---
        String timestamp = String.valueOf(System.currentTimeMillis());
        // sign returns "appKey:hash" or an empty string when appKey or timestamp is blank.
        // SdkConfig's appKey starts empty, so headers are only built after setAppKey receives a
        // non-blank key.
        String token = RequestSigner.sign(path, cfg.getAppKey(), cfg.getSecret(), timestamp);
        if (token.isEmpty()) {
            // Без appKey токен не формируется — заголовки не строятся
            return null;
        }

        // --- appId и source_flag (по умолчанию projectName) ---
        String appId   = appInfo.optString("appId");
        // An absent or empty sourceFlag falls back to projectName; e.g. appInfo {projectName: "p"}
        // with no sourceFlag gives source_flag "p".
        String sourceFlag          = appInfo.optString("sourceFlag");
        if (sourceFlag.isEmpty()) {
            sourceFlag = appInfo.optString("projectName");
        }

        // gps: объект {longitude, latitude} → "lon,lat", иначе строковое поле gps
        String gps = "";
        // A gps object with at least one coordinate is joined as "lon,lat"; e.g. {longitude: 1.5,
        // latitude: 2} gives "1.5,2", and a missing side stays empty, as in "1.5,". An object with
        // neither key leaves gps empty, and a non-object value is read as a string.
        JSONObject gpsJson = userInfo.optJSONObject("gps");
        if (gpsJson != null) {
            if (gpsJson.has("longitude") || gpsJson.has("latitude")) {
                String lon = gpsJson.optString("longitude");
                String lat = gpsJson.optString("latitude");
                gps = lon + "," + lat;
            }
        } else {
            gps = userInfo.optString("gps");
        }


        // --- Системные параметры ---
        String appName       = "";
        String clientVersion = "";
        String userAgent     = "";
        String ip            = "";
        if (ctx != null) {
            // Falls back to ctx itself when getApplicationContext returns null; with a null ctx
            // all four values stay empty strings.
            Context appCtx = ctx.getApplicationContext() != null
                    ? ctx.getApplicationContext() : ctx;
            appName       = getAppName(appCtx);
            clientVersion = getVersionName(appCtx);
            userAgent     = UserAgentProvider.instance.getUserAgent(appCtx);
            ip            = IpProvider.instance.getIp(appCtx);
        }

        // --- Сборка финального JSON-объекта заголовков ---
        JSONObject headers = new JSONObject();
        // Several values go out under two or three keys with the same content: appId/app_id,
        // appVersion/app-version, countryCode/country_code, deviceId/device-id, and resVersion as
        // resVersion, app-hot-version and res-version.
        headers.put("token",         userInfo.optString("token"));
        headers.put("projectName",   appInfo.optString("projectName"));
        headers.put("sdkName",       "withdraw");
        headers.put("sdkVersion",    "1.3.2");
        headers.put("appId",         appId);
        headers.put("app_id",        appId);
        headers.put("lang",          cfg.getLang());
        headers.put("userAgent",     appInfo.optString("userAgent"));
        headers.put("deviceId",      appInfo.optString("deviceId"));
        headers.put("uniqueDeviceID", appInfo.optString("uniqueDeviceID"));
        headers.put("osVersion",     appInfo.optString("osVersion"));
        headers.put("appVersion",    appInfo.optString("appVersion"));
        headers.put("app-version",   appInfo.optString("appVersion"));
        headers.put("resVersion",    appInfo.optString("resVersion"));
        headers.put("gps",           gps);
        headers.put("gameId",        appInfo.optString("gameId"));
        headers.put("countryCode",   userInfo.optString("countryCode"));
        headers.put("country_code",  userInfo.optString("countryCode"));
        headers.put("source_flag",   sourceFlag);
        headers.put("appName",       appInfo.optString("appName"));
        headers.put("projectId",     appInfo.optString("projectId"));
        headers.put("clientVersion", appInfo.optString("clientVersion"));
        headers.put("deviceInfo",    appInfo.optString("deviceInfo"));
        headers.put("os",            "android");
        headers.put("X-Platform",    "android");
        headers.put("userId",        userInfo.optString("userId"));

                // Системные заголовки
        headers.put("project-name",  appInfo.optString("projectName"));

        // SdkConfig's own env field has no getter and is not read here; env comes only from
        // appInfo and becomes "prod" when empty.
        String env = appInfo.optString("env");
        headers.put("env", env.isEmpty() ? "prod" : env);
        headers.put("app-name",      appName);
        headers.put("app-hot-version", appInfo.optString("resVersion"));
        headers.put("res-version", appInfo.optString("resVersion"));
        headers.put("client-version", clientVersion);
        headers.put("user-agent",    userAgent);
        // Unlike deviceInfo above, which copies appInfo, device-info describes the running device
        // as "MODEL;android RELEASE".
        headers.put("device-info",   android.os.Build.MODEL + ";android " + android.os.Build.VERSION.RELEASE);
        headers.put("device-id",     appInfo.optString("deviceId"));
        headers.put("unique-device-id", appInfo.optString("uniqueDeviceID"));
        headers.put("ip",            ip);

        // security-token
        headers.put("security-token", token);
        // Pairs the token with the exact timestamp string it was signed over.
        headers.put("security-data", timestamp);

        // A fresh random UUID per call, with its four dashes removed and upper-cased, gives a
        // 32-character hex trace id.
        headers.put("trace-header", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        headers.put("withdraw-sdk-version", "1.3.2");

        return headers.toString();
    }
}
