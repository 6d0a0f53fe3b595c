package org.cocos2dx.javascript;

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

    static String last(String name) throws JSONException {
        List<JSONObject> found = named(name);
        return found.isEmpty() ? null : found.get(found.size() - 1).toString();
    }
}
