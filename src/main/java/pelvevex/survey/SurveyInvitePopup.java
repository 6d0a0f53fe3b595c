/*
 * Shows a survey invitation dialog over an activity and reports at most one outcome to a listener.
 * show builds and displays the dialog, then registers lifecycle callbacks so the popup closes if
 * its activity is destroyed. The start button reports onConfirm. The close button, a back-press
 * cancel, any other dismissal and destruction of the activity report onDecline. One dismissed
 * flag, checked by finish and discard, lets only the first close path act; discard closes without
 * telling the listener.
 */
package pelvevex.survey;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivonix.pelvevex.R$id;
import com.brivonix.pelvevex.R$layout;
import com.brivonix.pelvevex.R$style;

import log.Logger;
import support.ContextResolver;

public final class SurveyInvitePopup {

    private static final String TAG = "SurveyInvitePopup";

    private static final float MAX_WIDTH_DP = 364.0F;

    private static final float SCREEN_PADDING_DP = 48.0F;

    /**
     * On failure the flag is set and null is returned. Callbacks are registered only after a
     * successful show, so a failed popup never watches the activity.
     */
    public static SurveyInvitePopup show(Activity activity, SurveyInvite invite, SurveyListener listener) {
        SurveyInvitePopup popup = new SurveyInvitePopup(activity, invite, listener);
        try {
            popup.showDialog();
        } catch (Throwable error) {
            Logger.error(TAG, "show failed", error);
            popup.dismissed = true;
            return null;
        }
        getApplication(activity).registerActivityLifecycleCallbacks(popup.lifecycleCallbacks);
        return popup;
    }

    private final Activity activity;

    private final SurveyListener listener;

    private final Dialog dialog;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new LifecycleWatcher();

    /**
     * Set by finish, discard or a failed show. It stops the dismiss listener and explicit closes
     * from each acting a second time.
     */
    private boolean dismissed;

    private SurveyInvitePopup(Activity activity, SurveyInvite invite, SurveyListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.dialog = new Dialog(activity, R$style.Theme_PelveVex_SurveyPopup);
        LayoutInflater inflater = LayoutInflater.from(ContextResolver.wrap(activity));
        View root = inflater.inflate(R$layout.pelvevex_survey_invite_popup, null, false);

        // Title and reward are hidden when empty; the reward hides its whole row. Header,
        // description and start label keep their layout text when the invite value is empty.
        bindText(
                (TextView) root.findViewById(R$id.pelvevex_survey_popup_title),
                invite.title,
                null);
        bindText(
                (TextView) root.findViewById(R$id.pelvevex_survey_popup_reward_text),
                invite.dialogRewardText,
                root.findViewById(R$id.pelvevex_survey_popup_reward));

        setOptionalText((TextView) root.findViewById(R$id.pelvevex_survey_popup_header), invite.dialogTitle);
        setOptionalText((TextView) root.findViewById(R$id.pelvevex_survey_popup_desc), invite.dialogDesc);
        setOptionalText(
                (TextView) root.findViewById(R$id.pelvevex_survey_popup_start),
                invite.dialogButtonText);

        root.findViewById(R$id.pelvevex_survey_popup_close)
                .setOnClickListener(this::onCloseClicked);
        root.findViewById(R$id.pelvevex_survey_popup_start)
                .setOnClickListener(this::onStartClicked);

        dialog.setContentView(root);
        // Back press cancels, which dismisses and so reaches onDismissed as a decline; outside
        // touches do nothing.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this::onDismissed);
    }

    public void dismiss() {
        finish(false);
    }

    public void discard() {
        if (dismissed) return;
        dismissed = true;
        dismissDialog();
    }

    private void showDialog() {
        // With no window the dialog is just shown, without the flag and size handling below.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            dialog.show();
            return;
        }
        // Not focusable while showing so the system UI visibility of the activity is kept.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Window activityWindow = activity.getWindow();
        if ((activityWindow.getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                != 0) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
        View decor = dialogWindow.getDecorView();
        // After show, the activity's system UI visibility is copied to the dialog decor.
        // Focusability is restored only then, so the dialog can take input. Size and gravity are
        // set last.
        decor.setSystemUiVisibility(activityWindow.getDecorView().getSystemUiVisibility());
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setLayout(computeWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    private static Application getApplication(Activity activity) {
        return activity.getApplication();
    }

    /**
     * row may be null; then the TextView itself is hidden instead of a container.
     */
    private static void bindText(TextView text, String value, View row) {
        boolean hasValue = !TextUtils.isEmpty(value);
        text.setText(hasValue ? value : "");
        View target = row != null ? row : text;
        target.setVisibility(hasValue ? View.VISIBLE : View.GONE);
    }

    private static void setOptionalText(TextView text, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.setText(value);
        }
    }

    /**
     * Width is the smaller of 364dp and the screen width minus 48dp. Example at density 2.0: cap
     * 728px, pad 96px; a 1080px screen gives min(728, 984) = 728, a 600px screen gives min(728,
     * 504) = 504.
     */
    private int computeWidth() {
        float density = activity.getResources().getDisplayMetrics().density;
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        int cap = Math.round(MAX_WIDTH_DP * density);
        int pad = Math.round(SCREEN_PADDING_DP * density);
        return Math.min(cap, screenW - pad);
    }

    private void onCloseClicked(View v) {
        finish(false);
    }

    private void onStartClicked(View v) {
        finish(true);
    }

    private void onDismissed(DialogInterface iface) {
        finish(false);
    }

    /**
     * The flag is set before dismissDialog. The dismiss listener then calls finish(false) again,
     * and that call returns early, so the listener hears only the first outcome, e.g. onConfirm
     * after the start button.
     */
    private void finish(boolean confirmed) {
        if (dismissed) return;
        dismissed = true;
        dismissDialog();
        SurveyListener l = listener;
        if (l == null) return;
        if (confirmed) {
            l.onConfirm(this);
        } else {
            l.onDecline(this);
        }
    }

    private void dismissDialog() {
        // Unregistering first stops an activity-destroyed event from arriving during teardown.
        // Errors from dismiss are logged, not thrown.
        getApplication(activity).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable error) {
            Logger.warn(TAG, "dismiss failed: " + error.getMessage());
        }
    }

    public interface SurveyListener {
        void onConfirm(SurveyInvitePopup popup);

        void onDecline(SurveyInvitePopup popup);
    }

    /**
     * Reacts only to destruction of the activity the popup was shown on; events from other
     * activities are ignored.
     */
    private final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                finish(false);
            }
        }

        @Override public void onActivityCreated(Activity a, Bundle s) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle o) {}
    }
}
