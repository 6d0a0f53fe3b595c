/*
 * View id constants used with findViewById to reach views inside the library's layouts;
 * SurveyActivity looks up the web loading progress bar through one of them right after setting its
 * page layout.
 */
package com.brivonix.pelvevex;

public final class R$id {
  public static final int pelvevex_page_back = 2131362403;

  public static final int pelvevex_page_exit = 2131362404;

  public static final int pelvevex_page_forward = 2131362405;

  public static final int pelvevex_page_nav = 2131362406;

  public static final int pelvevex_page_refresh = 2131362407;

  public static final int pelvevex_page_root = 2131362408;

  public static final int pelvevex_page_title = 2131362409;

  public static final int pelvevex_page_title_back = 2131362410;

  public static final int pelvevex_page_title_bar = 2131362411;

  public static final int pelvevex_page_web_container = 2131362412;

  public static final int pelvevex_survey_popup_close = 2131362413;

  public static final int pelvevex_survey_popup_desc = 2131362414;

  public static final int pelvevex_survey_popup_header = 2131362415;

  public static final int pelvevex_survey_popup_reward = 2131362416;

  public static final int pelvevex_survey_popup_reward_text = 2131362417;

  public static final int pelvevex_survey_popup_start = 2131362418;

  public static final int pelvevex_survey_popup_title = 2131362419;

  public static final int pelvevex_web_error = 2131362420;

  public static final int pelvevex_web_error_action = 2131362421;

  public static final int pelvevex_web_error_title = 2131362422;

  public static final int pelvevex_web_loading = 2131362423;

  public static final int pelvevex_web_loading_label = 2131362424;

  /**
   * SurveyActivity casts the view found under this id to ProgressBar, so the layout it sets
   * through setPageLayout must hold a ProgressBar with this id, or the lookup returns null and the
   * call on it throws.
   */
  public static final int pelvevex_web_loading_progress = 2131362425;

  /**
   * Private constructor: constants only, never instantiated.
   */
  private R$id() {
  }
}
