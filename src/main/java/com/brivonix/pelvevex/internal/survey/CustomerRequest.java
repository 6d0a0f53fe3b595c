package com.brivonix.pelvevex.internal.survey;

import org.json.JSONObject;

/** The page's request to open customer service at a target, optionally closing the survey. */
final class CustomerRequest {
  final String target;
  final boolean closeSurvey;

  private CustomerRequest(String target, boolean closeSurvey) {
    this.target = target;
    this.closeSurvey = closeSurvey;
  }

  /** The error answer for a request without a target, else null. */
  static String validate(JSONObject params) {
    if (params == null || params.optString("target", "").trim().isEmpty()) {
      return "missing_target";
    }
    return null;
  }

  static CustomerRequest parse(JSONObject params) {
    return new CustomerRequest(params.optString("target", "").trim(), params.optBoolean("closeSurvey", false));
  }

  JSONObject buildPayload(String surveyId) {
    JSONObject payload = new JSONObject();
    try {
      payload.put("surveyId", surveyId);
      payload.put("target", target);
      payload.put("closeSurvey", closeSurvey);
    } catch (Exception ignored) {
    }
    return payload;
  }
}
