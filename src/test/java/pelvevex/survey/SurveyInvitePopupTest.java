package pelvevex.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppActivity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
        JSONObject item = new JSONObject("{\"name\":\"Q1\",\"dialogRewardText\":\"\",\"dialogButtonText\":\"Go\"}");
        assertNotNull(SurveyInvitePopup.show(activity, SurveyInvite.fromJson(item), listener));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheItemAndStartConfirmsOnce() throws Exception {
        Dialog dialog = show(host().get());
        assertTrue(dialog.isShowing());
        assertEquals("Q1", ((TextView) dialog.findViewById(R$id.pelvevex_survey_popup_title)).getText().toString());
        assertEquals("Go", ((TextView) dialog.findViewById(R$id.pelvevex_survey_popup_start)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R$id.pelvevex_survey_popup_reward).getVisibility());
        dialog.findViewById(R$id.pelvevex_survey_popup_start).performClick();
        dialog.findViewById(R$id.pelvevex_survey_popup_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("confirm;", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeBackAndHostDestroyEachDeclineOnce() throws Exception {
        Dialog dialog = show(host().get());
        dialog.findViewById(R$id.pelvevex_survey_popup_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("decline;", calls.toString());
        assertFalse(dialog.isShowing());

        calls.setLength(0);
        dialog = show(host().get());
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("decline;", calls.toString());

        calls.setLength(0);
        ActivityController<AppActivity> controller = host();
        dialog = show(controller.get());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("decline;", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
