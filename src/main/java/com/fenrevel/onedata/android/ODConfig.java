/*
 * Holds the init parameters. verify trims the string fields in place, then checks that the
 * context, app id and source flag are present. It logs and returns false at the first one missing.
 */
package com.fenrevel.onedata.android;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevel.onedata.android.utils.ODLog;

public class ODConfig {
    public Context context;

    public String appID;
    public String sourceFlag;
    public String projectID;
    public String url;

    public int mode = ODConstants.OD_RELEASE; // 默认发布模式

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    public boolean verify() {
        appID = trim(appID);
        sourceFlag = trim(sourceFlag);
        projectID = trim(projectID);
        url = trim(url);

        // projectID and url are trimmed but are not required here.
        if (context == null) {
            ODLog.e("[OneData]", "⚠️context不能为空");
            return false;
        }
        if (TextUtils.isEmpty(appID)) {
            ODLog.e("[OneData]", "⚠️appID不能为空");
            return false;
        }
        if (TextUtils.isEmpty(sourceFlag)) {
            ODLog.e("[OneData]", "⚠️sourceFlag不能为空");
            return false;
        }

        return true;
    }
}
