// Stand-in for the Facebook SDK's Messenger dialog (social SDK, AAR only). Messenger is not installed:
// canShow answers false unless a test's own call makes it showable.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog {
    private static boolean showable;
    private static ShareContent shownContent;

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return showable;
    }

    /** Only a test's own call makes Messenger available. */
    public static void setShowable(boolean value) {
        showable = value;
    }

    public static void show(Activity activity, ShareContent content) {
        shownContent = content;
    }

    public static ShareContent getShownContent() {
        return shownContent;
    }
}
