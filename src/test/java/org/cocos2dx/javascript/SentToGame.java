package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the scripts that the engine stand-in recorded: the JSON sent through one callback name. */
final class SentToGame {
    private SentToGame() {
    }

    static List<JSONObject> named(String name) throws JSONException {
        String head = "NativeBridge.customerCallBack(" + JSONObject.quote(name) + ", ";
        List<JSONObject> found = new ArrayList<>();
        synchronized (Cocos2dxJavascriptJavaBridge.scripts) {
            for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
                int at = script.indexOf(head);
                if (at >= 0) {
                    found.add(new JSONObject(script.substring(at + head.length(), script.lastIndexOf(");"))));
                }
            }
        }
        return found;
    }

    /** Idles the main looper until the n-th script of that name has been sent (background work may send it). */
    static JSONObject await(String name, int n) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = named(name);
            if (found.size() >= n) {
                return found.get(n - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script " + name + " #" + n);
    }

    /** Idles the main looper, then gives the last script sent to the game. */
    static String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1);
    }

    static String last(String name) throws JSONException {
        List<JSONObject> found = named(name);
        return found.isEmpty() ? null : found.get(found.size() - 1).toString();
    }
}
