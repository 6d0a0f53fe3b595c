package com.brivonix.pelvevex;

/**
 * Settings the host passes to {@link PlgPelveVex#init}: the header values of the backend calls and the UI
 * language. The environment is taken and not kept (the backend is GameOpsSdk.baseUrl).
 */
public final class PelveVexInitConfig {
    private final String securityToken;
    private final String appId;
    private final String deviceId;
    private final String lang;

    private PelveVexInitConfig(Builder b) {
        securityToken = b.securityToken;
        appId = b.appId;
        deviceId = b.deviceId;
        lang = b.lang;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLang() {
        return lang;
    }

    public static final class Builder {
        private String securityToken;
        private String appId;
        private String deviceId;
        private String lang;

        public Builder env(String value) {
            return this;
        }

        public Builder securityToken(String value) {
            securityToken = value;
            return this;
        }

        public Builder appId(String value) {
            appId = value;
            return this;
        }

        public Builder deviceId(String value) {
            deviceId = value;
            return this;
        }

        public Builder lang(String value) {
            lang = value;
            return this;
        }

        public PelveVexInitConfig build() {
            return new PelveVexInitConfig(this);
        }
    }
}
