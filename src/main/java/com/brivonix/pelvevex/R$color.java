package com.brivonix.pelvevex;

/**
 * Colour resource ids, pinned in res/values/public.xml.
 */
public final class R$color {
  public static final int pelvevex_chrome_icon = 2131100416;

  public static final int pelvevex_page_content = 2131100417;

  public static final int pelvevex_survey_content = 2131100418;

  public static final int pelvevex_text_primary = 2131100419;

  private R$color() {
  }
}
