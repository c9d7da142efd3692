package com.rallerel.rallerel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galleren.utilslibrary.security.AdvancedCryptoException;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.PinCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a launcher tap opens the landing screen, or Home for a stored user. */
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
        assertTrue(!landing.isFinishing());
    }

    @Test
    public void aStoredUserGoesStraightOnToHomeWithThePinAsked() throws Exception, AdvancedCryptoException {
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        SharedPreferencesWrapper.setPinForCurrentUser("1234");
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;
        Activity landing = AppUnderTest.launch();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("ByPassPIN", true));
        // Home's first resume (RalleRelActionBarActivity) asks for the PIN when this holds.
        assertTrue(PinCodeHelper.needToShowPinScreen(landing));
        assertTrue(landing.isFinishing());
    }
}
