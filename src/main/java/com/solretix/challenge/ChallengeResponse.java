/*
 * Wraps the parsed JSON without copying or validating it. Each getter reads the object on demand,
 * so later changes to the same JSONObject show through. Scalar fields go through get. The select
 * info is rebuilt as a fresh list on each call.
 */
package com.solretix.challenge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A challenge response message (CRes), read from its JSON. Absent fields are null. */
public final class ChallengeResponse {
    private final JSONObject message;

    public ChallengeResponse(JSONObject message) {
        this.message = message;
    }

    private String get(String key) {
        // isNull is true both for a missing key and for JSON null, so both give null. Any other
        // value comes back as text from optString; for example, the number 5 becomes "5".
        return message.isNull(key) ? null : message.optString(key);
    }

    public String getChallengeInfoText() { return get("challengeInfoText"); }

    public String getSubmitAuthenticationLabel() { return get("submitAuthenticationLabel"); }

    /** The select options; empty when absent. */
    public List<Object> getChallengeSelectInfo() {
        List<Object> list = new ArrayList<>();
        // optJSONArray returns null when the key is missing or holds a non-array, so either case
        // yields an empty list.
        JSONArray array = message.optJSONArray("challengeSelectInfo");
        for (int i = 0; array != null && i < array.length(); i++) {
            // opt keeps each element as stored, so the list may hold strings, numbers, JSONObjects
            // or JSONObject.NULL.
            list.add(array.opt(i));
        }
        return list;
    }

    public String getOobContinueLabel() { return get("oobContinueLabel"); }

    public String getAcsHtml() { return get("acsHTML"); }

    public String getAcsUiType() { return get("acsUiType"); }

    public String getChallengeCompletionInd() { return get("challengeCompletionInd"); }

    public String getThreeDSServerTransID() { return get("threeDSServerTransID"); }

    public String getAcsCounterAtoS() { return get("acsCounterAtoS"); }

    public String getAcsTransID() { return get("acsTransID"); }

    public String getTransStatus() { return get("transStatus"); }

    public String getMessageVersion() { return get("messageVersion"); }

    public String getSdkTransID() { return get("sdkTransID"); }
}
