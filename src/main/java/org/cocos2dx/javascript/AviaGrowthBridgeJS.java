/*
 * Connects the Cocos JavaScript layer to the growth SDK using the same reflection dispatch, keyed
 * by a numeric session token. initAviaGrowthSDK stores the session and sets isInit. Every later
 * command must pass sameSession, which needs isInit set and a matching number. SDK listeners
 * capture the session at registration and drop callbacks once releaseGrowth installs another one.
 * Accepted commands return "1" and rejected ones return "". Native events come back as
 * {cmd,param,session} objects evaluated on the GL thread, and the SDK page's show/hide state
 * toggles Cocos2dxActivity._skipPause.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.ralrano.rn.growth.AviaGrowthManager;
import com.ralrano.rn.growth.GrowthActivityResult;
import com.ralrano.rn.growth.GrowthMessageListener;
import com.ralrano.rn.growth.GrowthPageLifecycle;
import com.ralrano.rn.growth.config.GrowthConfig;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaGrowthBridgeJS {
    public static String TAG = "AviaGrowthBridgeJS";
    private static String result = "";
    /**
     * Values under these keys are replaced with "***" only in the logged copy made by maskParam.
     */
    private static final String[] SENSITIVE_KEYS = {"token", "accessKey"};
    static Activity activity;
    static ViewGroup frameLayout;
    /**
     * volatile so that writes made by init and release are visible to SDK callbacks, whichever
     * thread runs them.
     */
    static volatile boolean isInit = false;
    /**
     * Current session token. Callbacks and commands carrying any other number are ignored.
     */
    static volatile int growthSession = 0;

  public static void init(Activity activity,  ViewGroup frameLayout) {
    AviaGrowthBridgeJS.activity = activity;
    AviaGrowthBridgeJS.frameLayout = frameLayout;
  }

  /**
   * Same dispatch as the customer bridge, except that the logged parameters are masked first.
   */
  public static String callNativeFunction(String name) throws JSONException {
        // 解析传入的JSON对象
       JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(name);
        result = "";
        if (jsonObject.has("cmd")) {
            String method = jsonObject.getString("cmd");
            Log.d(TAG, "method: " + method);
            try {
                if (jsonObject.has("param")) {
                    // 如果存在param，则解析为JSONObject
                    JSONObject param = jsonObject.getJSONObject("param");
                    Log.d(TAG, "invoke: " + method + " with param: " + maskParam(param));
                    // 调用目标方法并传递参数
                    result = AviaGrowthBridgeJS.class.getMethod(method, JSONObject.class).invoke(null, param).toString();
                } else {
                    Log.d(TAG, "invoke:" + method);
                    // 没有param，直接调用无参数的方法
                    result = AviaGrowthBridgeJS.class.getMethod(method).invoke(null).toString();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

  /**
   * For example, callJSMethod("hasActivityResult", p, 3) evaluates
   * window.AviaGrowthSDK.acceptanceMessage({"cmd":"hasActivityResult","param":p,"session":3}). The
   * && guard makes the call a no-op when the SDK object is absent.
   */
  private static void callJSMethod(String method, JSONObject jsonObject, int session) throws JSONException {
    JSONObject jsonObject1 = new JSONObject();
    jsonObject1.put("cmd", method);
    jsonObject1.put("param", jsonObject);
    jsonObject1.put("session", session);
    final String param = jsonObject1.toString();
    Log.d(TAG, "callJSMethod " + method);
    if (BridgeJS.appActivity != null) {
      BridgeJS.appActivity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Cocos2dxJavascriptJavaBridge.evalString("window.AviaGrowthSDK && window.AviaGrowthSDK.acceptanceMessage(" + param + ");");
        }
      });
    }
  }

  // 初始化 Growth SDK
  public static String initAviaGrowthSDK(JSONObject object) {
    // The session must be a JSON number; a string such as "3" is rejected before any state
    // changes.
    Object sessionValue = object.opt("session");
    if (!(sessionValue instanceof Number) || BridgeJS.appActivity == null) {
      return "";
    }

    GrowthConfig config = GrowthConfig.fromJson(object);
    // An empty unique device id falls back to the plain device id.
    if (config.getUniqueDeviceId().isEmpty()) {
      config.setUniqueDeviceId(config.getDeviceId());
    }
    Log.d(TAG, "initAviaGrowthSDK env=" + config.getEnvironment() + " appId=" + config.getAppId()
        + " sourceFlag=" + config.getSourceFlag());

    AviaGrowthManager manager = AviaGrowthManager.getInstance();
    // If initialization fails, growthSession and isInit are left untouched, so the previous state
    // still holds.
    if (!manager.initialize(BridgeJS.appActivity.getApplication(), config)) {
      return "";
    }
    growthSession = object.optInt("session");
    isInit = true;
    // A copy fixed at registration; after releaseGrowth changes growthSession, this listener
    // discards every message.
    final int session = growthSession;
    // 原生消息 -> JS
    manager.addMessageListener(new GrowthMessageListener() {
      @Override
      public void onMessage(String msgJson) {
        if (!isInit || session != growthSession || msgJson == null) {
          return;
        }
        try {
          // The message text must parse as a JSON object; if it does not, the message is logged
          // and dropped.
          callJSMethod("callAviaGrowthMessage", new JSONObject(msgJson), session);
        } catch (JSONException e) {
          Log.e(TAG, "growth message parse failed");
        }
      }
    });
    // SDK 页面显隐 -> 游戏是否跳过 pause
    manager.setPageLifecycle(new GrowthPageLifecycle() {
      @Override
      public void onShow() {
        Cocos2dxActivity._skipPause = true;
      }
      @Override
      public void onHide() {
        Cocos2dxActivity._skipPause = false;
      }
    });
    Log.d(TAG, "preload container=" + (frameLayout != null));
    // frameLayout may still be null here when init was not called; the log line above records
    // which case applies.
    manager.preload(BridgeJS.appActivity, frameLayout);
    return "1";
  }

  // 更新用户状态
  public static String updateUserToken(JSONObject object) {
    if (!sameSession(object)) {
      return "";
    }
    AviaGrowthManager.getInstance().updateUserState(object);
    return "1";
  }

  // 打开活动入口, 透传 source, 缺省为 fixed
  public static String openActivity(JSONObject object) {
    if (!sameSession(object) || BridgeJS.appActivity == null) {
      return "";
    }
    // A missing "source" and an empty one both become "fixed". No extra parameters are forwarded;
    // an empty object is passed.
    String source = object.optString("source", "");
    if (source.isEmpty()) {
      source = "fixed";
    }
    Log.d(TAG, "openActivity entry=" + source);
    AviaGrowthManager.getInstance().openActivity(BridgeJS.appActivity, source, new JSONObject());
    return "1";
  }

  // 关闭活动
  public static String closeActivity(JSONObject object) {
    if (!sameSession(object)) {
      return "";
    }
    AviaGrowthManager.getInstance().closeActivity();
    return "1";
  }

  // 查询是否有活动, callbackId 关联异步结果
  public static String hasActivity(JSONObject object) {
    if (!sameSession(object)) {
      return "";
    }
    // Required because the answer arrives asynchronously and is echoed back so JavaScript can
    // match it to its request.
    final String callbackId = object.optString("callbackId", "");
    if (callbackId.isEmpty()) {
      return "";
    }
    final int session = growthSession;
    AviaGrowthManager.getInstance().hasActivity(BridgeJS.appActivity, new GrowthActivityResult.Callback() {
      @Override
      public void onResult(GrowthActivityResult result) {
        // Drops results that arrive after a release or after a re-initialization with another
        // session.
        if (!isInit || session != growthSession) {
          return;
        }
        try {
          JSONObject payload = new JSONObject();
          payload.put("callbackId", callbackId);
          payload.put("hasNewActivity", result.hasNewActivity());
          payload.put("abGroup", result.getAbGroup());
          payload.put("activityNum", result.getActivityNum());
          Log.d(TAG, "hasActivity result: " + payload);
          callJSMethod("hasActivityResult", payload, session);
        } catch (JSONException e) {
          Log.e(TAG, "hasActivity result", e);
        }
      }
    });
    return "1";
  }

  // 刷新任务状态
  public static String refreshTaskStatus(JSONObject object) {
    if (!sameSession(object)) {
      return "";
    }
    AviaGrowthManager.getInstance().refreshTaskStatus();
    return "1";
  }

  // 记录新 session 并释放 SDK
  public static String releaseGrowth(JSONObject object) {
    // Accepts any numeric session even when not initialized. For example, after init with 1 and
    // release with 2, a late callback holding 1 and a command sending 1 are both ignored. Every
    // command is refused until initAviaGrowthSDK runs again.
    if (!(object.opt("session") instanceof Number)) {
      return "";
    }
    growthSession = object.optInt("session");
    isInit = false;
    AviaGrowthManager.getInstance().removeMessageListener();
    AviaGrowthManager.getInstance().releaseSDK();
    return "1";
  }

  // 已初始化且 session 与当前一致
  private static boolean sameSession(JSONObject object) {
    // optInt truncates, so a session sent as 2.7 compares as 2.
    return isInit && object != null && object.opt("session") instanceof Number
        && object.optInt("session") == growthSession;
  }

  // 日志用: 敏感字段掩码, 原参数不变
  private static String maskParam(JSONObject jsonObject) {
    try {
      // A round trip through text gives a separate copy, so masking never changes the parameter
      // passed to the method.
      JSONObject masked = new JSONObject(jsonObject.toString());
      for (String key : SENSITIVE_KEYS) {
        if (masked.has(key)) masked.put(key, "***");
      }
      return masked.toString();
    } catch (JSONException e) {
      return "<invalid>";
    }
  }
}
