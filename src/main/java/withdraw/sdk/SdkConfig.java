/*
 * Holds process-wide SDK settings in a lazily created singleton. Setters store identity,
 * credentials, language and the appInfo/userInfo JSON objects, and getters expose them to readers
 * such as RequestHeaderBuilder. String fields start as empty strings (env as "prod"), while
 * appInfo and userInfo start null.
 */
package withdraw.sdk;

import org.json.JSONObject;

/**
 * SDK 配置单例。
 */
public class SdkConfig {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SdkConfig instance;

    public interface SdkCallback {
    }

    // 环境和身份：
    private String env = "prod";
    private String clientId = "";
    private String lang = "";
    private String deviceToken = "";
    private String sessionId = "";
    private String appKey = "";
    private String secret = "";

    public String getAppKey() {
        return appKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    SdkCallback callback;

    public String getLang() {
        return lang;
    }

    JSONObject appInfo;

    public JSONObject getAppInfo() {
        return appInfo;
    }

    public String getSecret() {
        return secret;
    }

    private JSONObject userInfo;


    // 状态和标志：
    public JSONObject getUserInfo() {
        return userInfo;
    }

    private boolean initialized = false;
    public volatile boolean enabled = false;  // 启用/禁用整个 SDK
    public volatile boolean debug = false;     // 启用调试日志

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two racing threads from each creating one.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }


    // 配置方法：

    /**
     * 设置运行环境。
     */
    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * 设置客户端标识符。
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 设置 SDK 的默认语言。
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * 设置设备令牌。
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppKey(String appKey) {
        // appKey and secret turn null into an empty string, while the other setters store null as
        // given.
        this.appKey = appKey == null ? "" : appKey;
    }

    /**
     * appInfo and userInfo keep the passed reference. RequestHeaderBuilder reads them on every
     * call, so later edits to the same object show up in later headers.
     */
    public void setAppInfo(JSONObject appInfo) {
        this.appInfo = appInfo;
    }

    public void setCallback(SdkCallback callback) {
        this.callback = callback;
    }

    public void setSecret(String secret) {
        this.secret = secret == null ? "" : secret;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }
}
