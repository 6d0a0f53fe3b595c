/*
 * Process-wide singleton that links the account activity to the host app. It holds listener
 * objects set through its setters and forwards each activity lifecycle step, activity result and
 * show or hide event to them, doing nothing while a listener is unset. It also keeps a JSON
 * payload, extracting translateY each time a payload is set, plus debug and init flags. The
 * bundled React Native version is read from account.config.json in assets and cached after the
 * first non-empty result.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AccountRnDataHelper {

  private static final String TAG = "AccountRnDataHelper";
  /** SDK 版本号。*/
  public static final String SDK_VERSION = "1.3.3";

  /**
   * Created lazily by the first getInstance call and reused after that.
   */
  private static AccountRnDataHelper instance;
  private AccountPageLifecycle accountPageLifecycle;
  private AccountLifecycle accountLifecycle;
  private AccountActivityResult accountActivityResult;
  /**
   * Stays null until a non-empty version is read; a missing or empty version is not cached, so
   * every call reads the file again.
   */
  private String assetsRnVersion = null; // 缓存 assets 包内置的 Rn 版本信息

  /**
   * Package-private and normally set through setPayload, which also refreshes translateY;
   * assigning the field directly leaves translateY stale.
   */
  JSONObject payload;// payload 参数透出

  double translateY;

  /**
   * Example: payload {"translateY": 120} gives 120.0, and a payload without the key gives 0. A
   * null payload leaves the previous translateY unchanged.
   */
  private void format(){
    if(payload !=null){
      try {
        translateY = payload.optDouble("translateY", 0);
      } catch (Exception ignored) {}
    }
  }

  public static AccountRnDataHelper getInstance() {
    if (instance == null) {
      instance = new AccountRnDataHelper();
    }
    return instance;
  }


  public void setAccountPageLifecycle(AccountPageLifecycle accountPageLifecycle) {
    this.accountPageLifecycle = accountPageLifecycle;
  }

  public void accountOnCreate(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onCreate(activity);
    }
  }

  public void accountOnDestroy(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onDestroy(activity);
    }
  }

  public void accountOnPause(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onPause(activity);
    }
  }

  public void accountOnPreCreate(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onPreCreate(activity);
    }
  }

  public void accountOnResume(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onResume(activity);
    }
  }

  public void accountOnStart(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onStart(activity);
    }
  }

  public void accountOnStop(AccountRnActivity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.onStop(activity);
    }
  }

  /**
   * Unlike the other forwarders, this takes any Activity.
   */
  public void accountPreFinish(Activity activity){
    if(accountPageLifecycle!=null){
      accountPageLifecycle.preFinish(activity);
    }
  }

  // rn版本号(assets 包内置的)
  public String getAssetsRnVersion(Context context) {
    // 0. 先读缓存
    if (!TextUtils.isEmpty(assetsRnVersion)) {
      return assetsRnVersion;
    }
    InputStream inputStream = null;
    BufferedReader reader = null;
    try {
      // 1. 从 assets 中读取 account.config.json 文件。
      inputStream = context.getAssets().open("account.config.json");
      // 2. 利用 InputStreamReader 和 BufferedReader 对象读取文本数据。
      reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder stringBuilder = new StringBuilder();
      String line;
      // 3. 将读取到 StringBulder 对象中。
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
      }
      // 4.从 account.config.json 中解析出rn版本号字符串。
      String jsonContent = stringBuilder.toString();
      JSONObject jsonObject = new JSONObject(jsonContent);
      // A missing "version" key returns null here, and the method falls through to return null.
      String rnVersion = jsonObject.optString("version", null);
      if (rnVersion != null && !rnVersion.isEmpty()) {
        assetsRnVersion = rnVersion;
        return rnVersion;
      }
    } catch (FileNotFoundException e) {
      // 没有内置配置文件
    } catch (Exception e) {
      Log.w(TAG, "读取 assets 配置失败: " + e.getMessage());
    } finally {
      // 5. 关闭输入流，释放资源。
      try {
        if (reader != null) reader.close();
        if (inputStream != null) inputStream.close();
      } catch (Exception e) {
        Log.e(TAG, "关闭资源失败", e);
      }
    }
    return null;
  }

  public JSONObject getPayload() {
    return payload;
  }

  public double getTranslateY() {
    return translateY;
  }

  /**
   * Called from the activity's onDestroy and forwarded as AccountLifecycle onDestroy.
   */
  public void hideAccountActivity() {
    if(accountLifecycle!=null){
      accountLifecycle.onDestroy();
    }
  }

  private boolean isDebug = false;

  public boolean isDebug() {
    return isDebug;
  }

  private boolean init = false;
  public boolean isInit(){
    return init;
  }


  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
      if(accountActivityResult!=null){
          accountActivityResult.onActivityResult(requestCode, resultCode, data);
      }
  }


  public void setAccountActivityResult(AccountActivityResult accountActivityResult) {
    this.accountActivityResult = accountActivityResult;
  }

  public void setAccountLifecycle(AccountLifecycle accountLifecycle) {
    this.accountLifecycle = accountLifecycle;
  }

  /** 设置是否是 debug 模式 */
  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void setInit(boolean init) {
    this.init = init;
  }

  public void setPayload(JSONObject payload) {
        this.payload = payload;
        format();
  }

  /**
   * Called from the activity's onCreate after the root view is set.
   */
  public void showAccountActivity() {
    if(accountLifecycle!=null){
      accountLifecycle.onCreate();
    }
  }

  /**
   * Called from AccountRnActivity.startActivity before the launch intent is sent.
   */
  public void showPreAccountActivity() {
    if(accountLifecycle!=null){
      accountLifecycle.onPreCreate();
    }
  }

  /**
   * Listener for show and hide events only, without the activity.
   */
  public interface AccountLifecycle{

    void onPreCreate();
    void onCreate();
    void onDestroy();
  }


  /**
   * Receives every result delivered to the account activity, before the React instance manager
   * gets it.
   */
  public interface AccountActivityResult{

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

  }

  /**
   * Per-step listener that receives the activity itself for each lifecycle callback.
   */
  public interface AccountPageLifecycle{

    void onPreCreate(AccountRnActivity activity);

    void onCreate(AccountRnActivity activity);

    void onResume(AccountRnActivity activity);

    void onStart(AccountRnActivity activity);

    void onStop(AccountRnActivity activity);

    void onPause(AccountRnActivity activity);

    void onDestroy(AccountRnActivity activity);

    void preFinish(Activity activity);
  }

  public String getSdkVersion() {
    return SDK_VERSION;
  }


}
