/*
 * Runs live debug end to end in debug mode. OneAnalyticsMode is set to OD_DEBUG, so the launcher's
 * start shows a floating ball; tapping it opens a guide dialog whose confirm button starts the
 * scanner activity. The test feeds the scanner synthetic camera frames and confirms the dialog
 * that follows, then checks that the device details reach the test server's scan path with the
 * token from the QR code. It then queues error responses on the server and checks the toast each
 * one gives, and checks that an empty token sends nothing. Helpers find the ball among the content
 * view's children, find a shown dialog by its title, and render a QR code as a byte-per-pixel
 * frame.
 */
package com.fenrevel.onedata.android;

import static com.fenrevel.onedata.android.OneDataTestServer.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevel.onedata.android.debug.ODLiveDebugFloatingBall;
import com.fenrevel.onedata.android.debug.ODLiveDebugManager;
import com.fenrevel.onedata.android.debug.ODLiveDebugScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Live debug in debug mode: the floating ball, the QR scanner and the device connection to the admin host. */
@RunWith(RobolectricTestRunner.class)
public class OneDataLiveDebugTest {
    /**
     * Side of the square test frame: 240 × 240 = 57600 bytes per frame, used both for the frames
     * and for the scanner's preview size.
     */
    private static final int SIZE = 240;
    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    @Test
    public void ballScannerAndConnect() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("OneAnalyticsServerDomain", server.url());
        meta.putInt("OneAnalyticsMode", ODConstants.OD_DEBUG);

        // The ball shows on the resumed launcher activity once its start call has started the SDK in debug mode.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Polled every 50 ms for up to 5 s, since the ball appears only after the SDK has started.
        assertNotNull(awaitTicking(() -> ball(activity), 50, 5000));
        // Drains every activity started so far, so the next lookup returns the scanner intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the splash screen the activity starts
        }

        // A tap opens the guide; its positive button starts the scanner.
        View button = ((ViewGroup) ball(activity)).getChildAt(0);
        // A down and an up at the same point 50 ms apart form a tap on the ball's first child.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实时验证扫码", shadowOf(guide).getTitle().toString());
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OneDataTestServer.tick(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ODLiveDebugScannerActivity.class.getName(), next.getComponent().getClassName());

        // Without the camera grant the scanner asks for it.
        ODLiveDebugScannerActivity scanner = Robolectric.buildActivity(ODLiveDebugScannerActivity.class, next).setup().get();
        // The test grants no camera permission, so a CAMERA request is expected.
        assertTrue(Arrays.asList(shadowOf(scanner).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // The private preview size is set by reflection because no camera runs here, so it matches
        // the SIZE × SIZE frames passed below.
        Field w = ODLiveDebugScannerActivity.class.getDeclaredField("previewWidth");
        Field h = ODLiveDebugScannerActivity.class.getDeclaredField("previewHeight");
        w.setAccessible(true);
        h.setAccessible(true);
        w.setInt(scanner, SIZE);
        h.setInt(scanner, SIZE);

        // A blank frame gives nothing; a frame with the QR code gives the confirm dialog.
        byte[] blank = new byte[SIZE * SIZE];
        // All 255: a uniform white frame with no code, so after a 1 s wait no confirm dialog
        // shows.
        Arrays.fill(blank, (byte) 255);
        scanner.onPreviewFrame(blank, null);
        OneDataTestServer.tick(1000);
        assertNull(dialogTitled("扫码成功"));
        // The QR text carries token t1 and the test server's URL as domain, so the connect goes to
        // this server.
        scanner.onPreviewFrame(qrFrame("x?token=t1&domain=" + server.url()), null);
        AlertDialog confirm = awaitTicking(() -> dialogTitled("扫码成功"), 50, 10000);
        assertNotNull(confirm);

        // "连接" posts the device to the admin host of the QR code.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OneDataTestServer.tick(100);
        OneDataTestServer.Request scan = server.awaitRequest(OneDataTestServer.SCAN, 10000);
        assertNotNull(scan);
        // Only the token is sent as the query; the domain picks the host.
        assertEquals("token=t1", scan.query);
        assertTrue(scan.json().has("device_id"));
        assertEquals("android", scan.json().getString("os"));
        assertNotNull(awaitTicking(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()), 50, 5000));
        // After a successful connect the ball is gone from the activity.
        assertNull(ball(activity));

        // Connect errors, after the switch has reset the connection.
        OneAnalyticsSDK.setLiveDebugEnabled(true);
        // Status 200 with error code 40010 or 40003 gives two different toasts; an empty body with
        // status 500 gives the network-failure toast.
        assertToastAfterConnect("{\"code\":400,\"errors\":[{\"code\":40010}]}", 200, "二维码已过期，请刷新后重新扫码");
        assertToastAfterConnect("{\"code\":400,\"errors\":[{\"code\":40003}]}", 200, "参数无效，请重新扫码开启");
        assertToastAfterConnect("", 500, "网络失败，请稍后重试");
        int requests = server.requests(OneDataTestServer.SCAN).size();
        // An empty token is refused before any request: the toast shows and the scan request count
        // stays the same.
        ODLiveDebugManager.getInstance().connectWithToken("", server.url());
        OneDataTestServer.tick(300);
        assertEquals("未识别到调试信息，请重新扫码", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests(OneDataTestServer.SCAN).size());
    }

    /**
     * Queues the response before connecting, records the request count, then waits first for a new
     * scan request and then for the expected toast.
     */
    private void assertToastAfterConnect(String body, int status, String toast) {
        server.enqueue(OneDataTestServer.SCAN, status, body);
        int before = server.requests(OneDataTestServer.SCAN).size();
        ODLiveDebugManager.getInstance().connectWithToken("t2", server.url());
        // The predicate ignores r and passes as soon as the scan request count has grown.
        assertNotNull(server.awaitRequest(r -> server.requests(OneDataTestServer.SCAN).size() > before, 5000));
        assertNotNull(toast, awaitTicking(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 50, 5000));
    }

    /**
     * Checks every shown dialog, not only the latest; String.valueOf turns a null title into
     * "null", so it never matches and gives no exception.
     */
    private static AlertDialog dialogTitled(String title) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Encodes the text into a SIZE × SIZE matrix, row-major at index y * SIZE + x, writing 0 for a
     * set module and 255 otherwise.
     */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] luma = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                luma[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return luma;
    }

    /**
     * Returns null when no direct child of the content view is the ball.
     */
    private static ODLiveDebugFloatingBall ball(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ODLiveDebugFloatingBall) return (ODLiveDebugFloatingBall) content.getChildAt(i);
        }
        return null;
    }
}
