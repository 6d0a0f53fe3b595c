package co.fenrevel.mtp.bubble.officialweb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void activityReadsStringFromTheMergedResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("co.fenrevel.mtp.bubble.officialweb", activity.getPackageName());
        assertEquals("Security", activity.getString(R.string.app_name));
    }
}
