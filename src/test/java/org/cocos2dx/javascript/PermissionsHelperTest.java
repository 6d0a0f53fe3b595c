/*
 * Drives the permission bridge the way the game does, with a JSON command and an optional
 * permission name, and checks two things: the string returned at once and the script later sent
 * back through the JavaScript bridge. Each test starts from a freshly launched activity with the
 * recorded scripts emptied, so any check on scripts sees only what that test caused. Request
 * outcomes are fed in by calling the activity's result callbacks directly. The main looper is then
 * idled so that posted work runs before the scripts are read.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        // The scripts are cleared after launch, so whatever the launch itself sent does not count
        // toward the last or any script.
        activity = AppStart.launch();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /**
     * Builds {"permissionsCmd": cmd, "permissionsCmdParam": {"Permission": permission}}. With a
     * null permission the param object is left out entirely, which is the shape registerPush is
     * sent in.
     */
    private String call(String cmd, String permission) throws Exception {
        JSONObject params = new JSONObject().put("permissionsCmd", cmd);
        if (permission != null) {
            params.put("permissionsCmdParam", new JSONObject().put("Permission", permission));
        }
        return PermissionsHelper.permissionsHelperCall(activity, params);
    }

    @Test
    public void checkPermissionsAnswersWhetherTheGameHasIt() throws Exception {
        // The short name "CAMERA" is accepted and answered as the literal string "false" until the
        // application is granted android.permission.CAMERA.
        assertEquals("false", call("checkPermissions", "CAMERA"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("true", call("checkPermissions", "CAMERA"));

        // The install-packages answer follows the package manager's can-request-installs flag
        // rather than a granted permission.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("true", call("checkPermissions", Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    public void grantedRequestReportsCompleted() throws Exception {
        // A request answers an empty string at once, and its outcome arrives later as a script.
        // The recorded request shows that the short name was expanded to the full manifest name.
        assertEquals("", call("requestPermission", "CAMERA"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // Replays the system's answer with the request code and permissions the activity actually
        // used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        String script = SentToGame.lastScript();
        // Checks the exact text, including the callback name, the permission array and the status.
        assertTrue(script, script.contains("\"requestPermissionsCallBack\", {\"permissions\":[\"android.permission.CAMERA\"],\"status\":\"COMPLETED\"}"));
    }

    @Test
    public void deniedRequestShowsTheDialogWhoseCancelReportsFailed() throws Exception {
        call("requestPermission", "CAMERA");
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial does not report at once. It shows a dialog, and only pressing the negative
        // "Cancel" button sends FAILED, while the activity stays open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(SentToGame.lastScript().contains("\"status\":\"FAILED\""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void interruptedRequestIsNotReportedCompleted() throws Exception {
        call("requestPermission", "CAMERA");
        // Empty permission and result arrays, as an interrupted request delivers them, must not be
        // read as all granted. The whole script list is searched, not just the last script.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Cocos2dxJavascriptJavaBridge.scripts.toString().contains("COMPLETED"));
    }

    @Test
    public void deniedForcedRequestQuitsTheGame() throws Exception {
        // With "isForce": true in the param, the denial dialog's negative button reads "Quit", and
        // pressing it finishes the activity once the looper has run.
        PermissionsHelper.permissionsHelperCall(activity, new JSONObject("{\"permissionsCmd\":\"requestPermission\",\"permissionsCmdParam\":{\"Permission\":\"CAMERA\",\"isForce\":true}}"));
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerPushAsksForNotifications() throws Exception {
        // registerPush takes no permission param, returns an empty string and asks for
        // POST_NOTIFICATIONS.
        assertEquals("", call("registerPush", null));
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void installSettingsResultReportsCompleted() throws Exception {
        // A result for request code 274 with RESULT_OK and no data is reported as COMPLETED for
        // "request_install_packages", even though this test made no earlier request.
        activity.onActivityResult(274, Activity.RESULT_OK, null);
        assertTrue(SentToGame.lastScript().contains("{\"permissions\":[\"request_install_packages\"],\"status\":\"COMPLETED\"}"));
    }
}
