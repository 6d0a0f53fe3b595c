/*
 * Keeps a process-wide gray switch read from the is_gray field of a JSON config, plus a ready flag
 * set by initGrayConfig; callers reach both through a lazily built singleton.
 */
package com.fenrevel.onedata.android.gray;

import org.json.JSONObject;

public class GrayManager {

    static final String kGrayConfigIsGrayKey = "is_gray";

    private volatile static GrayManager ins = null;

    /**
     * Stays true until initGrayConfig runs, and stays true after it receives null.
     */
    private boolean newModuleGray = true;

    private volatile boolean configReady = false;

    public static GrayManager getInstance() {
        if (ins == null) {
            synchronized (GrayManager.class) {
                if (ins == null) {
                    ins = new GrayManager();
                }
            }
        }
        return ins;
    }

    /**
     * 获取新模块灰度开关状态
     *
     * @return 灰度配置中的 is_gray，未配置时为 true
     */
    public boolean getNewModuleIsGray() {
        return newModuleGray;
    }

    /**
     * 初始化灰度集配置
     *
     * @param params 灰度集配置JSONObject对象
     */
    public void initGrayConfig(JSONObject params) {
        if (params == null) {
            // 配置项缺失
            newModuleGray = true;
            configReady = true;
            return;
        }
        // Unlike null params, a present object that lacks a boolean is_gray yields false.
        newModuleGray = params.optBoolean(kGrayConfigIsGrayKey, false);
        configReady = true;
    }

    /**
     * 灰度集配置是否就绪
     */
    public boolean isConfigReady() {
        return configReady;
    }
}
