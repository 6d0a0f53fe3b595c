package settings;

/** Settings of the event SDK (sdk.events): ids, headers and the limits of the event buffer. */
public class SdkConfig {
    public String siteId;
    public String mobileUid;
    public String accountId;
    public String userAgent;
    public boolean encryptionEnabled;
    public boolean urlParams;
    public boolean gzipEnabled;
    public int maxEventSize = 2048;
    public long eventTtlSeconds = 60;
    public int maxQueueSize = 100;
    public int connectTimeout = 15000;

    public SdkConfig(String siteId, String mobileUid) {
        this.siteId = siteId;
        this.mobileUid = mobileUid;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getMobileUid() {
        return mobileUid;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /** True when events go as URL parameters of a GET instead of a JSON body. */
    public boolean useUrlParams() {
        return urlParams;
    }

    public int getMaxEventSize() {
        return maxEventSize;
    }

    public long getEventTtlSeconds() {
        return eventTtlSeconds;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }
}
