/*
 * A process-wide singleton holding the app, device, account, unique-device and user ids, plus the
 * run mode and the log level. Each field is volatile, so a value set on one thread is seen by
 * later reads on other threads. It starts in Release mode at the Error log level, and
 * AviaUnifiedEventLog reads that level on every call.
 */
package com.ralrano.aviaunifiedevent.core.publics.constant;

import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventMode;

/** The ids and settings the unified event manager keeps for the process. */
public class AviaUnifiedEventConstantManager {
    private static final AviaUnifiedEventConstantManager instance = new AviaUnifiedEventConstantManager();

    /**
     * The ids stay null until they are set.
     */
    private volatile String appId;
    private volatile String deviceId;
    private volatile String accountId;
    private volatile String uniqueDeviceId;
    private volatile String userId;
    private volatile AviaUnifiedEventMode env = AviaUnifiedEventMode.Release;
    /**
     * With the Error default, errors are logged and debug messages are not.
     */
    private volatile AviaUnifiedEventLogLevel logLevel = AviaUnifiedEventLogLevel.Error;

    public static AviaUnifiedEventConstantManager getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEnv(AviaUnifiedEventMode env) {
        this.env = env;
    }

    public AviaUnifiedEventLogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(AviaUnifiedEventLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
