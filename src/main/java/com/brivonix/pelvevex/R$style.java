/*
 * Theme resource ids for the library's web page, web survey and survey popup screens.
 */
package com.brivonix.pelvevex;

public final class R$style {
  public static final int Theme_PelveVex_SurveyPopup = 2131952164;

  public static final int Theme_PelveVex_WebPage = 2131952165;

  public static final int Theme_PelveVex_WebSurvey = 2131952166;

  private R$style() {
  }
}
