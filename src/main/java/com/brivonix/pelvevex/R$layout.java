/*
 * Layout resource ids; SurveyActivity hands pelvevex_activity_page to setPageLayout.
 */
package com.brivonix.pelvevex;

public final class R$layout {
  public static final int pelvevex_activity_page = 2131558750;

  public static final int pelvevex_survey_invite_popup = 2131558751;

  public static final int pelvevex_web_overlay = 2131558752;

  private R$layout() {
  }
}
