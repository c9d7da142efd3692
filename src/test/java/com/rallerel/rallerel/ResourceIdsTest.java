/*
 * Checks that every resource id written in the three R classes below equals the id the compiled
 * resource table gives for the same type and name. It walks each R class's nested type classes by
 * reflection, takes their static int fields and resolves each name through
 * Resources.getIdentifier. Names the table does not know are skipped, and the final count makes
 * sure the check was not empty.
 */
package com.rallerel.rallerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The ids of the committed R classes are the ids of the compiled resource table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedIdsMatchTheCompiledResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> rClass : new Class<?>[] {R.class, com.rallerel.rallerel.library.R.class,
                com.galleren.utilslibrary.R.class}) {
            for (Class<?> type : rClass.getDeclaredClasses()) {
                // Styleable entries are attribute arrays and indexes, not resource ids, so there
                // is nothing to compare.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                        continue;
                    }
                    // All three classes are looked up under the app's package, so library names
                    // must resolve in the app's merged table.
                    int compiled = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.rallerel.rallerel");
                    // Zero means the table has no such name; the field is skipped rather than
                    // failed.
                    if (compiled != 0) {
                        assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), compiled);
                        checked++;
                    }
                }
            }
        }
        // Without this, a wrong package or type name would make every lookup return zero and the
        // test pass while checking nothing.
        assertTrue(checked > 0);
    }
}
