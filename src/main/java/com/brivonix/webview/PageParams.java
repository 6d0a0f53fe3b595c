package com.brivonix.webview;

/** What a WebPageActivity launch asks for, read from its Intent by WebPageRouter. */
final class PageParams {
    String url;
    String title;
    boolean titleBarVisible;
    boolean titleBarBackButtonVisible;
    boolean bottomBarVisible;
    boolean statusBarVisible;
    boolean navigationBarVisible;
    int chromeColor;
    boolean allowFileAccess;
}
