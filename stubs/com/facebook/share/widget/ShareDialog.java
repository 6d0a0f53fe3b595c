// Stand-in for the Facebook SDK's share dialog (social SDK, AAR only). There is no Facebook app, so
// canShow answers false unless a test's own call makes the dialog showable; show keeps what it was
// last given.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static boolean showable;

    private static ShareContent shownContent;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return showable;
    }

    /** Only a test's own call makes the dialog showable. */
    public static void setShowable(boolean value) {
        showable = value;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        shownContent = content;
    }

    /** The content last shown by any share dialog. */
    public static ShareContent getShownContent() {
        return shownContent;
    }
}
