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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getLang() {
        return lang;
    }

    public JSONObject getExtendData() {
        return extendData;
    }
}
