/*
 * Follows the avatar and KYC photo flows from the game's JSON call through the permission check,
 * the camera or gallery intent, the crop intent and the saved file. It reads each activity started
 * for a result and feeds that activity's result back through onActivityResult. The camera and crop
 * steps pass no result data. Instead the test first writes a JPEG where the helper will look: the
 * helper's camera image path, or the path part of the crop output URI. The gallery step is
 * answered by a small content provider. Static instances in both helpers are reset before each
 * launch so that they bind to the new activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Native graphics mode makes Bitmap compress and decode produce real pixels and sizes, which the
 * 300-pixel width check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFlowTest {
    private AppActivity activity;
    /**
     * The save folder is passed to the helpers with a trailing slash. Tests count its files to
     * prove that exactly one image was saved.
     */
    private File dir;

    /** The gallery's answer: one picture whose DATA column names a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets the path
         * before the picked result is replayed.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection. Every query returns one row whose DATA column
         * is the set path, so any gallery URI resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void launch() throws Exception {
        // Each test is a new start of the app: the photo helpers keep the first activity they are given.
        for (Class<?> helper : new Class<?>[] {UserAvatarHelper.class, AviaKYCVerificationHelper.class}) {
            // Nulls the field named "mInstace" in both helpers. If either class lacks that field,
            // getDeclaredField throws and setup fails.
            Field instance = helper.getDeclaredField("mInstace");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = AppStart.launch();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        dir = new File(activity.getCacheDir(), "saved");
    }

    /**
     * Writes a solid 600x600 JPEG at the path, creating its parent folders first, so the helper
     * finds a real decodable image. Its size of 600 pixels makes the later 300-pixel width show a
     * rescale.
     */
    private static void photo(String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The next activity started for a result, less the permission requests and the splash. */
    private ShadowActivity.IntentForResult started() {
        // Idles first so that posted activity starts are recorded. It then skips entries with a
        // negative request code and permission-request intents, and returns null when nothing else
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    private void avatar(String type) throws Exception {
        // The saved file name begins with imageFileName "head_", and that prefix is left out of
        // the imageName reported to the game.
        UserAvatarHelper.UserCustomAvatarCall("{\"fun\":\"SelectPhoto_HeadIcon\",\"param\":{\"type\":\"" + type
                + "\",\"userId\":\"u1\",\"dirPath\":\"" + dir + "/\",\"imageFileName\":\"head_\"}}");
    }

    @Test
    public void avatarCameraAsksForTheCameraFirst() throws Exception {
        // Without the camera permission, no camera or crop activity starts and CAMERA is requested
        // instead.
        avatar("Camera");
        assertNull(started());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void avatarPhotoIsShotCroppedAndSavedAt300Pixels() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        avatar("Camera");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera capture is expected under request code 1911 and the following crop under
        // 1365.
        assertEquals(1911, camera.requestCode);

        // The helper reads the shot from its _CameraImage1 path, so the image is written there
        // before RESULT_OK is replayed.
        photo(UserAvatarHelper._CameraImage1);
        activity.onActivityResult(1911, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals(1365, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output is a content URI from the app's file provider. Its path part is then
        // used directly as a file path to write the cropped image the helper will read.
        assertTrue(output.toString(), output.toString().startsWith("content://co.fenrevel.mtp.bubble.officialweb.fileProvider/"));

        photo(output.getPath());
        activity.onActivityResult(1365, Activity.RESULT_OK, null);
        String script = SentToGame.lastScript();
        assertTrue(script, script.contains("\"UserAvatarCallBack\", {\"callback\":\"SaveImage_HeadIconCallBack\""));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The reported imageName must equal the single saved file's name without "head_". The
        // width of 300 shows the 600-pixel input was scaled down.
        assertTrue(script.contains("\"imageName\":\"" + saved[0].getName().substring("head_".length()) + "\""));
        assertEquals(300, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void avatarFromTheGalleryCropsThePickedFile() throws Exception {
        // The gallery source needs READ_MEDIA_IMAGES and uses pick code 2184. Its crop uses 1638,
        // not the camera's 1365.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        avatar("Library");
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2184, pick.requestCode);

        Gallery.path = new File(activity.getCacheDir(), "picked.jpg").getPath();
        photo(Gallery.path);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity.onActivityResult(2184, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        ShadowActivity.IntentForResult crop = started();
        assertEquals(1638, crop.requestCode);
        // The crop input's path equals the file named in the DATA column, which shows the picked
        // URI was resolved to a file path.
        assertEquals(Gallery.path, crop.intent.getData().getPath());
    }

    @Test
    public void unknownFunctionSendsNothing() throws Exception {
        // An unknown "fun" in either helper sends no script, even after the looper has run.
        UserAvatarHelper.UserCustomAvatarCall("{\"fun\":\"NoSuchFunction\",\"param\":{}}");
        AviaKYCVerificationHelper.Kyc_CustomAddUploadCall("{\"fun\":\"NoSuchFunction\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
    }

    @Test
    public void kycFrontViewIsShotCroppedAndSaved() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The KYC camera flow uses codes 819 and 273 and asks the crop for JPEG output. Its file
        // is named imgFileName, then showType, then "_", and success carries "KYC-Save-Success".
        AviaKYCVerificationHelper.Kyc_CustomAddUploadCall("{\"fun\":\"Kyc_ActivateCameraPhotos\",\"param\":{\"imgPickType\":\"Camera\",\"userId\":\"u1\",\"savePath\":\""
                + dir + "/\",\"imgFileName\":\"id_\",\"showType\":\"FrontView\"}}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(819, camera.requestCode);

        photo(AviaKYCVerificationHelper._CameraImage1);
        activity.onActivityResult(819, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals(273, crop.requestCode);
        assertEquals("JPEG", crop.intent.getStringExtra("outputFormat"));

        photo(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        activity.onActivityResult(273, Activity.RESULT_OK, null);
        String script = SentToGame.lastScript();
        assertTrue(script, script.contains("\"KYCUserSelectCamraCallBack\", {\"callback\":\"Kyc_SavePhotosCallBack\""));
        assertTrue(script.contains("KYC-Save-Success"));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("id_FrontView_"));
    }
}
