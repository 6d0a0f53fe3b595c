package com.ralrano.rn.payment.api.model;

import androidx.annotation.Keep;

import org.json.JSONObject;

/** Where and how the payment page opens: country, currency, language and free extra data. */
@Keep
public class AviaPaymentRequest {
    private String countryCode;
    private String currencyCode;
    private String lang;
    private JSONObject extendData;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject getExtendData() {
        return extendData;
    }

    public void setExtendData(JSONObject extendData) {
        this.extendData = extendData;
    }
}
