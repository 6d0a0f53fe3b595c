/*
 * A full-screen activity that shows the legacy Camera preview on a SurfaceView, decodes QR codes
 * from preview frames with ZXing, and hands the first decoded text to ODLiveDebugManager. The
 * camera opens only once both the surface exists and camera permission is held. For that reason
 * surfaceCreated, onResume and the permission result each try openCamera, while onPause and
 * surfaceDestroyed release it. Preview frames arrive on the camera callback thread; the decoding
 * flag lets one copied frame at a time go to a single background thread, and the handled flag lets
 * only one result through. If the activity closes without a handoff and not for a configuration
 * change, onDestroy asks the manager to show the floating ball again.
 */
package com.fenrevel.onedata.android.debug;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** Full-screen camera scanner for the live-debug QR code. */
public class ODLiveDebugScannerActivity extends Activity
    implements SurfaceHolder.Callback, Camera.PreviewCallback {

  /**
   * Request code matched in onRequestPermissionsResult to recognise this activity's camera
   * request.
   */
  private static final int REQUEST_CAMERA = 0x4c44;
  /**
   * choosePreviewSize aims for this pixel count and never picks a size larger than MAX_PIXELS when
   * any size fits.
   */
  private static final int TARGET_PIXELS = 1280 * 720;
  private static final int MAX_PIXELS = 1920 * 1080;

  private final MultiFormatReader reader = new MultiFormatReader();
  /**
   * Set once by the first successful decode; after that, openCamera, onPreviewFrame and
   * decodeFrame all return early.
   */
  private final AtomicBoolean handled = new AtomicBoolean(false);
  /**
   * True while a frame is queued or being decoded. It is cleared in decodeFrame's finally, in
   * onPreviewFrame's catch, or by the thread's crash handler.
   */
  private final AtomicBoolean decoding = new AtomicBoolean(false);
  // Single daemon thread that decodes preview frames off the camera callback thread.
  private final ExecutorService decodeExecutor =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "analytics.sdk.liveDebug.decode");
            // Daemon, so this thread never keeps the process alive; onDestroy's shutdownNow also
            // interrupts it.
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler(
                (t, ex) -> {
                  ODLog.d("[OneData]", "[LiveDebug] decode thread crashed: " + ex);
                  // Without this reset, a crash would leave decoding true and every later frame
                  // would be skipped.
                  decoding.set(false);
                });
            return thread;
          });

  private SurfaceView surfaceView;
  private Camera camera;
  private boolean surfaceReady;
  private int previewWidth;
  private int previewHeight;
  /** 将扫码内容交给 ODLiveDebugManager 后置 true，onDestroy 时不再恢复悬浮球。 */
  private boolean handedOffToManager;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Limits decoding to QR codes read as UTF-8 text and trades speed for accuracy with
    // TRY_HARDER.
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    reader.setHints(hints);

    FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.BLACK);
    setContentView(root);

    surfaceView = new SurfaceView(this);
    root.addView(
        surfaceView,
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Surface callbacks drive the camera lifecycle through surfaceReady.
    surfaceView.getHolder().addCallback(this);

    TextView closeBtn = new TextView(this);
    closeBtn.setText("关闭");
    closeBtn.setTextColor(Color.WHITE);
    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    closeBtn.setPadding(dp(16), dp(12), dp(16), dp(12));
    closeBtn.setOnClickListener(v -> finish());
    FrameLayout.LayoutParams closeLp =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    closeLp.gravity = Gravity.START | Gravity.TOP;
    closeLp.topMargin = dp(36);
    closeLp.leftMargin = dp(8);
    root.addView(closeBtn, closeLp);

    TextView hint = new TextView(this);
    hint.setText("请扫描「埋点平台-数据验证-实时验证（扫码连接）」二维码");
    hint.setTextColor(Color.WHITE);
    hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    hint.setGravity(Gravity.CENTER);
    hint.setPadding(dp(24), 0, dp(24), 0);
    FrameLayout.LayoutParams hintLp =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    hintLp.gravity = Gravity.BOTTOM;
    hintLp.bottomMargin = dp(48);
    root.addView(hint, hintLp);

    // Only asks for permission; the camera itself opens later from surfaceCreated, onResume or the
    // permission result.
    ensureCameraPermission();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!hasCameraPermission()) {
      return;
    }
    // Reopens after onPause released the camera while the surface survived; the camera null check
    // avoids a second open.
    if (surfaceReady && camera == null) {
      openCamera();
    }
  }

  @Override
  protected void onPause() {
    releaseCamera();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    decodeExecutor.shutdownNow();
    // A scanned result means the manager now owns the flow, and a configuration change recreates
    // this activity, so only a real dismissal brings the ball back.
    if (!handedOffToManager && !isChangingConfigurations()) {
      ODLiveDebugManager.getInstance().showFloatingBallIfNeeded(null);
    }
    super.onDestroy();
  }

  @Override
  public void surfaceCreated(@NonNull SurfaceHolder holder) {
    surfaceReady = true;
    if (hasCameraPermission()) {
      openCamera();
    }
  }

  @Override
  public void surfaceChanged(
      @NonNull SurfaceHolder holder, int format, int width, int height) {}

  @Override
  public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
    surfaceReady = false;
    releaseCamera();
  }

  @SuppressWarnings("deprecation")
  private void openCamera() {
    // Prevents opening twice from the several entry points, and reopening after a code was already
    // handled.
    if (camera != null || handled.get()) {
      return;
    }
    try {
      camera = Camera.open();
      if (camera == null) {
        finishWithToast("无法打开相机");
        return;
      }
      Camera.Parameters params = camera.getParameters();
      // The recorded width and height must match the frames the camera will deliver, because
      // decodeFrame sizes its luminance source from them. When no size is chosen, the camera's
      // current size is used.
      Camera.Size previewSize = choosePreviewSize(params.getSupportedPreviewSizes());
      if (previewSize != null) {
        params.setPreviewSize(previewSize.width, previewSize.height);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
      } else {
        Camera.Size fallback = params.getPreviewSize();
        previewWidth = fallback.width;
        previewHeight = fallback.height;
      }
      List<String> focusModes = params.getSupportedFocusModes();
      // Prefers continuous focus, then auto; if neither is supported, the camera default stays.
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }
      // PlanarYUVLuminanceSource reads the first width*height bytes as luminance, which is where
      // NV21 keeps its Y plane.
      if (params.getSupportedPreviewFormats().contains(ImageFormat.NV21)) {
        params.setPreviewFormat(ImageFormat.NV21);
      }
      camera.setParameters(params);
      setCameraDisplayOrientation();
      camera.setPreviewDisplay(surfaceView.getHolder());
      camera.setPreviewCallback(this);
      camera.startPreview();
    } catch (Exception e) {
      releaseCamera();
      finishWithToast("相机启动失败");
    }
  }

  @SuppressWarnings("deprecation")
  private void releaseCamera() {
    if (camera != null) {
      try {
        // The callback is cleared first so no frame arrives while stopping. Each step has its own
        // try so release still runs when stopPreview fails.
        camera.setPreviewCallback(null);
        camera.stopPreview();
      } catch (Exception ignored) {
      }
      try {
        camera.release();
      } catch (Exception ignored) {
      }
      camera = null;
    }
  }

  @SuppressWarnings("deprecation")
  private void setCameraDisplayOrientation() {
    if (camera == null) {
      return;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
    int rotation = getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    // Back-camera rotation formula: a sensor orientation of 90 gives 90 with the display at
    // rotation 0, and 0 with the display at ROTATION_90.
    int result = (info.orientation - degrees + 360) % 360;
    camera.setDisplayOrientation(result);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (handled.get() || data == null || previewWidth <= 0 || previewHeight <= 0) {
      return;
    }
    // Frames that arrive while a decode is in flight are dropped rather than queued, so the
    // decoder always works on a recent frame.
    if (!decoding.compareAndSet(false, true)) {
      return;
    }
    // The decode thread gets its own copy of the bytes, plus a snapshot of the size taken with
    // this frame.
    final byte[] frame = data.clone();
    final int width = previewWidth;
    final int height = previewHeight;
    decodeExecutor.execute(
        () -> {
          try {
            decodeFrame(frame, width, height);
          } catch (Throwable t) {
            ODLog.d("[OneData]", "[LiveDebug] decode failed: " + t);
            decoding.set(false);
          }
        });
  }

  private void decodeFrame(byte[] data, int width, int height) {
    try {
      // Skips work for a frame queued before another frame won or before the activity started
      // finishing.
      if (handled.get() || isFinishing()) {
        return;
      }
      // Uses the whole unrotated, uncropped frame as the luminance source.
      PlanarYUVLuminanceSource source =
          new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
      // Uses the hints from onCreate; a frame with no code throws, and the empty catch below
      // swallows it.
      Result result = reader.decodeWithState(bitmap);
      if (result == null || result.getText() == null || result.getText().isEmpty()) {
        return;
      }
      // Only the first thread to flip handled may hand off, so the manager never gets two results.
      if (!handled.compareAndSet(false, true)) {
        return;
      }
      final String content = result.getText();
      // Set before posting so that onDestroy, triggered by the manager's handling, does not
      // restore the floating ball.
      handedOffToManager = true;
      runOnUiThread(
          () -> {
            // The camera is released on the UI thread, where openCamera and releaseCamera
            // otherwise run.
            releaseCamera();
            ODLiveDebugManager.getInstance().handleScannedContent(this, content);
          });
    } catch (Exception ignored) {
    } finally {
      // Clears reader state between frames; decoding is cleared last so the next frame can start.
      reader.reset();
      decoding.set(false);
    }
  }

  @Nullable
  private static Camera.Size choosePreviewSize(@Nullable List<Camera.Size> sizes) {
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    Camera.Size best = null;
    int bestDelta = Integer.MAX_VALUE;
    // For example, from 1920x1080 (delta 1152000), 1280x720 (delta 0) and 640x480 (delta 614400),
    // 1280x720 wins. If every size is above MAX_PIXELS, the first listed size is returned.
    for (Camera.Size size : sizes) {
      int pixels = size.width * size.height;
      int delta = Math.abs(pixels - TARGET_PIXELS);
      if (delta < bestDelta && pixels <= MAX_PIXELS) {
        best = size;
        bestDelta = delta;
      }
    }
    return best != null ? best : sizes.get(0);
  }

  private boolean hasCameraPermission() {
    // Before Marshmallow, the camera permission is granted at install time.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  private void ensureCameraPermission() {
    if (hasCameraPermission()) {
      return;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_CAMERA) {
      return;
    }
    // An empty or denied result closes the scanner; a grant opens the camera only if the surface
    // already exists, otherwise surfaceCreated does it.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (surfaceReady) {
        openCamera();
      }
    } else {
      finishWithToast("需要相机权限才能扫码，请在系统设置中开启");
    }
  }

  private void finishWithToast(String message) {
    ODExtraTool.showToastWithMessage(message);
    finish();
  }

  private int dp(int value) {
    // Converts dp to pixels with the current density, rounding to the nearest pixel.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
