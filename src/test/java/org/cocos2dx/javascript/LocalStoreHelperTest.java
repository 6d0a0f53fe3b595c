/*
 * Tests for LocalStoreHelper, a singleton backed by a JSON file. Until WRITE_EXTERNAL_STORAGE is
 * granted, getInstance returns null and asks for that permission. Once granted, it writes a
 * .aviaData file holding a privateKey and publicKey pair, and setLocalData persists every key to
 * the same file. forget clears the static instance and the cached data by reflection, so a test
 * can make getInstance read the file again from scratch.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreHelperTest {
    @Test
    public void storeAsksForStorageThenKeepsKeysAndValuesInItsFile() throws Exception {
        AppActivity activity = AppStart.launch();
        assertNull(LocalStoreHelper.getInstance());
        // The first getInstance call both returns null and leaves a permission request for exactly
        // this one permission.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalStoreHelper store = LocalStoreHelper.getInstance();
        // The file path is the external files dir with "data/<package>/files" removed and
        // "system/data/.aviaData" appended, so ".../Android/data/pkg/files" becomes
        // ".../Android/system/data/.aviaData".
        File file = new File(activity.getExternalFilesDir("").getPath().replace("data/" + activity.getPackageName() + "/files", "") + "system/data/.aviaData");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(saved.getString("privateKey").isEmpty());
        assertFalse(saved.getString("publicKey").isEmpty());
        assertEquals(saved.getString("privateKey"), store.getLocalValueByKey("privateKey"));

        store.setLocalData("k", "v");
        assertEquals("v", store.getLocalValueByKey("k"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"k\":\"v\""));
        // An unknown key answers an empty string, not null.
        assertEquals("", store.getLocalValueByKey("unknown"));
    }

    @Test
    public void anEmptyDataFileStillTakesNewValues() throws Exception {
        AppActivity activity = AppStart.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(activity.getExternalFilesDir("").getPath().replace("data/" + activity.getPackageName() + "/files", "") + "system/data/.aviaData");
        // An empty file is created before the store is built, and forget runs first so getInstance
        // really reads the empty file instead of reusing cached data.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        forget();
        try {
            LocalStoreHelper store = LocalStoreHelper.getInstance();
            store.setLocalData("k", "v");
            assertEquals("v", store.getLocalValueByKey("k"));
        } finally {
            // Runs again afterwards so the store built from the empty file does not carry into
            // other tests.
            forget();
        }
    }

    /** A new start of the app: no store and no data read yet. */
    private static void forget() throws Exception {
        // Both static fields, the instance and the cached data, are set to null; the names are
        // used exactly as the class declares them.
        for (String name : new String[] {"mInstace", "cur_data"}) {
            Field field = LocalStoreHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
