/*
 * Runs the native side of a photo step for identity checks. JS asks for a camera shot or a gallery
 * pick, and the system crop activity crops the image. The result is then sampled down to a size
 * chosen by the requested view, saved as a PNG, and the outcome is sent back to JS. Request
 * parameters and each stage's files and URIs live in static fields, so the steps must run in
 * order: Kyc_ActivateCameraPhotos, then selectPhoto_Camera or the activity's library pick, then
 * the matching imagePickerController methods, then the save chain. getInstance must have set
 * appActivity before any static call.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AviaKYCVerificationHelper {

    private static String TAG = "AviaKYCVerificationHelper";
    /**
     * Activity used for permission checks, launching intents and the JS bridge; it is replaced on
     * every getInstance call.
     */
    private static AppActivity appActivity;
    @SuppressLint("StaticFieldLeak")
    private static AviaKYCVerificationHelper mInstace;

    /**
     * Request parameters copied from JS by Kyc_ActivateCameraPhotos. They stay empty until then
     * and are read by the crop, size and save steps, so a new request overwrites the previous one.
     */
    public static String KYC_Userid = "";
    private static String KYC_savePath = "";
    private static String KYC_imgFileName = "";
    private static String KYC_imgPickType = "";
    private static String KYC_showType = "";


    /**
     * Camera path state: selectPhoto_Camera sets the capture file, path, URI and cache folder, and
     * openCameraCrop sets the cut file and URI.
     */
    public static File _CameraFile;            // photoFile
    public static String _CameraImage1 = "";   // photoPath
    public static String _CameraImage2 = "";   // photoCutPath
    public static Uri _CameraUri;             // uri
    public static Uri _CameraCutUri;          // cutUri
    public static String _CameraDiskCachePath = "";   // photoDiskCachePath
    public static File _CameraCutFile;         // photoCutFile


    /**
     * Library path state, filled by imagePickerController_Library and openCameraCrop, mirroring
     * the camera fields.
     */
    public static File _LibraryFile;            //photoFile
    public static String _LibraryImage2 = "";   //photoCutPath
    public static Uri _LibraryUri;             //uri
    public static Uri _LibraryCutUri;          //cutUri
    public static String _LibraryImage1 = "";   //photoPath
    public static String _LibraryDiskCachePath = "";   //photoDiskCachePath
    public static File _LibraryCutFile;           //photoCutFile

    /**
     * @param activity AppActivity
     * @return AviaKYCVerificationHelper
     */
    public static AviaKYCVerificationHelper getInstance(AppActivity activity) {
        // Creates the shared instance on the first call only.
        if (mInstace == null) {
            mInstace = new AviaKYCVerificationHelper();
        }
        // The activity is replaced even when the instance already exists, so all static methods
        // use the latest caller's activity.
        appActivity = activity;
        return mInstace;
    }

    public static void KYCUserSelectCamraCallBack(String stringCmd, JSONObject jsonObject) throws JSONException {
        // Wraps the payload as {"callback": stringCmd, "param": jsonObject}. JS always receives it
        // under the name KYCUserSelectCamraCallBack and tells events apart by the callback field.
        JSONObject jsonCmdCalBack = new JSONObject();
        jsonCmdCalBack.put("callback", stringCmd);
        jsonCmdCalBack.put("param", jsonObject);
        Log.e(TAG," KYCUserSelectCamraCallBack ....... 111 " + stringCmd +" " + jsonCmdCalBack.toString());
        appActivity.bridgeJS.customerCallBack("KYCUserSelectCamraCallBack", jsonCmdCalBack);
    }


    // 拍照上传
    public static void Kyc_ActivateCameraPhotos(JSONObject jsonObject) throws JSONException {

        // Camera permission is checked for both pick types. When it is missing, it is requested
        // and the method returns without storing the parameters, so JS must call again once
        // permission is granted.
        int camera_permission = ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA);
        if (camera_permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSION = {Manifest.permission.CAMERA};
            PermissionsHelper.requestPermissions(PERMISSION, false);
            return;
        }

        // Each key is required: getString throws JSONException for a missing key before any field
        // is changed.
        String imgPickType = jsonObject.getString("imgPickType");
        String userId = jsonObject.getString("userId");
        String savePath = jsonObject.getString("savePath");
        String imgFileName = jsonObject.getString("imgFileName");
        String showType = jsonObject.getString("showType");

        Log.e(TAG," Kyc_ActivateCameraPhotos: 222  " + imgPickType + " " + savePath + " " +userId + " " +imgFileName + " " +showType);

        // Stored before launching because the later result steps read these fields rather than the
        // JSON.
        KYC_imgPickType = imgPickType;
        KYC_Userid = userId;
        KYC_savePath = savePath;
        KYC_imgFileName = imgFileName;
        KYC_showType = showType;

        // Matching is exact and case-sensitive; any other imgPickType keeps the new parameters but
        // launches nothing.
        if (imgPickType.equals("Camera")) {
            selectPhoto_Camera(819);
        } else if (imgPickType.equals("Library")) {
            appActivity.selectPhoto_Library(1092);
        }
    }

    // 拍照上传 通用 回调
    public static void Kyc_ActivateCameraPhotosCallBack(JSONObject jsonObject) throws JSONException {
        Log.e(TAG," Kyc_ActivateCameraPhotosCallBack ....... 111 " + jsonObject.toString());
        KYCUserSelectCamraCallBack("Kyc_ActivateCameraPhotosCallBack", jsonObject);
    }

    // Camera 使用 Kyc 保存图片到本地 回调
    public static void Kyc_SavePhotosCallBack(JSONObject jsonObject) throws JSONException {
        // Reached from saveImageToFile with {"saveImage": {...}} after every save attempt,
        // successful or not.
        Log.e(TAG," Kyc_SavePhotosCallBack ....... 111 " + jsonObject.toString());
        KYCUserSelectCamraCallBack("Kyc_SavePhotosCallBack", jsonObject);
    }

    //  Camer使用 调用 JS 添加调用自定义函数
    public static void Kyc_CustomAddUploadCall(final String jsonStr) throws JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {

        // Expects a JSON string such as {"fun": "Kyc_ActivateCameraPhotos", "param": {...}}; a
        // string without "fun" does nothing.
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);

        if (jsonObject.has("fun")) {
            final String funName = jsonObject.getString("fun");
            Log.e(TAG, "method: " + funName);

            // With "param", the method is looked up as a public static method taking one
            // JSONObject; without it, as one taking no arguments.
            if (jsonObject.has("param")) {
                final JSONObject param = jsonObject.getJSONObject("param");
                Log.e(TAG, " invoke: " + funName + " with param: " + param.toString());

                // The call runs later on the UI thread, so exceptions from the lookup or the
                // invoked method are only printed and never reach this method's caller, despite
                // its throws clause.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Log.e(TAG," Kyc_CustomAddUploadCall invoke: 222 " + funName + " with param: " +param.toString());

                            // invoke(null, ...) works because the target is static; a name that
                            // matches no public method of this class ends in
                            // NoSuchMethodException.
                            AviaKYCVerificationHelper.class.getMethod(funName, JSONObject.class).invoke(null, param);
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
                Log.e(TAG, "invoke:" + funName);

                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AviaKYCVerificationHelper.class.getMethod(funName).invoke(null);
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

    //  拍照开启
    public static void selectPhoto_Camera(int requestCode) {
        // getFileDir also creates the folder, so the camera has a place to write the file.
        _CameraDiskCachePath = getFileDir(appActivity);

        // The name is userId_millis.png prefixed with "camera", e.g. user 42 gives
        // <dir>camera42_<millis>.png; the millisecond stamp keeps repeated shots apart.
        String fileName = KYC_Userid + "_" + (new Date().getTime()) + ".png";
        _CameraImage1 = _CameraDiskCachePath + "camera" + fileName;
        Log.e(TAG, "openCameraForUtil, image1 = " + _CameraImage1);
        _CameraFile = new File(_CameraImage1);
        // The plain file URI is kept even on API 24+, where the camera receives a FileProvider URI
        // instead.
        _CameraUri = Uri.fromFile(_CameraFile);
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // MediaStore refuses a _data path from apps on current Android: the app's FileProvider
                // names the file instead, and the camera is allowed to write it.
                imageUri = UserAvatarHelper.getUriFromFileProvider(appActivity, _CameraFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(_CameraFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 819 marks this capture in the activity result; any failure building or
            // starting the intent is only printed.
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(appActivity, intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  CameraCropDealWith
    public static void imagePickerController_Camera() throws IOException {
        // The crop result goes to temp.jpg in the same folder, so each new crop overwrites the
        // last one.
        _CameraImage2 = _CameraDiskCachePath + "temp.jpg";

        // Rotation is fixed in place on the captured file before cropping, so the crop activity
        // receives an upright image.
        pictureManager(appActivity, _CameraImage1);

        // Needs selectPhoto_Camera to have run first, since _CameraDiskCachePath, _CameraImage1
        // and _CameraFile come from it.
        openCameraCrop(appActivity, _CameraImage2, _CameraFile, 273);
    }
    public static void imagePickerController_CameraCut() throws IOException {
        int outputX;
        int outputY;
        // Requested sizes per view are 579x359 for card sides, 373x359 for the face and 580x359
        // for anything else. They only guide the sampling factor; the bitmap is not scaled to
        // them.
        if (KYC_showType.equals("FrontView") || KYC_showType.equals("BackView")) {
            outputX = 579;
            outputY = 359;
        } else if (KYC_showType.equals("FaceView")) {
            outputX = 373;
            outputY = 359;
        } else {
            outputX = 580;
            outputY = 359;
        }
        // Reads the crop output that openCameraCrop pointed _CameraCutUri at.
        Bitmap bitmap = decodeSampledBitmapFromFile(_CameraCutUri.getPath(), outputX, outputY);
        uploadSave2LocalKYCImageData(bitmap, null);
    }

    // 相册开启 Library
    public static void imagePickerController_Library(Context context,Intent data) throws IOException{
        // The picked content URI is resolved to a file path through the DATA column, because the
        // crop step and Uri.fromFile below need a real file.
        Uri uri = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor c = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        // Returns silently if the provider gives no cursor or no path, so no crop starts and no
        // callback is sent from here.
        if (c == null) {
            return;
        }
        String filePath;
        try {
            c.moveToFirst();
            int columnNum = c.getColumnIndex(filePathColumn[0]);
            filePath = c.getString(columnNum);
        } finally {
            c.close();
        }
        if (filePath == null) {
            return;
        }
        _LibraryDiskCachePath = filePath;
        _LibraryFile = new File(_LibraryDiskCachePath);
        _LibraryUri = Uri.fromFile(_LibraryFile);

        Log.i("hello", "_LibraryFile -- " + _LibraryUri.toString());
        Log.i("hello", "_LibraryUri -- " + uri.toString());

        // The crop output uses the same temp.jpg name as the camera path and goes in the app photo
        // folder, not beside the picked file.
        _LibraryImage2 = getFileDir(appActivity) + "temp.jpg";
        // Request code 546 marks the library crop result.
        openCameraCrop(appActivity, _LibraryImage2, _LibraryFile, 546);
    }
    public static void imagePickerController_LibraryCut () throws IOException {
        int outputX;
        int outputY;
        if (KYC_showType.equals("FrontView") || KYC_showType.equals("BackView")) {
            outputX = 579;
            outputY = 359;
        } else if (KYC_showType.equals("FaceView")) {
            outputX = 373;
            outputY = 359;
        } else {
            outputX = 580;
            outputY = 359;
        }
        // Same sampling as the camera path, but reading the crop output from _LibraryCutUri.
        Bitmap bitmap = decodeSampledBitmapFromFile(_LibraryCutUri.getPath(), outputX, outputY);
        uploadSave2LocalKYCImageData(bitmap, null);
    }

    //  更正图片方向
    public static void pictureManager(final Activity context, String imgPath) {
        final File file = new File(imgPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Takes a rotation in degrees from AviaTool.readPictureDegree, rotates the full-size
        // decode with AviaTool.rotaingImageView and writes the result back over imgPath.
        int degree = AviaTool.readPictureDegree(file.getAbsolutePath());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        Bitmap bitMap = AviaTool.rotaingImageView(degree, bitmap);
        AviaTool.saveBitmap2file(bitMap, imgPath);
        // Both bitmaps are recycled after saving; the isRecycled check stops a second recycle when
        // the rotation returns the same object.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (bitMap != null && !bitMap.isRecycled()) {
            bitMap.recycle();
        }
    }

    //  开启 CameraCrop 裁剪
    public static void openCameraCrop(Activity context, String imagePath, File photoFile, int requestCode) {
        try {
            Uri u;
            // On API 24+ the input is passed as a content URI from getImageContentUri; a file URI
            // is used only on older versions.
            if (Build.VERSION.SDK_INT >= 24) {
                u = getImageContentUri(context, photoFile);
            } else {
                u = Uri.fromFile(photoFile);
            }
            Uri uriOut = null;
            // The output file URI goes into the camera or library cut fields depending on
            // KYC_imgPickType, which is where the Cut methods read it back; with any other type
            // the output URI stays null.
            if (KYC_imgPickType.equals("Camera")) {
                _CameraCutFile = new File(imagePath);
                uriOut = Uri.fromFile(_CameraCutFile);
                _CameraCutUri = uriOut;
            } else if (KYC_imgPickType.equals("Library")) {
                _LibraryCutFile = new File(imagePath);
                uriOut = Uri.fromFile(_LibraryCutFile);
                _LibraryCutUri = uriOut;
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);

            // return-data false makes the crop write its result to EXTRA_OUTPUT instead of
            // returning a bitmap in the result intent.
            intent.putExtra("return-data", false);

            intent.putExtra("circleCrop", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
            intent.setDataAndType(u,"image/*");
            // Only read access is granted, which covers the content URI of the input image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(context, intent, requestCode);

            Log.e(TAG, "openCameraCrop path: "+KYC_imgPickType +" "+ imagePath +" output : "+ uriOut+ " dataType :" + u);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks the file up in MediaStore by its absolute path in the DATA column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Without a match, an existing file gets a FileProvider URI; a missing file yields
            // null, which the crop intent then receives as its data.
            if (imageFile.exists()) {
                return UserAvatarHelper.getUriFromFileProvider(context, imageFile);
            } else {
                return null;
            }
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathName,
                                                     int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds reads only outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // The second pass decodes the pixels at 1/inSampleSize of each dimension; it returns null
        // if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Stays at 1, meaning no subsampling, when the image already fits within the requested
        // size.
        if (height > reqHeight || width > reqWidth) {
            // The ratio comes from the shorter side, rounded. A 4000x3000 landscape against
            // 579x359 gives round(3000/359)=8, and a 1080x1920 portrait against 373x359 gives
            // round(1080/373)=3.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static String getFileDir(Context context) {
        String appDir = "";
        // API 30+ builds the path from the public external storage directory. Older versions use
        // the app's external files area when storage is mounted, otherwise internal files.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            appDir = android.os.Environment.getExternalStoragePublicDirectory(" ") + "/data/photo/";
        } else {
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                appDir = android.os.Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/files/data/photo/";
            } else {
                appDir = context.getFilesDir().getAbsolutePath() + "/data/photo/";
            }
        }

        // The folder is created if absent, and the returned path always ends with "/", so callers
        // append file names directly.
        File file = new File(appDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appDir;
    }


    //   Save KycImage Local
    public static void uploadSave2LocalKYCImageData(Bitmap bitmap, File image) throws IOException {

        Log.i(TAG," uploadSave2LocalKYCImageData : 111 " + " KYC_Userid " + KYC_Userid);
        Log.i(TAG," uploadSave2LocalKYCImageData : 111 " + " KYC_imgPickType " + KYC_imgPickType);
        Log.i(TAG," uploadSave2LocalKYCImageData : 111 " + " KYC_savePath " + KYC_savePath);
        Log.i(TAG," uploadSave2LocalKYCImageData : 111 " + " KYC_imgFileName " + KYC_imgFileName);
        Log.i(TAG," uploadSave2LocalKYCImageData : 111 " + " KYC_showType " + KYC_showType);

        // The default name is userId_millis.png, and the three known show types add a prefix, e.g.
        // FaceView and user 42 give FaceView_42_<millis>.png.
        String s3KeyName = KYC_Userid + "_" + (new Date().getTime()) + ".png";
        if (KYC_showType.equals("FrontView")) {
            s3KeyName = "FrontView_" + KYC_Userid + "_" + (new Date().getTime()) + ".png";
            Log.i(TAG," uploadSave2LocalKYCImageData :  1111   " + "KYC_showType: " + KYC_showType +"   s3KeyName: "  + s3KeyName);

        } else if (KYC_showType.equals("BackView")) {
            s3KeyName = "BackView_" + KYC_Userid + "_" + (new Date().getTime()) + ".png";
            Log.i(TAG," uploadSave2LocalKYCImageData :  22222   " + "KYC_showType: " + KYC_showType +"   s3KeyName: "  + s3KeyName);

        } else if (KYC_showType.equals("FaceView")) {
            s3KeyName = "FaceView_" + KYC_Userid + "_" + (new Date().getTime()) + ".png";
            Log.i(TAG," uploadSave2LocalKYCImageData :  33333   " + "KYC_showType: " + KYC_showType +"   s3KeyName: "  + s3KeyName);
        }
        Log.i(TAG," uploadSave2LocalKYCImageData : 44444   " + "KYC_showType: " + KYC_showType +"   s3KeyName: "  + s3KeyName);
        saveImageToFile(bitmap,s3KeyName);
    }

    // Camera 使用 Kyc 保存图片到本地
    public static void saveImageToFile(Bitmap bitmap, String imageName) throws IOException {

        // The parts are joined with no separator, so savePath must end with "/". imgFileName
        // becomes a folder or a name prefix depending on whether it ends with "/".
        String imagePath = KYC_savePath + KYC_imgFileName + imageName;
        String isSaveSucStr = "";
        // Either outcome is reported to JS, with isSaveSucStr set to KYC-Save-Success or
        // KYC-Save-Failed.
        boolean isSave = saveImageToDocument(bitmap, imagePath);
        if (isSave){
            isSaveSucStr = "KYC-Save-Success";
        }else {
            isSaveSucStr = "KYC-Save-Failed";
        }
        Log.i(TAG," saveImageToFile : 111 " + isSaveSucStr + "  " + imagePath);

        JSONObject saveImageJson = new JSONObject();
        try {
            saveImageJson.put("isSaveSucStr", isSaveSucStr);
            saveImageJson.put("imageName", imageName);
            saveImageJson.put("imagePath", imagePath);

            saveImageJson.put("imgFileName", KYC_imgFileName);
            saveImageJson.put("savePath", KYC_savePath);
            saveImageJson.put("showType", KYC_showType);
            Log.i(TAG," saveImageToFile : 222  " + saveImageJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("saveImage", saveImageJson);
            Kyc_SavePhotosCallBack(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Camera 使用 Kyc 保存图片到本地  保存
    public static boolean saveImageToDocument(Bitmap bmp, String imagePath) throws IOException {

        final File file = new File(imagePath);
        File fileDir = file.getParentFile();
        // Missing parent folders are created first so the new file can be opened.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // createNewFile does nothing if the file exists, and the stream then truncates it.
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(new File(imagePath));
        boolean saved;
        try {
            // PNG is lossless, so compress ignores the quality value 30.
            saved = bmp.compress(Bitmap.CompressFormat.PNG, 30, out);

            out.flush();
        } finally {
            // Closed in finally so a throwing compress or flush does not leak the stream.
            out.close();
        }

        // Success needs both a true result from compress and a non-empty file.
        return saved && file.length() > 0;
    }



    /**
     * Logs through the imported Logger and passes the intent to BrandSafetyUtils.detectAdClick
     * before starting it; a null intent starts nothing.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null)return;

        BrandSafetyUtils.detectAdClick(intent,"org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }


}
