/*
 * Tests that SurveyInvitePopup calls its listener once per outcome. The listener appends confirm;
 * or decline; to a shared builder, so a doubled callback shows up as repeated text. host() builds
 * and starts an AppActivity. show() opens the popup for one survey item and returns the latest
 * dialog from ShadowDialog.
 */
package pelvevex.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.cocos2dx.javascript.AppActivity;
import android.app.Dialog;

import com.brivonix.pelvevex.R$id;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SurveyInvitePopupTest {

    private final StringBuilder calls = new StringBuilder();

    private final SurveyInvitePopup.SurveyListener listener = new SurveyInvitePopup.SurveyListener() {
        @Override public void onConfirm(SurveyInvitePopup popup) { calls.append("confirm;"); }
        @Override public void onDecline(SurveyInvitePopup popup) { calls.append("decline;"); }
    };

    private ActivityController<AppActivity> host() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    private Dialog show(AppActivity activity) throws Exception {
        // An empty dialogRewardText still yields a popup, as the non-null check shows.
        JSONObject item = new JSONObject("{\"name\":\"Q1\",\"dialogRewardText\":\"\",\"dialogButtonText\":\"Go\"}");
        assertNotNull(SurveyInvitePopup.show(activity, SurveyInvite.fromJson(item), listener));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDoubleClickOnStartConfirmsOnce() throws Exception {
        Dialog dialog = show(host().get());
        // Two clicks land before any idling; the second must not confirm again, and the dialog
        // must be closed once the looper runs.
        dialog.findViewById(R$id.pelvevex_survey_popup_start).performClick();
        dialog.findViewById(R$id.pelvevex_survey_popup_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("confirm;", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAndHostDestroyEachDeclineOnce() throws Exception {
        Dialog dialog = show(host().get());
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("decline;", calls.toString());

        // Clears the recorded calls so that the second case counts only its own decline.
        calls.setLength(0);
        ActivityController<AppActivity> controller = host();
        dialog = show(controller.get());
        // Destroying the host while the popup is showing must decline exactly once and close the
        // dialog.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("decline;", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
