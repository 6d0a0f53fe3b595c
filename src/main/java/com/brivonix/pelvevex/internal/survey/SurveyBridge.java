/*
 * Starts a survey screen with the survey id, URL and page options as Intent extras, and
 * parseIntent reads the same extras back. attach and detach hold the current survey activity
 * weakly, and closeSurvey and release forward to it. reportResult and openCustomer turn survey
 * outcomes into events for the one registered callback.
 */
package com.brivonix.pelvevex.internal.survey;

import android.app.Activity;
import android.content.Intent;

import com.brivonix.pelvevex.PelveVexCallback;
import com.brivonix.webview.WebPageOptions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** Opens SurveyActivity, keeps the open survey for the SDK's calls, and reports its results. */
public final class SurveyBridge {

  public static final int EVENT_SURVEY_RESULT = 11;
  public static final int EVENT_OPEN_CUSTOMER = 12;

  static final String EXTRA_SURVEY_ID = "pelvevex.survey.id";
  static final String EXTRA_URL = "pelvevex.survey.url";
  static final String EXTRA_OPTIONS = "pelvevex.survey.options";

  /**
   * Null until setCallback runs; until then send drops every event without reporting it.
   */
  private static volatile PelveVexCallback callback;
  /**
   * Held weakly so a finished activity can still be collected; the reference is swapped rather
   * than cleared, and volatile makes the swap visible across threads.
   */
  private static volatile WeakReference<SurveyActivity> openSurvey = new WeakReference<>(null);

  private SurveyBridge() {
  }

  public static void setCallback(PelveVexCallback cb) {
    callback = cb;
  }

  public static void open(Activity activity, String surveyId, String url, WebPageOptions options) {
    Intent intent = new Intent(activity, SurveyActivity.class)
        .putExtra(EXTRA_SURVEY_ID, surveyId)
        .putExtra(EXTRA_URL, url)
        .putExtra(EXTRA_OPTIONS, options == null ? WebPageOptions.defaults() : options);
    activity.startActivity(intent);
  }

  static SurveyOpenParams parseIntent(Intent intent) {
    if (intent == null) {
      return null;
    }
    SurveyOpenParams params = new SurveyOpenParams();
    params.surveyId = intent.getStringExtra(EXTRA_SURVEY_ID);
    // A missing id becomes "", so surveyId is never null.
    if (params.surveyId == null) {
      params.surveyId = "";
    }
    params.url = intent.getStringExtra(EXTRA_URL);
    // Always false on this path.
    params.loadParams = false;
    // Unlike the URL and id, this can be null when the extra is absent; no defaults are
    // substituted here.
    params.pageOptions = (WebPageOptions) intent.getParcelableExtra(EXTRA_OPTIONS);
    return params;
  }

  static void attach(SurveyActivity activity) {
    openSurvey = new WeakReference<>(activity);
  }

  static void detach(SurveyActivity activity) {
    // Clears only when the caller is still the held activity, so an old activity that detaches
    // after a newer one attached leaves the newer one in place.
    if (openSurvey.get() == activity) {
      openSurvey = new WeakReference<>(null);
    }
  }

  /** Closes the open survey with the result "closed". */
  public static void closeSurvey() {
    SurveyActivity activity = openSurvey.get();
    if (activity != null) activity.postClosed();
  }

  /** Finishes the open survey without a result. */
  public static void release() {
    SurveyActivity activity = openSurvey.get();
    if (activity != null) activity.postForceFinish();
  }

  public static void reportResult(String surveyId, String status, String reason, JSONObject data) {
    JSONObject result = new JSONObject();
    // org.json drops a key whose value is null, so a null reason or data is omitted from the
    // result.
    try {
      result.put("event", status);
      result.put("surveyId", surveyId);
      result.put("reason", reason);
      result.put("data", data);
    } catch (Exception ignored) {
    }
    // A "failed" status gives code -1 and anything else 0; the message is the reason, or the
    // status when there is no reason. Status "closed" with a null reason sends code 0 and message
    // "closed".
    send(EVENT_SURVEY_RESULT, "failed".equals(status) ? -1 : 0, reason != null ? reason : status, result);
  }

  static void openCustomer(String surveyId, String target, JSONObject payload) {
    send(EVENT_OPEN_CUSTOMER, 0, target, payload);
  }

  private static void send(int eventId, int retCode, String retMsg, JSONObject data) {
    // The field is read once into a local, so a concurrent setCallback(null) cannot clear it
    // between the check and the call.
    PelveVexCallback cb = callback;
    if (cb != null) {
      cb.onEvent(eventId, retCode, retMsg, data);
    }
  }
}
