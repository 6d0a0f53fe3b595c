/*
 * String resource ids resolved with getString; SurveyActivity uses the popup header as its default
 * title and the survey load-failed and close strings as the message and button label of its error
 * overlay.
 */
package com.brivonix.pelvevex;

public final class R$string {
  public static final int pelvevex_lib_name = 2131886499;

  public static final int pelvevex_page_back = 2131886500;

  public static final int pelvevex_page_default_title = 2131886501;

  public static final int pelvevex_page_exit = 2131886502;

  public static final int pelvevex_page_forward = 2131886503;

  public static final int pelvevex_page_load_failed = 2131886504;

  public static final int pelvevex_page_refresh = 2131886505;

  public static final int pelvevex_page_retry = 2131886506;

  public static final int pelvevex_survey_close = 2131886507;

  public static final int pelvevex_survey_load_failed = 2131886508;

  public static final int pelvevex_survey_popup_header = 2131886509;

  public static final int pelvevex_survey_popup_start = 2131886510;

  public static final int pelvevex_survey_popup_subtitle = 2131886511;

  public static final int pelvevex_web_loading = 2131886512;

  /**
   * Private constructor: constants only, never instantiated.
   */
  private R$string() {
  }
}
