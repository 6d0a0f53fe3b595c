/*
 * Lets the Cocos JavaScript layer call this class's public static methods by name through one JSON
 * command string, and drives a customer-service session for the game. callNativeFunction picks a
 * method by reflection from the "cmd" field. initAviaCustomerSDK sets up the session, routes each
 * received message back into JavaScript on the GL thread, and preloads a hidden React root view
 * one time into the container stored by init. init must therefore run before initAviaCustomerSDK,
 * or the preload is skipped. The other two commands hand their JSON straight to the session
 * manager.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.growth.R;
import com.facebook.react.ReactRootView;

import app.reactnative.ReactPreloader;
import session.UserSessionManager;
import theme.ThemedContext;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaCustomerBridgeJS {
    public static String TAG = "AviaCustomerBridgeJS";
    private static String result = "";
    static Handler handler = new Handler(Looper.getMainLooper());
    static boolean isInit = false;
    static Activity activity;
    static ViewGroup frameLayout;

    public static void init(Activity activity,  ViewGroup frameLayout) {
        AviaCustomerBridgeJS.activity = activity;
        AviaCustomerBridgeJS.frameLayout = frameLayout;
    }

    /**
     * Expects text such as {"cmd":"openCustomerPage","param":{...}}, which runs
     * openCustomerPage(param). Without "param", a no-argument method of that name is looked up
     * instead. Without "cmd", nothing is invoked and "" is returned. Reflection failures are
     * printed, and the result stays "".
     */
    public static String callNativeFunction(String name) throws JSONException {
        // 解析传入的JSON对象
       JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(name);
        // result is a static field shared by every call, so it is reset here; otherwise an unknown
        // or failing command would return the previous call's value.
        result = "";
        if (jsonObject.has("cmd")) {
            String method = jsonObject.getString("cmd");
            Log.d(TAG, "method: " + method);
            try {
                if (jsonObject.has("param")) {
                    // 如果存在param，则解析为JSONObject
                    JSONObject param = jsonObject.getJSONObject("param");
                    Log.d(TAG, "invoke: 222 " + method + " with param: " + param.toString());
                    // 调用目标方法并传递参数
                    result = AviaCustomerBridgeJS.class.getMethod(method, JSONObject.class).invoke(null, param).toString();
                } else {
                    Log.d(TAG, "invoke:" + method);
                    // 没有param，直接调用无参数的方法
                    result = AviaCustomerBridgeJS.class.getMethod(method).invoke(null).toString();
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
   * The message is pasted into the script as a literal argument, so it must be valid JSON text.
   * When BridgeJS.appActivity is null, the message is dropped.
   */
  private static void callJSMethod(String message) {
    Log.d(TAG, "callJSMethod === " + message);
    if (BridgeJS.appActivity != null) {
      BridgeJS.appActivity.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          Cocos2dxJavascriptJavaBridge.evalString("window.AviaCustomerSDK?.acceptanceMessage(" + message + ");");
        }
      });
    }

  }

  // 初始化客服 C 端
  public static String initAviaCustomerSDK(JSONObject object) {
    // Depends on BridgeJS.appActivity already being set; the session manager receives the whole
    // init object.
    UserSessionManager.getInstance().init(BridgeJS.appActivity.getApplication(),object);
    Log.d(TAG,"初始化客服 C 端," + object.toString());
      // Registered on every call, so calling init again replaces the earlier callback.
      UserSessionManager.getInstance().setReceiveMessageCallback(new CustomerModule.ReceiveMessageCallback() {
      @Override
      public void onReceiveMessage(JSONObject object) {
        callJSMethod(object.toString());
      }
    });

      // isInit is never cleared, so the preload happens at most once per process. It is also
      // skipped entirely when init has not supplied an activity.
      if (!isInit && activity != null) {
          isInit = true;
          // 预加载视图
          handler.post(() -> {
              ReactPreloader.getInstance().preLoadView(BridgeJS.appActivity, () -> {
                  Context context = new ThemedContext(activity, R.style.RnActivityTheme);
                  ReactRootView reactRootView = new ReactRootView(context);

                  // The view is attached invisible to the container, so preloading does not show
                  // anything on screen.
                  reactRootView.setVisibility(View.INVISIBLE);
                  frameLayout.addView(reactRootView);

                  return reactRootView;
              }, null);
          });
      }
    // Returns "" in every case, so JavaScript cannot tell from the return value whether setup
    // succeeded.
    return "";
  }


  // 打开客服 C 端
  public static String openCustomerPage(JSONObject object) {
    Log.d(TAG,"打开客服 C 端页面," + object.toString());
    UserSessionManager.getInstance().openPage(BridgeJS.appActivity,object);
    return "";
  }


  public static String sendAviaCustomerMessage(JSONObject object) {
    Log.d(TAG,"从游戏接收,发消息给rn页面" + object);
    UserSessionManager.getInstance().sendMessage(object);
    return "";
  }
}
