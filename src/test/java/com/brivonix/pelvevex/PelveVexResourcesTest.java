package com.brivonix.pelvevex;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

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
}
