// Stand-in for the Facebook SDK's Messenger dialog (social SDK, AAR only). Messenger is not installed:
// canShow answers false.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog {
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public static void show(Activity activity, ShareContent content) {
    }
}
