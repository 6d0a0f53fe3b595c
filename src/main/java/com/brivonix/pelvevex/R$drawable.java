/*
 * Integer resource ids for the library's drawables, resolved through Context or ContextCompat at
 * runtime; SurveyActivity uses the filled button for its error action and the survey progress ring
 * for its loading spinner.
 */
package com.brivonix.pelvevex;

public final class R$drawable {
  public static final int pelvevex_btn_filled = 2131231251;

  public static final int pelvevex_btn_outline = 2131231252;

  public static final int pelvevex_ic_back = 2131231253;

  public static final int pelvevex_ic_empty = 2131231254;

  public static final int pelvevex_ic_exit = 2131231255;

  public static final int pelvevex_ic_forward = 2131231256;

  public static final int pelvevex_ic_refresh = 2131231257;

  public static final int pelvevex_ic_survey_close = 2131231258;

  public static final int pelvevex_ic_survey_gift = 2131231259;

  public static final int pelvevex_ic_survey_invite = 2131231260;

  public static final int pelvevex_nav_ripple = 2131231261;

  public static final int pelvevex_nav_ripple_dark = 2131231262;

  public static final int pelvevex_progress_ring = 2131231263;

  public static final int pelvevex_survey_popup_bg = 2131231264;

  public static final int pelvevex_survey_popup_close_bg = 2131231265;

  public static final int pelvevex_survey_popup_reward_bg = 2131231266;

  public static final int pelvevex_survey_popup_start_bg = 2131231267;

  /**
   * SurveyActivity installs this as the indeterminate drawable of the web loading progress bar,
   * replacing the default ring.
   */
  public static final int pelvevex_survey_progress_ring = 2131231268;

  /**
   * Private constructor: the class only carries constants and is never instantiated.
   */
  private R$drawable() {
  }
}
