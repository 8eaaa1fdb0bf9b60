/*
 * Checks the welcome pager: three pages with one dot each, and the current page's dot disabled.
 * The open-main button is shown only on the last page, and pressing it starts MainActivity and
 * finishes the welcome screen.
 */
package com.garnolia.guijj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qi.ming.zi.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void pagingMovesTheDotAndTheLastPageOpensMain() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll);
        View open = activity.findViewById(R.id.imgBtOpenMain);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // On the first page, only dot 0 is disabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertEquals(View.GONE, open.getVisibility());

        pager.setCurrentItem(1);
        // Moving to page 1 re-enables dot 0 and disables dot 1, so the disabled dot follows the
        // current page.
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, open.getVisibility());

        pager.setCurrentItem(2);
        assertFalse(dots.getChildAt(2).isEnabled());
        // Only the last page, index 2, shows the button that opens MainActivity.
        assertEquals(View.VISIBLE, open.getVisibility());

        open.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After starting MainActivity, the welcome activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
