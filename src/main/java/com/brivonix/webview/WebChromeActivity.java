/*
 * Builds the page chrome around a WebView: a title bar, a bottom navigation bar with back,
 * forward, refresh and exit buttons, and a loading/error overlay, all tinted with one chrome
 * colour that also colours the system bars. A subclass calls setPageLayout once and then
 * applyOptions or applyPageConfig. The view fields stay null until setPageLayout runs, and several
 * methods use them without checks. Loading callbacks drive the shared errorShown flag:
 * beginLoading clears it and shows the loading layer, onLoadFailed sets it, and onProgressComplete
 * hides the overlay only while it is clear. Status and navigation bar flags are stored in fields
 * and pushed to the window by applySystemBars after every change.
 */
package com.brivonix.webview;

import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.brivonix.pelvevex.R$drawable;
import com.brivonix.pelvevex.R$id;
import com.brivonix.pelvevex.R$string;

import support.StatusOverlay;
import support.WebColors;

import org.json.JSONObject;

/** 带工具栏的 WebView Activity：标题栏 + WebView + 底部导航（后退/前进/刷新/退出）。 */
public abstract class WebChromeActivity extends WebViewActivity {

  /**
   * Views found by bindViews; they stay null until setPageLayout runs, which is why the visibility
   * setters check them.
   */
  private View titleBar;
  private TextView titleView;
  private View navBar;
  private ImageButton titleBackButton;
  private ImageButton backButton;
  private ImageButton forwardButton;
  /**
   * Created in setPageLayout over the activity's content view; beginLoading and onProgressComplete
   * use it without a null check, so they need the layout to be set first.
   */
  private StatusOverlay overlay;

  private boolean hasCustomTitle;
  /**
   * True from onLoadFailed until the next beginLoading; while it is set, a finished load leaves
   * the error layer on screen.
   */
  private boolean errorShown;
  /**
   * Last applied colour, kept so applySystemBars can apply it again after changing the bars.
   */
  private int chromeColor = WebPageOptions.DEFAULT_CHROME_COLOR;
  /**
   * Requested system bar state; both start visible, and onWindowFocusChanged reapplies the bars
   * only when one of them is false.
   */
  private boolean statusBarVisible = true;
  private boolean navigationBarVisible = true;

  /**
   * Normalises the colour, derives the text and icon colour and a dark-content flag from it, then
   * paints the root, both toolbars, every toolbar button and the system bars. titleBar, titleView
   * and navBar are used unchecked, so the views must already be bound.
   */
  private void applyChromeColor(int color) {
    chromeColor = WebColors.normalize(color);
    int textColor = WebColors.contentColor(chromeColor);
    boolean dark = WebColors.prefersDarkContent(chromeColor);

    View root = findViewById(R$id.pelvevex_page_root);
    if (root != null) {
      root.setBackgroundColor(chromeColor);
    }
    titleBar.setBackgroundColor(chromeColor);
    titleView.setTextColor(textColor);
    navBar.setBackgroundColor(chromeColor);

    // The ripple background follows the content: the dark variant is used when the colour prefers
    // dark content.
    int nav = dark ? R$drawable.pelvevex_nav_ripple_dark : R$drawable.pelvevex_nav_ripple;
    tintButton(titleBackButton, textColor, nav);
    tintButton(backButton, textColor, nav);
    tintButton(forwardButton, textColor, nav);
    tintButton(findViewById(R$id.pelvevex_page_refresh), textColor, nav);
    tintButton(findViewById(R$id.pelvevex_page_exit), textColor, nav);

    Window window = getWindow();
    window.setStatusBarColor(chromeColor);
    window.setNavigationBarColor(chromeColor);
    WindowInsetsControllerCompat insets =
        WindowCompat.getInsetsController(window, window.getDecorView());
    // 亮色背景用深色图标，暗色背景用浅色图标
    insets.c(dark);
    insets.b(dark);
  }

  /**
   * Pushes statusBarVisible and navigationBarVisible to the window. Example: with the status bar
   * hidden and the navigation bar shown, hasHiddenBar is true and allHidden is false. The decor
   * then stops fitting system windows while the root still fits them, the layout extends into the
   * cutout, and the hidden bar can be brought back briefly by a swipe.
   */
  private void applySystemBars() {
    Window window = getWindow();
    View root = findViewById(R$id.pelvevex_page_root);
    boolean hideStatus = !statusBarVisible;
    boolean hideNav = !navigationBarVisible;
    boolean hasHiddenBar = hideStatus || hideNav;
    boolean allHidden = hideStatus && hideNav;

    // The window fits system windows only while both bars are shown; hiding either one lets
    // content draw behind the bars.
    WindowCompat.setDecorFitsSystemWindows(
        window,
        !hasHiddenBar);

    if (root != null) {
      // The root keeps its insets unless both bars are hidden; requestApplyInsets makes the change
      // take effect on the current layout.
      root.setFitsSystemWindows(!allHidden);
      root.requestApplyInsets();
    }

    // Display cutout modes exist from API 28 on; with the status bar hidden, short edges lets
    // content use the cutout area.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams attrs = window.getAttributes();
      attrs.layoutInDisplayCutoutMode =
          hideStatus
              ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
              : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
      window.setAttributes(attrs);
    }

    WindowInsetsControllerCompat controller =
        WindowCompat.getInsetsController(window, window.getDecorView());
    if (statusBarVisible) {
      controller.show(WindowInsetsCompat.Type.statusBars());
    } else {
      controller.hide(WindowInsetsCompat.Type.statusBars());
    }
    if (navigationBarVisible) {
      controller.show(WindowInsetsCompat.Type.navigationBars());
    } else {
      controller.hide(WindowInsetsCompat.Type.navigationBars());
    }
    // The swipe behaviour is set only when a bar is hidden; when both bars are shown, the
    // controller's behaviour is left unchanged.
    if (hasHiddenBar) {
      controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
    // Applies the stored colour again so the bar colours and icon appearance are set once more
    // after the visibility change.
    applyChromeColor(chromeColor);
  }

  /** 标题栏左侧按钮点击，等同系统返回键。 */
  private void onTitleBackClick(View v) {
    onBackPressed();
  }

  private void onBackClick(View v) {
    WebView webView = getWebView();
    // Does nothing when there is no WebView or no history entry to go back to.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    }
  }

  private void onForwardClick(View v) {
    WebView webView = getWebView();
    if (webView != null && webView.canGoForward()) {
      webView.goForward();
    }
  }

  private void onRefreshClick(View v) {
    reloadPage();
  }

  private void onExitClick(View v) {
    onExitRequested();
  }

  /** 历史栈变化时刷新导航按钮。 */
  @Override
  protected void onHistoryUpdated() {
    updateNavButtons();
  }

  /** 未显示错误层时隐藏加载层。 */
  @Override
  protected void onProgressComplete() {
    if (!errorShown) {
      overlay.hide();
    }
  }

  /**
   * Applies only the keys present in the JSON, and absent keys leave the current state alone. A
   * present value that can't be read as a boolean yields false. Each system bar key runs
   * applySystemBars on its own, and a null object is ignored.
   */
  private void applyChromeOptions(JSONObject options) {
    if (options == null) {
      return;
    }
    if (options.has("titleBarVisible")) {
      setTitleBarVisible(options.optBoolean("titleBarVisible"));
    }
    if (options.has("titleBarBackButtonVisible")) {
      setTitleBackButtonVisible(options.optBoolean("titleBarBackButtonVisible"));
    }
    if (options.has("bottomBarVisible")) {
      setBottomBarVisible(options.optBoolean("bottomBarVisible"));
    }
    if (options.has("statusBarVisible")) {
      setStatusBarVisible(options.optBoolean("statusBarVisible"));
    }
    if (options.has("navigationBarVisible")) {
      setNavigationBarVisible(options.optBoolean("navigationBarVisible"));
    }
  }

  /**
   * Enables back and forward from the WebView's history; with no WebView, both buttons are
   * disabled.
   */
  private void updateNavButtons() {
    WebView webView = getWebView();
    setButtonEnabled(backButton, webView != null && webView.canGoBack());
    setButtonEnabled(forwardButton, webView != null && webView.canGoForward());
  }

  private static void setButtonEnabled(ImageButton button, boolean enabled) {
    if (button == null) {
      return;
    }
    button.setEnabled(enabled);
    // Disabled buttons stay visible but are dimmed to 38% opacity.
    button.setAlpha(enabled ? 1f : 0.38f);
  }

  /**
   * Looks up the chrome views in the current content view and wires each button, so it must run
   * after setContentView.
   */
  private void bindViews() {
    titleBar = findViewById(R$id.pelvevex_page_title_bar);
    titleView = (TextView) findViewById(R$id.pelvevex_page_title);
    navBar = findViewById(R$id.pelvevex_page_nav);
    titleBackButton = (ImageButton) findViewById(R$id.pelvevex_page_title_back);
    backButton = (ImageButton) findViewById(R$id.pelvevex_page_back);
    forwardButton = (ImageButton) findViewById(R$id.pelvevex_page_forward);

    titleBackButton.setOnClickListener(this::onTitleBackClick);
    backButton.setOnClickListener(this::onBackClick);
    forwardButton.setOnClickListener(this::onForwardClick);
    findViewById(R$id.pelvevex_page_refresh).setOnClickListener(this::onRefreshClick);
    findViewById(R$id.pelvevex_page_exit).setOnClickListener(this::onExitClick);
    // Runs before setupWebView in setPageLayout; later history and page callbacks keep the buttons
    // current.
    updateNavButtons();
  }

  /**
   * SRC_IN keeps the icon's shape and replaces its colours with the given one; null buttons are
   * skipped.
   */
  private static void tintButton(ImageButton button, int color, int backgroundRes) {
    if (button == null) {
      return;
    }
    button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    button.setBackgroundResource(backgroundRes);
  }

  @Override
  protected void setPageTitle(String title) {
    // 设置了自定义标题时不跟随网页标题；与当前 URL 相同的标题也不显示
    WebView webView = getWebView();
    // Example: with no custom title, a page title equal to webView.getUrl() is dropped, and an
    // empty title never clears the current text.
    if (!hasCustomTitle
        && titleView != null
        && !TextUtils.isEmpty(title)
        && (webView == null || !title.equals(webView.getUrl()))) {
      titleView.setText(title);
    }
  }

  /** 用完整选项应用页面配置。 */
  protected final void applyOptions(WebPageOptions options) {
    // A null argument falls back to builder defaults, so every field passed on has a value.
    if (options == null) {
      options = WebPageOptions.defaults();
    }
    applyPageConfig(
        options.title,
        options.titleBarVisible,
        options.titleBarBackButtonVisible,
        options.bottomBarVisible,
        options.statusBarVisible,
        options.navigationBarVisible,
        options.chromeColor);
  }

  /** 用完整参数应用页面配置。 */
  protected final void applyPageConfig(
      String title,
      boolean titleBarVisible,
      boolean titleBackButtonVisible,
      boolean bottomBarVisible,
      boolean statusBarVisible,
      boolean navigationBarVisible,
      int chromeColor) {
    // A non-empty title pins the bar text and makes setPageTitle ignore page titles; otherwise the
    // default title shows until the page supplies one. titleView is used unchecked here, so
    // setPageLayout must have run.
    hasCustomTitle = !TextUtils.isEmpty(title);
    titleView.setText(hasCustomTitle ? title.trim() : getDefaultTitle());
    // The colour is applied before the bar flags so that applySystemBars, which applies the stored
    // chromeColor again, already sees the new value.
    applyChromeColor(chromeColor);
    setTitleBarVisible(titleBarVisible);
    setTitleBackButtonVisible(titleBackButtonVisible);
    setBottomBarVisible(bottomBarVisible);
    setSystemBarFlags(statusBarVisible, navigationBarVisible);
  }

  /** 未传标题时的默认显示文案。子类可覆写以使用各自的默认标题资源。 */
  protected String getDefaultTitle() {
    return getString(R$string.pelvevex_page_default_title);
  }

  /** 设置布局，绑定标题、导航与覆盖层控件，并把 WebView 放入容器。 */
  protected final void setPageLayout(int layoutId, int webContentColor) {
    // Order matters: the overlay and bindViews need the inflated layout, and the WebView
    // background is set only after setupWebView has run on the container.
    setContentView(layoutId);
    overlay =
        new StatusOverlay(
            findViewById(android.R.id.content),
            R$id.pelvevex_web_loading,
            R$id.pelvevex_web_error,
            R$id.pelvevex_web_loading_label,
            R$id.pelvevex_web_error_title,
            R$id.pelvevex_web_error_action);
    overlay.setBackgroundColor(webContentColor);
    bindViews();
    ViewGroup webContainer = findViewById(R$id.pelvevex_page_web_container);
    webContainer.setBackgroundColor(webContentColor);
    setupWebView(webContainer);
    getWebView().setBackgroundColor(webContentColor);
  }

  /** 设置底部导航栏显示/隐藏。 */
  protected final void setBottomBarVisible(boolean visible) {
    if (navBar != null) {
      navBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  protected final void setNavigationBarVisible(boolean visible) {
    navigationBarVisible = visible;
    applySystemBars();
  }

  /**
   * Sets both flags before a single applySystemBars call, so the window is never updated with a
   * half-changed pair.
   */
  private void setSystemBarFlags(boolean statusBarVisible, boolean navigationBarVisible) {
    this.statusBarVisible = statusBarVisible;
    this.navigationBarVisible = navigationBarVisible;
    applySystemBars();
  }

  protected final void setStatusBarVisible(boolean visible) {
    statusBarVisible = visible;
    applySystemBars();
  }

  /** 设置标题栏左侧按钮显示/隐藏。 */
  protected final void setTitleBackButtonVisible(boolean visible) {
    if (titleBackButton != null) {
      titleBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /** 设置顶部标题栏显示/隐藏。 */
  protected final void setTitleBarVisible(boolean visible) {
    if (titleBar != null) {
      titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /** 显示错误层。子类实现具体文案/按钮动作。 */
  protected abstract void showErrorOverlay();

  /** 重新加载当前页面。重置 errorShown 并展示加载层。 */
  protected final void reloadPage() {
    // With no WebView nothing happens, and the overlay and error state are left as they are.
    WebView webView = getWebView();
    if (webView == null) {
      return;
    }
    // The subclass hook runs first, then the error flag is cleared and the loading layer shown
    // before the reload is requested.
    onPageLoadStarted();
    beginLoading();
    webView.reload();
  }

  /** 重置错误状态并显示加载层。 */
  protected final void beginLoading() {
    errorShown = false;
    overlay.showLoading(isLoadingOverlayEnabled());
  }

  /** 页面开始加载（含 reload）前回调。可在此重置本地状态。默认空实现。 */
  protected void onPageLoadStarted() {}

  /** 是否显示加载层，默认显示。 */
  protected boolean isLoadingOverlayEnabled() {
    return true;
  }

  /** 标记已显示错误，显示错误层并刷新导航按钮。 */
  @Override
  protected final void onLoadFailed() {
    // While this flag is set, later onProgressComplete calls leave the error layer up until
    // beginLoading clears it.
    errorShown = true;
    showErrorOverlay();
    updateNavButtons();
  }

  /** 是否正在显示错误层。 */
  protected final boolean isErrorShown() {
    return errorShown;
  }

  /** 页面开始加载时显示加载层并刷新导航按钮。 */
  @Override
  protected void onPageStarted2(String url) {
    onPageLoadStarted();
    beginLoading();
    updateNavButtons();
  }

  @Override
  protected void onPageLoaded(String url) {
    // Completion goes through onProgressComplete, so a failed load keeps its error layer.
    onProgressComplete();
    updateNavButtons();
  }

  /** 退出方式由子类实现。 */
  protected abstract void onExitRequested();

  /** 在 UI 线程应用 JSON 中的页面配置。 */
  protected final void postChromeOptions(JSONObject options) {
    runOnUiThread(() -> applyChromeOptions(options));
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // When focus returns while a bar should be hidden, the hidden state is pushed again so the
    // window matches the stored flags.
    if (hasFocus && (!statusBarVisible || !navigationBarVisible)) {
      applySystemBars();
    }
  }

  /** 供子类取得加载/错误覆盖层。 */
  protected final StatusOverlay getOverlay() {
    return overlay;
  }
}
