/*
 * Drives avatar selection for the script side: a bridged JSON call picks the camera or the photo
 * library, the captured or picked image goes through a system crop activity, and the crop output
 * is decoded, saved as a PNG and reported back through the bridge. All state is static and shared
 * across these steps. That state is the avatar type, user id and save location, plus the files and
 * URIs of the capture and crop outputs. Each step reads what an earlier step stored, so the order
 * is capture or pick, then crop, then the cut handler. getInstance must run first because every
 * step uses the stored activity.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the singleton exists only so getInstance has something to return, and
 * all work happens in static methods.
 */
public class UserAvatarHelper {

    /**
     * Either "Camera" or "Library", as stored by SelectPhoto_HeadIcon; openCameraCrop branches on
     * it, and any other value leaves the crop output URI null.
     */
    private static String _Type_Avatar = "";
    public static String _userID_Avatar = "";
    /**
     * Together with _imageFileName_Avatar, joined with no separator in saveImageToFile, so any
     * slash must already be part of these values.
     */
    private static String _dirPath_Avatar = "";
    private static String _imageFileName_Avatar = "";
    /**
     * _CameraImage1 is the path the camera writes its capture to; _CameraImage2 is the crop output
     * path built from the same temp directory.
     */
    public static String _CameraImage1 = "";
    public static String _CameraImage2 = "";
    public static File _CameraFile;
    public static File _CameraCutFile;
    public static Uri _CameraUri;
    public static Uri _CameraCutUri;
    public static String _CameraDiskCachePath = "";

    public static File _LibraryFile;
    public static File _LibraryCutFile;
    public static Uri _LibraryUri;
    public static Uri _LibraryCutUri;

    public static String _LibraryImage1 = "";
    public static String _LibraryImage2 = "";
    public static String _LibraryDiskCachePath = "";

    /**
     * Set only by getInstance; every method that touches it throws NullPointerException if
     * getInstance has not run first.
     */
    private static AppActivity appActivity;
    private static String TAG = "UserAvatarHelper";

    @SuppressLint("StaticFieldLeak")
    private static UserAvatarHelper mInstace = null;

    /**
     * Replaces the stored activity on every call, even when the instance already exists, so the
     * latest activity passed in is the one all later steps use.
     */
    public static UserAvatarHelper getInstance(AppActivity activity) {
        if (mInstace == null) {
            mInstace = new UserAvatarHelper();
        }
        appActivity = activity;
        return mInstace;
    }

    /**
     * Wraps the payload as {"callback": callBackFun, "param": t} and forwards it to the bridge
     * under the fixed name "UserAvatarCallBack".
     */
    public static void UserAvatarCallBack(String callBackFun, JSONObject t) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callback",callBackFun);
        json.put("param",t);
        appActivity.bridgeJS.customerCallBack("UserAvatarCallBack",json);
    }

    /**
     * All four getString calls run before any field is assigned, so a missing key throws
     * JSONException and leaves the previous selection state untouched. When permission is missing,
     * it only requests it and returns; nothing here resumes the selection, so the call must be
     * repeated after the grant. A type other than "Camera" or "Library" stores the fields and
     * launches nothing.
     */
    public static void SelectPhoto_HeadIcon(JSONObject param) throws JSONException {
        String type = param.getString("type");
        String userId = param.getString("userId");
        String dirPath = param.getString("dirPath");
        String imageFileName = param.getString("imageFileName");
        UserAvatarHelper._Type_Avatar = type;
        UserAvatarHelper._userID_Avatar = userId;
        UserAvatarHelper._dirPath_Avatar = dirPath;
        UserAvatarHelper._imageFileName_Avatar = imageFileName;
        if (type.equals("Camera")) {
            if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.CAMERA};
                org.cocos2dx.javascript.PermissionsHelper.requestPermissions(permissions, false);
                return;
            }
            selectPhoto_Camera(1911);
        }else if (type.equals("Library")) {
            // From Android 13 on, image access is governed by READ_MEDIA_IMAGES; earlier releases
            // need READ_EXTERNAL_STORAGE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
                    org.cocos2dx.javascript.PermissionsHelper.requestPermissions(permissions, false);
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    org.cocos2dx.javascript.PermissionsHelper.requestPermissions(permissions, false);
                    return;
                }
            }
            appActivity.selectPhoto_Library(2184);
        }
    }

    public static void SelectPhoto_HeadIconCallBack(JSONObject t) throws JSONException {
        UserAvatarCallBack("SelectPhoto_HeadIconCallBack", t);
    }

    public static void SaveImage_HeadIconCallBack(JSONObject t) throws JSONException {
        UserAvatarCallBack("SaveImage_HeadIconCallBack", t);
    }


    /**
     * Invokes a static method of this class by name on the UI thread,
     * passing the optional "param" object when present.
     *
     * @param jsonStr
     * @throws JSONException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     */
    public static void UserCustomAvatarCall(final String jsonStr) throws JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // Expects a string such as {"fun":"SelectPhoto_HeadIcon","param":{...}}; without "fun"
        // nothing happens. getMethod finds only public methods, and the "param" form looks for an
        // overload taking exactly one JSONObject. Because invocation is posted to the UI thread,
        // this method returns before the target runs, and failures there are printed rather than
        // thrown to the caller.
        JSONObject json = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);
        if (json.has("fun")) {
            final String funName = json.getString("fun");
            if (json.has("param")) {
                final JSONObject param = json.getJSONObject("param");
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserAvatarHelper.class.getMethod(funName,JSONObject.class).invoke(null,param);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The no-argument form fits methods such as
                            // imagePickerController_Camera or imagePickerController_LibraryCut; an
                            // exception thrown inside the target surfaces as
                            // InvocationTargetException and is only printed.
                            UserAvatarHelper.class.getMethod(funName).invoke(null);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Divides the shorter side by the matching requested dimension and rounds. Example: 4000x3000
     * with a 300x300 request takes the width>height branch, giving round(3000/300)=10. A 1080x1920
     * image gives round(1080/300)=round(3.6)=4. When both sides fit the request, the result stays
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > requestWidth || height > requestHeight) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) requestHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) requestWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Two passes over the file: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, and the second decodes pixels at the computed sample size. An unreadable path
     * yields a null bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imgPath, int requestWidth, int requestHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    @NotNull
    public static String getAssetsTempBaseDir() {
        // Lives in the app-private files directory and always ends with a slash, so callers can
        // append a bare file name.
        return appActivity.getFilesDir().getAbsolutePath() + "/temp/";
    }

    /**
     * Creates the temp directory on first use and returns the path whether or not mkdirs
     * succeeded.
     */
    public static String getFileDir(Context context) {
        String str = getAssetsTempBaseDir();
        File file = new File(str);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Looks up a MediaStore row whose DATA column equals the absolute path. In both branches the
     * returned value is a FileProvider URI, not a media-store URI. It is null only when no row
     * matches and the file does not exist, or when the provider lookup fails in the no-row branch.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[]{ filePath }, null);
        Uri uriForFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            uriForFile = getUriFromFileProvider(context, imageFile);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                try {
                    uriForFile = getUriFromFileProvider(context, imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return uriForFile;
    }

    public static Uri getUriFromFileProvider(Context context, File file) {
        // The authority is the package name plus ".fileProvider" and must match a provider
        // declared by the app; getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        String authority = context.getPackageName() + ".fileProvider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Relies on _CameraDiskCachePath, _CameraImage1 and _CameraFile from selectPhoto_Camera, so it
     * must run after the capture. It rewrites the capture in place with rotation applied, then
     * crops it into temp.JPEG in the same temp directory.
     */
    public static void imagePickerController_Camera() throws IOException {
        _CameraImage2 = _CameraDiskCachePath + "temp.JPEG";
        pictureManager(appActivity, _CameraImage1);
        openCameraCrop(appActivity, _CameraImage2, _CameraFile, 1365);
    }

    /**
     * Reads the crop result from the file URI saved by openCameraCrop rather than from the intent,
     * and decodes it against a 300x300 request before saving and reporting it.
     */
    public static void imagePickerController_CameraCut(Intent data) throws IOException {
        String imgPath = _CameraCutUri.getPath();
        int width = 300;
        int height = 300;
        Bitmap bitmap = decodeSampledBitmapFromFile(imgPath, width, height);
        uploadAvaterImageData(bitmap, null);
    }

    /**
     * Resolves the picked content URI to a filesystem path through the DATA column. That file is
     * the crop input, while the crop writes to temp/temp.JPEG. If the path is null, nothing is
     * cropped and no callback is sent.
     */
    public static void imagePickerController_Library(Context context, Intent data) throws IOException {
        Uri uri = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                if (picturePath != null) {
                    _LibraryDiskCachePath = picturePath;
                    _LibraryFile = new File(_LibraryDiskCachePath);
                    _LibraryUri = Uri.fromFile(_LibraryFile);
                    Log.i("hello", "_LibraryFile -- " + _LibraryUri.toString());
                    Log.i("hello", "_LibraryUri -- " + uri.toString());
                    _LibraryImage2 = _LibraryDiskCachePath;
                    openCameraCrop(appActivity, _LibraryImage2, _LibraryFile, 1638);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path, including the caught IllegalStateException.
                cursor.close();
            }
        }
    }

    public static void imagePickerController_LibraryCut() throws IOException {
        // Null until openCameraCrop has run in "Library" mode, so a call before any crop does
        // nothing.
        if (_LibraryCutUri != null) {
            String imgPath = _LibraryCutUri.getPath();
            int width = 300;
            int height = 300;
            Bitmap bitmap = decodeSampledBitmapFromFile(imgPath, width, height);
            uploadAvaterImageData(bitmap, null);
        }
    }

    /**
     * The input is a FileProvider URI from Android 7.0 on and a plain file URI below it. The
     * output file is the path argument for "Camera" and temp/temp.JPEG for "Library". The cut URI
     * fields keep a file URI for reading back the result, while the crop activity receives a
     * FileProvider URI for the same file.
     */
    public static void openCameraCrop(Activity activity, String path, File file, int requestCode) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri output = null;
            Uri dataType = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataType = getImageContentUri(activity, file);
            } else {
                dataType = Uri.fromFile(file);
            }
            if (_Type_Avatar.equals("Camera")) {
                File f = new File(path);
                _CameraCutFile = f;
                _CameraCutUri = Uri.fromFile(f);
                output = getUriFromFileProvider(activity, _CameraCutFile);
            }else if (_Type_Avatar.equals("Library")) {
                String dirPath = getFileDir(appActivity);
                String outPath = dirPath + "/temp.JPEG";
                File file1 = new File(outPath);
                _LibraryCutFile = file1;
                _LibraryCutUri = Uri.fromFile(file1);
                output = getUriFromFileProvider(activity, _LibraryCutFile);
            }
            // Asks for a square 1:1 crop scaled to 900x900 and written as JPEG to EXTRA_OUTPUT
            // instead of being returned in the result intent.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);
            intent.putExtra("scale", true);

            //设置是否使用返回数据，返回数据默认为bitmap
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.setDataAndType(dataType,"image/*");
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, requestCode);

            // Copied into a final local so the delayed runnable can capture it; the grant flags on
            // the intent cover only its data and clip data, not the EXTRA_OUTPUT URI, so each
            // resolving activity is granted access explicitly.
            final Uri finalOutput = output;
            // Grant the crop activities access to the output uri once the intent has been dispatched
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<ResolveInfo> resInfoList = appActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        appActivity.grantUriPermission(packageName, finalOutput, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }, 100);
        } catch (Exception e) {
            // Any failure here, including no activity able to handle the crop action, is only
            // printed, so the script side receives no callback.
            e.printStackTrace();
        }
    }

    /**
     * If the file cannot be decoded, it is left untouched. Otherwise the degree from
     * AviaTool.readPictureDegree and the bitmap go to AviaTool.rotaingImageView, and the result is
     * written back over the same path.
     */
    public static void pictureManager(Activity activity, String pictureName) {
        File takePhoneFile = new File(pictureName);
        BitmapFactory.Options Options = new BitmapFactory.Options();
        int degree = AviaTool.readPictureDegree(takePhoneFile.getAbsolutePath());
        Bitmap originBitmap = BitmapFactory.decodeFile(takePhoneFile.getAbsolutePath(), Options);
        if (originBitmap != null) {
            Bitmap bitmap = AviaTool.rotaingImageView(degree, originBitmap);
            AviaTool.saveBitmap2file(bitmap, pictureName);
            // The isRecycled checks matter when the rotation call hands back the same bitmap
            // object, because the second check then skips recycling it twice.
            if (!originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Creates missing parent directories and the file, then writes PNG data and returns the
     * compress result. The stream is closed in the finally block even if compress throws, and a
     * null bitmap throws NullPointerException after the empty file already exists.
     */
    public static boolean saveImageToDocument(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(new File(fileName));
        int straightBM = 30;
        boolean isCompressed;
        try {
            isCompressed = bitmap.compress(Bitmap.CompressFormat.PNG, straightBM, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
        return isCompressed;
    }

    //save picture to the local file.
    public static void saveImageToFile(Bitmap bitmap, String imageName) throws IOException {
        // Example: dirPath "/data/avatars/", imageFileName "head_" and imageName "42_123.png" give
        // "/data/avatars/head_42_123.png".
        String filePath = _dirPath_Avatar + _imageFileName_Avatar + imageName;
        boolean isSaveSuc = saveImageToDocument(bitmap, filePath);
        String isSaveSucStr;
        if ( isSaveSuc ) {
            isSaveSucStr = "Save Success";
        }else {
            isSaveSucStr = "Save Failed";
        }

        // The callback payload is {"saveImage": {...}}; a JSONException while filling it is
        // printed, and the callback is still sent with whatever keys were added.
        JSONObject saveImage = new JSONObject();
        try {
            saveImage.put("isSaveSucStr",isSaveSucStr);
            saveImage.put("imageName",imageName);
            saveImage.put("imagePath",filePath);
            saveImage.put("imageFileName",_imageFileName_Avatar);
            saveImage.put("dirPath",_dirPath_Avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("saveImage",saveImage);
            SaveImage_HeadIconCallBack(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void selectPhoto_Camera(int SINGLE_5)
    {
        // Stores the directory, path, file and URI in static fields because
        // imagePickerController_Camera reads them after the camera returns.
        _CameraDiskCachePath = getFileDir(appActivity);
        // Millisecond time keeps names distinct between captures; user id "42" at time 123 gives
        // "42_123.png".
        String currentDateTimeString = new Date().getTime()  + ".png";
        currentDateTimeString = _userID_Avatar + "_" + currentDateTimeString;

        _CameraImage1 = _CameraDiskCachePath + currentDateTimeString;
        File file = new File(_CameraImage1);
        _CameraFile = file;
        _CameraUri = Uri.fromFile(file);
        try
        {
            Intent intent;
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // From Android 7.0 on, passing a file URI to another app throws
            // FileUriExposedException, so the capture target goes out as a FileProvider URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否为7.0以上
                File camernFile = new File(_CameraImage1);
                Uri photoUri = getUriFromFileProvider(appActivity.getBaseContext(),camernFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // For the one matched manufacturer the grant flags and clip data are left off; the
                // loop below still grants read and write to every activity that resolves the
                // capture intent.
                if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ClipData clip = ClipData.newUri(appActivity.getContentResolver(), "camera", photoUri);
                    intent.setClipData(clip);
                }
                List<ResolveInfo> resInfoList = appActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    appActivity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }else{
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_CameraFile));
            }
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(appActivity, intent, SINGLE_5);

        } catch(Exception e)
        {
            // A failure is only logged, and no callback reaches the script side.
            Log.e(TAG, "avia info selectPhoto_Camera failed", e);
        }
    }



    /**
     * Names the saved image the same way as a capture, with a fresh timestamp taken at save time.
     */
    public static void uploadAvaterImageData(Bitmap bitmap, File fileZip) throws IOException {
        String currentDateTimeString = new Date().getTime()  + ".png";
        currentDateTimeString = _userID_Avatar + "_" + currentDateTimeString;
        saveImageToFile(bitmap,currentDateTimeString);
    }

    /**
     * Logs the call, returns silently on a null intent, and passes the intent with a fixed package
     * string to BrandSafetyUtils.detectAdClick before starting the activity for a result.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
