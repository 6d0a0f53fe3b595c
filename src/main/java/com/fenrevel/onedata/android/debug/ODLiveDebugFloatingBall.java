/*
 * A draggable debug bubble that lives inside an activity's content view. The constructor builds a
 * round label with a small close dot on its top-right corner and sizes the container so the dot
 * can overhang the ball. attachToActivity places the bubble near the right edge at 55% of the
 * height, re-posting itself until the content root has been measured, and detach removes it from
 * whatever parent holds it. A touch listener on the round label drags the whole container from the
 * down point, keeps it inside the parent's margins, and on release snaps it to the nearer side
 * edge. The tap callback fires only if the finger stayed within the click slop.
 */
package com.fenrevel.onedata.android.debug;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 可拖动悬浮球：贴靠左右边，按压动效，点击回调与角落关闭按钮回调 */
@SuppressLint("ViewConstructor")
public class ODLiveDebugFloatingBall extends FrameLayout {

  public interface OnCloseListener {
    void onClose();
  }

  public interface OnTapListener {
    void onTap();
  }

  private static final float BALL_SIZE_DP = 50f;
  private static final float CLOSE_SIZE_DP = 18f;
  private static final float BALL_MARGIN_DP = 10f;
  private static final float CLICK_SLOP_DP = 8f;

  /**
   * The round label; the touch listener and press animations sit on it rather than on the
   * container, so the close dot keeps its own click handling.
   */
  private final TextView button;
  private final int marginPx;
  /**
   * Square side of the whole bubble, also used for every bounds calculation during drag and snap.
   */
  private final int containerSizePx;

  /**
   * Raw finger position and view position captured on ACTION_DOWN; each MOVE offsets from these
   * rather than adding up per-event deltas.
   */
  private float downRawX;
  private float downRawY;
  private float startX;
  private float startY;
  /**
   * Becomes true once either axis passes the click slop and stays true until the next ACTION_DOWN,
   * so a drag that returns to its start still counts as a drag.
   */
  private boolean moved;

  private OnTapListener onTapListener;
  private OnCloseListener onCloseListener;

  public ODLiveDebugFloatingBall(Context context) {
    super(context);

    float density = context.getResources().getDisplayMetrics().density;
    int ballSizePx = Math.round(BALL_SIZE_DP * density);
    int closeSizePx = Math.round(CLOSE_SIZE_DP * density);
    marginPx = Math.round(BALL_MARGIN_DP * density);
    // Ball and dot share one corner point. For example, at density 2 the ball is 100, the dot 36
    // and the container 118: the ball covers x 0..100 and y 18..118, and the dot covers x 82..118
    // and y 0..36, so the dot is centred on the ball's top-right corner.
    containerSizePx = ballSizePx + closeSizePx / 2;

    button = new TextView(context);
    button.setText("埋点\n调试");
    button.setTextColor(Color.WHITE);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    button.setGravity(Gravity.CENTER);
    button.setLineSpacing(0f, 0.9f);

    GradientDrawable bg = new GradientDrawable();
    bg.setShape(GradientDrawable.OVAL);
    bg.setColor(Color.argb(Math.round(255f * 0.92f), 31, 115, 242));
    button.setBackground(bg);

    LayoutParams buttonLp = new LayoutParams(ballSizePx, ballSizePx);
    buttonLp.gravity = Gravity.START | Gravity.BOTTOM;
    addView(button, buttonLp);

    /* 小关闭按钮，角落悬浮 */
    TextView closeBtn = new TextView(context);
    closeBtn.setText("×");
    closeBtn.setTextColor(Color.WHITE);
    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    closeBtn.setTypeface(Typeface.DEFAULT_BOLD);
    closeBtn.setGravity(Gravity.CENTER);
    GradientDrawable closeBg = new GradientDrawable();
    closeBg.setShape(GradientDrawable.OVAL);
    closeBg.setColor(Color.argb(Math.round(255f * 0.95f), 60, 60, 60));
    closeBtn.setBackground(closeBg);
    LayoutParams closeLp = new LayoutParams(closeSizePx, closeSizePx);
    closeLp.gravity = Gravity.END | Gravity.TOP;
    addView(closeBtn, closeLp);
    closeBtn.setOnClickListener(v -> {
      if (onCloseListener != null) onCloseListener.onClose();
    });

    // Default size only; attachToActivity adds the view with its own params carrying the position
    // margins.
    LayoutParams selfLp = new LayoutParams(containerSizePx, containerSizePx);
    setLayoutParams(selfLp);

    setupTouch();
  }

  public void setOnTapListener(OnTapListener listener) {
    onTapListener = listener;
  }

  public void setOnCloseListener(OnCloseListener listener) {
    onCloseListener = listener;
  }

  /**
   * 绑定到当前 Activity 的 android.R.id.content；已在该容器上时只置顶，否则先 detach 再 attach。
   * 容器尚未测量（宽高为 0）时 post 后重试。
   */
  public void attachToActivity(Activity activity) {
    if (activity == null || activity.isFinishing()) return;

    // Falls back to the window's decor view when the content container cannot be found.
    ViewGroup root =
        (ViewGroup)
            activity.findViewById(android.R.id.content);
    if (root == null) {
      View decor = activity.getWindow().getDecorView();
      root = (ViewGroup) decor;
    }
    // Already attached here, so the current dragged position is kept and the bubble is only raised
    // above its siblings.
    if (getParent() == root) {
      bringToFront();
      return;
    }
    // A view can have only one parent, so it must leave any earlier activity's tree before
    // addView.
    detach();

    /* 新父容器会重算 layout；清掉上个容器遗留的平移/缩放动画残值，避免用旧坐标系下的 translation 定位新容器。 */
    setTranslationX(0f);
    setTranslationY(0f);
    setScaleX(1f);
    setScaleY(1f);
    setAlpha(1f);

    LayoutParams lp = new LayoutParams(containerSizePx, containerSizePx);

    int w = root.getWidth();
    int h = root.getHeight();
    // An unmeasured root gives no width for the right-edge position, so the whole method runs
    // again after layout, including the same-parent check.
    if (w <= 0 || h <= 0) {
      root.post(() -> attachToActivity(activity));
      return;
    }
    // For example, with a root width of 1080, a container of 118 and a margin of 20, leftMargin is
    // 942, so the bubble sits flush with the right margin.
    lp.leftMargin = w - containerSizePx - marginPx;
    lp.topMargin = Math.round(h * 0.55f);

    ViewGroup finalRoot = root;
    finalRoot.addView(this, lp);
    bringToFront();
  }

  public void detach() {
    ViewParent p = getParent();
    if (p instanceof ViewGroup) {
      ((ViewGroup) p).removeView(this);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupTouch() {
    // Computed once, so the lambda uses the density in effect when the bubble was built.
    float clickSlopPx = CLICK_SLOP_DP
        * getResources().getDisplayMetrics().density;
    button.setOnTouchListener((v, event) -> {
      ViewGroup parent = (ViewGroup) getParent();
      // Returning false leaves the event unconsumed while the bubble is not in any view tree.
      if (parent == null) return false;

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downRawX = event.getRawX();
          downRawY = event.getRawY();
          // getX/getY include translation, and setX/setY write translation, so dragging moves the
          // view without changing its layout margins.
          startX = getX();
          startY = getY();
          moved = false;
          /* 按压：原地轻微缩小、透明一点，模拟按钮被按下 */
          animatePressDown();
          return true;
        case MotionEvent.ACTION_MOVE: {
          float dx = event.getRawX() - downRawX;
          float dy = event.getRawY() - downRawY;
          // The view follows the finger even inside the slop; the slop only decides whether
          // release counts as a tap.
          if (Math.abs(dx) > clickSlopPx || Math.abs(dy) > clickSlopPx) {
            moved = true;
          }
          // Keeps the bubble one margin inside the parent; with width 1080 the allowed x range is
          // 20..942. If the parent is smaller than the container plus two margins, clamp returns
          // the minimum.
          float newX = clamp(startX + dx, marginPx, parent.getWidth() - containerSizePx - marginPx);
          float newY = clamp(startY + dy, marginPx, parent.getHeight() - containerSizePx - marginPx);
          setX(newX);
          setY(newY);
          return true;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          animatePressUp();
          // CANCEL also restores the press look and snaps, but only a real UP without movement
          // counts as a tap.
          snapToNearestEdge(parent, true);
          if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (onTapListener != null) onTapListener.onTap();
          }
          return true;
        default:
          return false;
      }
    });
  }

  private void animatePressDown() {
    button.animate()
        .scaleX(0.86f)
        .scaleY(0.86f)
        .alpha(0.85f)
        .setDuration(120)
        .start();
  }

  private void animatePressUp() {
    // Overshoot makes the label briefly grow past full size before settling at 1, giving a bounce
    // on release.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(button, SCALE_X, 1f),
        ObjectAnimator.ofFloat(button, SCALE_Y, 1f),
        ObjectAnimator.ofFloat(button, ALPHA, 1f));
    set.setDuration(180);
    set.setInterpolator(new OvershootInterpolator(1.2f));
    set.start();
  }

  private static float clamp(float v, float min, float max) {
    // When max is below min, the outer max wins and the result is min.
    return Math.max(min, Math.min(max, v));
  }

  private void snapToNearestEdge(ViewGroup parent, boolean animate) {
    float w = parent.getWidth();
    // Compares the bubble's centre with the parent's midline. With width 1080 and container 118,
    // getX 400 gives centre 459 and snaps left to 20; getX 500 gives centre 559 and snaps right to
    // 942.
    float targetX = getX() + containerSizePx * 0.5f < w / 2f
        ? marginPx
        : w - containerSizePx - marginPx;
    // Y keeps its dragged value and is only pulled back inside the vertical margins.
    float targetY = clamp(getY(), marginPx, parent.getHeight() - containerSizePx - marginPx);
    if (animate) {
      animate().x(targetX).y(targetY).setDuration(200).start();
    } else {
      setX(targetX);
      setY(targetY);
    }
  }
}
