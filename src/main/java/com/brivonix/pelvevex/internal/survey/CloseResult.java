package com.brivonix.pelvevex.internal.survey;

import org.json.JSONObject;

/** The page's close request: a status and optional data. */
final class CloseResult {
  final String status;
  final JSONObject data;

  private CloseResult(String status, JSONObject data) {
    this.status = status;
    this.data = data;
  }

  /** Null when there is no status. */
  static CloseResult parse(JSONObject params) {
    String status = params == null ? "" : params.optString("status", "").trim();
    if (status.isEmpty()) {
      return null;
    }
    return new CloseResult(status, params.optJSONObject("data"));
  }
}
