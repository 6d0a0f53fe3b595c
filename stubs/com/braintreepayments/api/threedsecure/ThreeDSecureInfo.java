// Stand-in for Braintree's 3-D Secure info (billing SDK, AAR only), read from the lookup's JSON under
// the key names the 3-D Secure page reports them with; the getters keep their obfuscated names.
package com.braintreepayments.api.threedsecure;

import org.json.JSONObject;

public class ThreeDSecureInfo {
    private final JSONObject json;

    public ThreeDSecureInfo(JSONObject json) {
        this.json = json;
    }

    public String g() {
        return json.optString("cavv");
    }

    public String i() {
        return json.optString("dsTransactionId");
    }

    public String j() {
        return json.optString("eciFlag");
    }

    public String k() {
        return json.optString("threeDSecureCode");
    }

    public boolean o() {
        return json.optBoolean("liabilityShifted");
    }

    public boolean l() {
        return json.optBoolean("liabilityShiftPossible");
    }

    public String u() {
        return json.optString("threeDSecureStatus");
    }

    public String y() {
        return json.optString("threeDSecureVersion");
    }

    public String A() {
        return json.optString("wasVerified");
    }

    public String B() {
        return json.optString("xid");
    }

    public String c() {
        return json.optString("acsTransactionId");
    }

    public String v() {
        return json.optString("threeDSecureAuthenticationId");
    }

    public String w() {
        return json.optString("threeDSecureServerTransactionId");
    }

    public String t() {
        return json.optString("paresStatus");
    }

    public String e() {
        return json.optString("authenticationTransactionStatus");
    }

    public String f() {
        return json.optString("authenticationTransactionStatusReason");
    }

    public String p() {
        return json.optString("lookupTransactionStatus");
    }

    public String r() {
        return json.optString("lookupTransactionStatusReason");
    }
}
