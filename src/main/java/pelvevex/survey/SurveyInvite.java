/*
 * Holds the text for a survey invite, parsed from JSON. fromJson maps the "name" key to title and
 * the other keys to fields of the same name. Every field is trimmed. A null object, an absent key
 * or a JSON null becomes an empty string, so the fields are never null.
 */
package pelvevex.survey;

import org.json.JSONObject;

public final class SurveyInvite {

    public final String title;
    public final String dialogTitle;
    public final String dialogDesc;
    public final String dialogRewardText;
    public final String dialogButtonText;

    private SurveyInvite(
            String title,
            String dialogTitle,
            String dialogDesc,
            String dialogRewardText,
            String dialogButtonText) {
        this.title = title;
        this.dialogTitle = dialogTitle;
        this.dialogDesc = dialogDesc;
        this.dialogRewardText = dialogRewardText;
        this.dialogButtonText = dialogButtonText;
    }

    public static SurveyInvite fromJson(JSONObject object) {
        if (object == null) {
            return new SurveyInvite("", "", "", "", "");
        }
        return new SurveyInvite(
                optStringOrEmpty(object, "name"),
                optStringOrEmpty(object, "dialogTitle"),
                optStringOrEmpty(object, "dialogDesc"),
                optStringOrEmpty(object, "dialogRewardText"),
                optStringOrEmpty(object, "dialogButtonText")
        );
    }

    /**
     * isNull is true for both a missing key and an explicit JSON null, so both give "". Non-string
     * values are turned into text by optString before trimming.
     */
    private static String optStringOrEmpty(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "").trim();
    }
}
