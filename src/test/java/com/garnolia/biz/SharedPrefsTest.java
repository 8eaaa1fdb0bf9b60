/*
 * Checks that SharedPrefs stores an int and a string that read back through getPrefInt and
 * directly from the private preferences file named miyucun, which ties the helper to that file
 * name.
 */
package com.garnolia.biz;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void storesAndReadsBackInMiyucun() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.putPref(context, "count", 7);
        SharedPrefs.putPref(context, "name", "portal");
        assertEquals(7, SharedPrefs.getPrefInt(context, "count"));
        assertEquals("portal", context.getSharedPreferences("miyucun", Context.MODE_PRIVATE).getString("name", null));
    }
}
