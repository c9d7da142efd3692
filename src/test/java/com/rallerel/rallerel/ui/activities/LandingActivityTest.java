/*
 * Launches the app and checks that the landing screen opens with its sign-in, sign-up,
 * how-it-works and security buttons visible.
 */
package com.rallerel.rallerel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a launcher tap opens the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void theStartShowsTheFourLandingButtons() throws Exception {
        Activity landing = AppUnderTest.launch();
        assertTrue(landing instanceof LandingActivity);
        for (int id : new int[] {R.id.landing_button_signin, R.id.landing_button_signup,
                R.id.landing_button_howitworks, R.id.landing_button_oursecurity}) {
            assertEquals(View.VISIBLE, landing.findViewById(id).getVisibility());
        }
        // Landing stays open rather than moving straight on to another screen.
        assertTrue(!landing.isFinishing());
    }
}
