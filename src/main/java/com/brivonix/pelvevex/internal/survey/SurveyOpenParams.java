package com.brivonix.pelvevex.internal.survey;

import com.brivonix.webview.WebPageOptions;

import org.json.JSONObject;

import support.ContextResolver;

/** What a SurveyActivity launch asks for, read from its Intent by SurveyBridge. */
final class SurveyOpenParams {
  String url;
  String surveyId;
  /** Whether the page may load file URLs. */
  boolean loadParams;
  WebPageOptions pageOptions;

  /** The state the page reads through getContext. */
  String contextJson() {
    JSONObject context = new JSONObject();
    try {
      context.put("surveyId", surveyId);
      context.put("lang", ContextResolver.getLanguage());
    } catch (Exception ignored) {
    }
    return context.toString();
  }
}
