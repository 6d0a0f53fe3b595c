/*
 * Connects the Cocos2d-x JavaScript game to the VIP member SDK in both directions. JavaScript
 * sends a JSON command string to callNativeFunction, which finds a public static method of this
 * class named by "cmd" and calls it, passing "param" when present. Messages from the SDK travel
 * back through callJSMethod, which evaluates window.AviaVipMemberSDK.acceptanceMessage on the GL
 * thread. init must run before initAviaVipMemberSDK, because the stored activity and frameLayout
 * are what the SDK is initialized with and where its preview is placed.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralrano.rn.vipmember.VIPMemberConfig;
import com.ralrano.rn.vipmember.VIPMemberModule;
import com.ralrano.rn.vipmember.VIPMemberSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaVipMemberBridgeJS {

    public static String TAG = "AviaVipMemberBridgeJS";
    private static String lastResult = "";
    /**
     * Set once the preview has been posted and never cleared here, so the preview is shown at most
     * once while this class stays loaded.
     */
    static boolean isInit = false;

    /**
     * Bound to the main looper, so showPreview runs on the UI thread whatever thread the command
     * arrived on.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    static Activity activity;
    static ViewGroup frameLayout;

    /**
     * Only stores the references; if this has not run, initAviaVipMemberSDK passes a null activity
     * to the SDK and skips the preview.
     */
    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaVipMemberBridgeJS.activity = activity;
        AviaVipMemberBridgeJS.frameLayout = frameLayout;
    }

    /**
     * jsonStr is spliced verbatim into the script, so it must already be valid JSON text. Nothing
     * is sent while BridgeJS.appActivity is null, and the optional chaining avoids a script error
     * if the page has not defined the SDK object.
     */
    public static void callJSMethod(final String jsonStr) {
        if (BridgeJS.appActivity != null) {
            BridgeJS.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.AviaVipMemberSDK?.acceptanceMessage(" + jsonStr +");");
                }
            });
        }
    }

    public static String callNativeFunction(String jsonText) throws JSONException {
        //将字符串内容转换为json对象
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(jsonText);

        // Reset first, so a failed lookup returns "" rather than the previous command's result.
        lastResult = "";

        if(jsonObject.has("cmd")){
            String method = jsonObject.getString("cmd");
            try {
                // With "param" the target must take exactly one JSONObject, and without it the
                // target must take no arguments; for example {"cmd":"closeVipMemberPage"} looks
                // for a no-argument closeVipMemberPage, throws NoSuchMethodException, prints it
                // and returns "".
                if(jsonObject.has("param")){
                    JSONObject param = jsonObject.getJSONObject("param");
                    Method staticMethod = AviaVipMemberBridgeJS.class.getMethod(method, JSONObject.class);
                    // The target must return a non-null value because toString is called on it; an
                    // exception inside the target arrives as InvocationTargetException and leaves
                    // the result at "".
                    lastResult = staticMethod.invoke(null, param).toString();
                }else{
                    Method staticMethod = AviaVipMemberBridgeJS.class.getMethod(method);
                    lastResult = staticMethod.invoke(null).toString();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return lastResult;
    }


    /**
     * 初始化VIPMember SDK
     */
    public static String initAviaVipMemberSDK(JSONObject jsonObject) {
        VIPMemberSdk.getInstance().initialize(activity, jsonObject);
        // Each SDK message is forwarded to JavaScript unchanged.
        VIPMemberSdk.getInstance().setMessageCallback(new VIPMemberModule.MessageCallback() {
            @Override
            public void onReceiveMessage(JSONObject message) {
                //收到消息给游戏
                callJSMethod(message.toString());
            }
        });

        // Keeps Cocos2dxActivity._skipPause true only while the SDK reports its view as shown.
        VIPMemberConfig.getInstance().setVisibilityListener(new VIPMemberConfig.VisibilityListener() {
            @Override
            public void onShow() {
                Cocos2dxActivity._skipPause = true;

            }

            @Override
            public void onHide() {
                Cocos2dxActivity._skipPause = false;
            }
        });

        // Repeated init commands re-run initialize and re-register both listeners, but only the
        // first one with an activity posts the preview.
        if (!isInit && activity != null) {
            isInit = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VIPMemberSdk.getInstance().showPreview(activity, frameLayout);
                }
            });
        }

        return "";
    }

    /**
     * 打开 avia vip member 界面
     */
    public static String openVipMemberPage(JSONObject jsonObject) {
        // Auth data from the command is applied before the page opens, and the page opens on
        // BridgeJS.appActivity rather than on the stored activity.
        VIPMemberSdk.getInstance().updateAuth(jsonObject);
        VIPMemberSdk.getInstance().openPage(BridgeJS.appActivity);

        return "";
    }

    /**
     * 关闭 avia vip member 界面
     */
    public static String closeVipMemberPage(JSONObject jsonObject) {
        // The parameter is needed for the reflective lookup, so the command must carry a "param"
        // object to reach this method.
        VIPMemberSdk.getInstance().requestClose();

        return "";
    }


    /**
     * 接收从游戏发送过来的消息(直接转发给web)
     */
    public static String sendAviaVipMemberMessage(JSONObject jsonObject) {

        //消息转发给web
        VIPMemberSdk.getInstance().forwardGameMessage(jsonObject);
        return "";
    }

}
