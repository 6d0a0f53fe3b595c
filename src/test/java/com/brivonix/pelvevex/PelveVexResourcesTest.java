package com.brivonix.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelveVexResourcesTest {

    @Test
    public void everyHandWrittenIdNamesItsPackagedResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Class<?>[] classes = {R$drawable.class, R$id.class, R$layout.class, R$string.class, R$style.class, R$color.class};
        for (Class<?> c : classes) {
            String type = c.getSimpleName().substring(2);
            for (Field f : c.getDeclaredFields()) {
                int id = f.getInt(null);
                String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                assertEquals(f.getName(), name, res.getResourceEntryName(id));
                assertEquals(f.getName(), type, res.getResourceTypeName(id));
            }
        }
    }

    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View page = inflater.inflate(R$layout.pelvevex_activity_page, null);
        for (int id : new int[] {R$id.pelvevex_page_title_back, R$id.pelvevex_page_back, R$id.pelvevex_page_forward,
                R$id.pelvevex_page_refresh, R$id.pelvevex_page_exit}) {
            assertTrue(page.findViewById(id) instanceof ImageButton);
        }
        assertTrue(page.findViewById(R$id.pelvevex_page_title) instanceof TextView);
        assertNotNull(page.findViewById(R$id.pelvevex_page_root));
        assertNotNull(page.findViewById(R$id.pelvevex_page_title_bar));
        assertNotNull(page.findViewById(R$id.pelvevex_page_nav));
        assertTrue(page.findViewById(R$id.pelvevex_page_web_container) instanceof FrameLayout);
        assertNotNull(page.findViewById(R$id.pelvevex_web_loading));

        View overlay = inflater.inflate(R$layout.pelvevex_web_overlay, null);
        assertTrue(overlay.findViewById(R$id.pelvevex_web_loading_progress) instanceof ProgressBar);
        assertTrue(overlay.findViewById(R$id.pelvevex_web_loading_label) instanceof TextView);
        assertTrue(overlay.findViewById(R$id.pelvevex_web_error_title) instanceof TextView);
        assertTrue(overlay.findViewById(R$id.pelvevex_web_error_action) instanceof TextView);
        assertEquals(View.GONE, overlay.findViewById(R$id.pelvevex_web_error).getVisibility());

        View popup = inflater.inflate(R$layout.pelvevex_survey_invite_popup, null);
        for (int id : new int[] {R$id.pelvevex_survey_popup_header, R$id.pelvevex_survey_popup_title,
                R$id.pelvevex_survey_popup_desc, R$id.pelvevex_survey_popup_reward_text, R$id.pelvevex_survey_popup_start}) {
            assertTrue(popup.findViewById(id) instanceof TextView);
        }
        assertNotNull(popup.findViewById(R$id.pelvevex_survey_popup_reward));
        assertTrue(popup.findViewById(R$id.pelvevex_survey_popup_close).isClickable());
    }
}
