// Stand-in for the cocos2d-x engine's Cocos2dxLocalStorage (the game's localStorage): a key-value store
// on SharedPreferences, opened by init from Cocos2dxActivity.onCreate.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxLocalStorage {
    private static final String NAME = "jsb.sqlite";
    private static SharedPreferences sStore = null;

    public static boolean init(Context context) {
        sStore = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return true;
    }

    public static String getItem(String key) {
        return sStore.getString(key, null);
    }

    public static void setItem(String key, String value) {
        sStore.edit().putString(key, value).commit();
    }
}
