/*
 * Keeps a small string key-value store as one JSON object in a hidden file on external storage,
 * reached through a lazily created singleton. getInstance creates the instance and calls initFile.
 * When write permission is held, initFile works out the file path and then either creates the
 * file, seeded with key strings from KeyStoreUtil, or loads it through initData. All values live
 * in the static cur_data: getLocalValueByKey reads it, and setLocalData changes it and has
 * writeData rewrite the whole file after each put. Without permission, initFile requests it and
 * clears the cached instance, so that getInstance call returns null and a later call starts over.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStoreHelper {
    public static String TAG = "LocalStoreHelper";
    private static LocalStoreHelper mInstace;

    /**
     * Only the first call, or one made after initFile cleared mInstace, creates the object and
     * touches the file; later calls return the cached instance.
     */
    public static LocalStoreHelper getInstance(){
        if (mInstace == null){
            mInstace = new LocalStoreHelper();
            try {
                mInstace.initFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Whatever initFile did, cur_data ends up non-null, so reads and puts never hit a
            // missing object.
            if (cur_data == null) {
                cur_data = new JSONObject();
            }
        }
        return mInstace;
    }

    /**
     * Stays empty until initFile runs with permission granted.
     */
    private static String filePath_ = "";
    private static JSONObject cur_data;

    /**
     * Returns "" when no data exists, when the key is absent, or when getString throws.
     */
    public String getLocalValueByKey (String key) {
        if(cur_data == null) return "";
        String value = "";
        if(cur_data.has(key)) {
            try {
                value = cur_data.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * Reads the file line by line into one string, then parses it as JSON. Dropping the line
     * breaks is harmless for JSON text. On any read or parse failure, cur_data keeps its previous
     * contents.
     */
    public void initData() {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filePath_);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = null;
            String line;
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            // Replaces the whole in-memory map with the file contents.
            cur_data = new JSONObject(builder.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }
    /**
     * The permission check runs only on API 23 and above; older versions go straight to the file
     * path.
     */
    public void initFile() throws IOException, JSONException {
        /**
         * 判断权限，如果没有权限，则哦启动申请权限的流程
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("没有权限----");
            PermissionsHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},true);
            mInstace = null;
        }else {
            //获取外部存储的，这个路径的目录
            filePath_ = Cocos2dxActivity.getContext().getExternalFilesDir("").getPath();

            // Example: for package com.example.app, ".../Android/data/com.example.app/files" loses
            // "data/com.example.app/files", leaving ".../Android/", and becomes
            // ".../Android/system/data/.aviaData".
            filePath_ = filePath_.replace("data/" + Cocos2dxActivity.getContext().getPackageName() + "/files", "") + "system/data/.aviaData";
            File saveFile = new File(filePath_);
            //判断文件是否存在，如果不存在则新建文件
            if(!saveFile.exists()){
                // Stripping the file name gives the parent directory, which mkdirs creates
                // together with any missing parents.
                if (!new File(filePath_.replace(".aviaData", "")).exists()) {
                    new File(filePath_.replace(".aviaData", "")).mkdirs();
                }

                //创建文件
                saveFile.createNewFile();
                // A newly created file gets the key strings from KeyStoreUtil and is written to
                // disk at once, so it never stays empty.
                KeyStoreUtil.generateKey();
                String privateKey = KeyStoreUtil.getPrivateKeyString();
                String publicKey = KeyStoreUtil.getPublicKeyString();
                cur_data = new JSONObject("{}");
                cur_data.put("privateKey", privateKey);
                cur_data.put("publicKey", publicKey);
                writeData();

            }else {
                initData();

            }
        }

    }

    /**
     * Every call rewrites the whole file, so the file matches cur_data after each put.
     */
    public void setLocalData(String key ,String value) {
        try {
            cur_data.put(key, value);
            writeData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file with append set to false, so the UTF-8 JSON text replaces the old contents
     * completely.
     */
    public void writeData() {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath_, false), "UTF-8"));
            out.write(cur_data.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
