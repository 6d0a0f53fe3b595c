package com.ralrano.rn.growth;

import org.json.JSONObject;

/** The page's answer to hasActivity: whether a new activity waits, the A/B group and how many activities run. */
public class GrowthActivityResult {

    public interface Callback {
        void onResult(GrowthActivityResult result);
    }

    private final boolean hasNewActivity;
    private final String abGroup;
    private final int activityNum;

    GrowthActivityResult(boolean hasNewActivity, String abGroup, int activityNum) {
        this.hasNewActivity = hasNewActivity;
        this.abGroup = abGroup;
        this.activityNum = activityNum;
    }

    /** Reads {"hasNewActivity","abGroup","activityNum"}; a missing key answers false, "" or 0. */
    static GrowthActivityResult fromJson(JSONObject json) {
        if (json == null) {
            return new GrowthActivityResult(false, "", 0);
        }
        return new GrowthActivityResult(json.optBoolean("hasNewActivity"), json.optString("abGroup", ""),
                json.optInt("activityNum"));
    }

    public boolean hasNewActivity() {
        return hasNewActivity;
    }

    public String getAbGroup() {
        return abGroup;
    }

    public int getActivityNum() {
        return activityNum;
    }
}
