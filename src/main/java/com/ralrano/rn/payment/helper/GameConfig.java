/*
 * Plain mutable holder for the game's payment settings, with no validation, copying or locking in
 * any accessor. GameConfigHelper owns the single instance the SDK reads. It sets appId,
 * sourceFlag, logMode, paymentMode, countryCode, currencyCode and lang through its own methods.
 * The remaining fields can only be reached through getGameConfig(). LogUtil, EnvironmentHelper and
 * PaymentConfig read logMode and paymentMode from here each time they run, so a later setter call
 * changes their next result.
 */
package com.ralrano.rn.payment.helper;

import com.ralrano.rn.payment.api.AviaPaymentTheme;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;

/** What the game told the payment SDK, read by the headers, the tracks and the risk info. */
public class GameConfig {
    /**
     * Every String field starts as "" rather than null, so code that reads one before the game
     * sets it gets text, not a null.
     */
    private String appId = "";
    private String sourceFlag = "";
    /**
     * RELEASE by default, so LogUtil prints nothing until the mode is switched to DEBUG.
     */
    private AviaPaymentLogMode logMode = AviaPaymentLogMode.RELEASE;
    /**
     * Null until set. EnvironmentHelper then falls through to "prod", and PaymentConfig
     * substitutes the production environment's host.
     */
    private AviaPaymentEnvironment paymentMode;
    private String countryCode = "";
    private String currencyCode = "";
    private String lang = "";
    private String hotVersion = "";
    private String pluginVersion = "";
    private String pluginPlatform = "";
    /**
     * No default theme; it stays null until setTheme is called.
     */
    private AviaPaymentTheme theme;
    private String deviceId = "";
    private String uniqueDeviceId = "";
    private String gps = "";
    private String cyberSourceSessionId = "";
    private String forterId = "";
    private String riskFieldId = "";

    /**
     * Each setter stores exactly what it is given. A null passed to a String setter replaces the
     * "" default, and the getter then returns that null.
     */
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getSourceFlag() { return sourceFlag; }
    public void setSourceFlag(String sourceFlag) { this.sourceFlag = sourceFlag; }
    public AviaPaymentLogMode getLogMode() { return logMode; }
    public void setLogMode(AviaPaymentLogMode logMode) { this.logMode = logMode; }
    public AviaPaymentEnvironment getPaymentMode() { return paymentMode; }
    public void setPaymentMode(AviaPaymentEnvironment paymentMode) { this.paymentMode = paymentMode; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getHotVersion() { return hotVersion; }
    public void setHotVersion(String hotVersion) { this.hotVersion = hotVersion; }
    public String getPluginVersion() { return pluginVersion; }
    public void setPluginVersion(String pluginVersion) { this.pluginVersion = pluginVersion; }
    public String getPluginPlatform() { return pluginPlatform; }
    public void setPluginPlatform(String pluginPlatform) { this.pluginPlatform = pluginPlatform; }
    public AviaPaymentTheme getTheme() { return theme; }
    public void setTheme(AviaPaymentTheme theme) { this.theme = theme; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getUniqueDeviceId() { return uniqueDeviceId; }
    public void setUniqueDeviceId(String uniqueDeviceId) { this.uniqueDeviceId = uniqueDeviceId; }
    public String getGps() { return gps; }
    public void setGps(String gps) { this.gps = gps; }
    public String getCyberSourceSessionId() { return cyberSourceSessionId; }
    public void setCyberSourceSessionId(String cyberSourceSessionId) { this.cyberSourceSessionId = cyberSourceSessionId; }
    public String getForterId() { return forterId; }
    public void setForterId(String forterId) { this.forterId = forterId; }
    public String getRiskFieldId() { return riskFieldId; }
    public void setRiskFieldId(String riskFieldId) { this.riskFieldId = riskFieldId; }
}
