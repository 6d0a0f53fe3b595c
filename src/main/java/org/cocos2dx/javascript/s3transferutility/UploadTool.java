/*
 * Uploads a local file to Amazon S3 and reports the outcome to the script side through
 * BridgeJS.customerCallBack. Each call builds its own credentials, an S3 client for the US West 2
 * region and a TransferUtility. It then registers a listener on the returned observer, and results
 * arrive asynchronously. upLoadFile picks a public image or video bucket and keys the object by
 * file name. uploadToS3 takes the bucket and object path from the caller and echoes back a caller
 * id. A missing file returns silently with no callback.
 */
package org.cocos2dx.javascript.s3transferutility;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTool {
    private static String TAG = "UploadTool";
    /**
     * Bucket values carry a folder path after the first slash. The whole value is passed as the
     * bucket argument and is also joined after url to form the reported link.
     */
    private static String imgBucket = "examplegameimg/img/cocos/mtp";//公共bucket
    private static String videoBucket = "examplegamevideo/videos/cocos/mtp";//公共bucket
    private static String privateBucket = "examplesdk/img/cocos";//私有bucket
    /**
     * Base for links reported by upLoadFile.
     */
    private static String url = "https://s3-us-west-2.amazonaws.com/";
    /**
     * Base for links reported by uploadToS3; it is joined straight to path_s3 with no separator
     * added.
     */
    private static String logUrl = "https://mtp-project.example/";
    private static  ArrayList<String> fileNameArr=new ArrayList<>();
    private static  ArrayList<String> urlStringArr=new ArrayList<>();
    private static int uploadCompleteTimes=0;
    private static int uploadFailTimes=0;
    private static int uploadFileCount=0;
    private static JSONArray filePaths_=null;
    private static Map<String, String> recordFileStatusMap = new HashMap<>();

    /**
     * Returns with no callback if path does not exist. The object key is the file's bare name, so
     * two files with the same name share a key in that bucket.
     */
    public static void upLoadFile(String accessKey, String secretKey, String path, boolean isVideo){
        File file = new File(path);
        if (!file.exists()) return;

        BasicAWSCredentials awsCredentials=new BasicAWSCredentials(accessKey,secretKey);
        // Obtaining the network-loss handler sets up connectivity monitoring, so transfers can
        // pause and resume. It is called before the TransferUtility is built.
        TransferNetworkLossHandler.getInstance(Cocos2dxActivity.getContext().getApplicationContext());

        AmazonS3Client s3Client = new AmazonS3Client(awsCredentials,Region.getRegion(Regions.US_WEST_2));
        try {
            // KEY是上传到AWS Bucket之后的名字
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(Cocos2dxActivity.getContext().getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();
            String bucket = isVideo ? videoBucket : imgBucket;
            // upload returns at once; the outcome arrives only through the listener.
            TransferObserver uploadObserver = transferUtility.upload(bucket, file.getName(), file);
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED is reported from state changes and other states are ignored;
                    // errors reach the script side through onError.
                    if (TransferState.COMPLETED == state) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", "COMPLETED");
                            String finalBucket = bucket;
                            // Rebuilt from the static url, the chosen bucket and the file name.
                            // Example: clip.mp4 with isVideo true gives url, then the video
                            // bucket, then /clip.mp4.
                            String url = UploadTool.url + finalBucket + "/" + file.getName();
                            Log.e(TAG,"url---" +url);
                            result.put("url", url);
                            BridgeJS.getInstance(null).customerCallBack("uploadCallBack", result);
                            // Only videos are deleted from the device after a successful upload;
                            // images stay.
                            if (isVideo) {
                                // 上传视频成功后删除本地文件
                                File filetodelet = new File(path);
                                boolean filedel = filetodelet.delete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // The percentage truncates, e.g. 1000 of 3000 bytes gives 33.
                    int percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
                    Log.e(TAG,"ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentage + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", "FAILED");
                        String finalBucket = bucket;
                        String url = UploadTool.url + finalBucket + "/" + file.getName();
                        Log.e(TAG,"url---" +url);
                        // The failure result carries the link the object would have had, built
                        // exactly as on success, under the same callback name.
                        result.put("url", url);
                        BridgeJS.getInstance(null).customerCallBack("uploadCallBack", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike upLoadFile, the bucket and object path come from the caller, and the file is never
     * deleted. key is returned as id in both outcomes, so each callback can be matched to its
     * request.
     */
    public static  void uploadToS3(String accessKey, String secretKey, String path, String bucketName, String key, String path_s3) {
        File file = new File(path);
        if (!file.exists()) return;
        BasicAWSCredentials awsCredentials=new BasicAWSCredentials(accessKey,secretKey);

        TransferNetworkLossHandler.getInstance(Cocos2dxActivity.getContext().getApplicationContext());

        AmazonS3Client s3Client = new AmazonS3Client(awsCredentials,Region.getRegion(Regions.US_WEST_2));
        try {
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(Cocos2dxActivity.getContext().getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();
            // path_s3 is the object key in the bucket; key is never sent to S3.
            TransferObserver uploadObserver = transferUtility.upload(bucketName,  path_s3, file);
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", "COMPLETED");
                            String url = logUrl +  path_s3;
                            Log.e(TAG,"url---" +url);
                            result.put("url", url);
                            result.put("id", key);
                            BridgeJS.getInstance(null).customerCallBack("uploadS3CallBack", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    int percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
                    Log.e(TAG,"ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentage + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", "FAILED");
                        String url = logUrl + path_s3 ;
                        Log.e(TAG,"url---" +url);
                        result.put("url", url);
                        // Same url and id as on success, with status FAILED, under the
                        // uploadS3CallBack name.
                        result.put("id", key);

                        BridgeJS.getInstance(null).customerCallBack("uploadS3CallBack", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            // Setup exceptions are only printed; no callback is sent, so the script side gets no
            // result for that call.
            e.printStackTrace();
        }
    }


}
