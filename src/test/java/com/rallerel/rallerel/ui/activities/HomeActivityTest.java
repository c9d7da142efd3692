package com.rallerel.rallerel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: the signed-in user's portfolio loaded into the five tabs, refreshed, or retried. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ReplacementBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The start as a launcher tap: the landing screen hands a signed-in user on to Home. */
    static HomeActivity startHome() throws Exception {
        Activity landing = AppUnderTest.launch();
        Intent home = shadowOf(landing).getNextStartedActivity();
        home.putExtra("ByPassPIN", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        AppUnderTest.await(() -> NonPersistentApplicationStore.isUserDataAvailable()
                && activity.findViewById(R.id.home_loading_view).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void homeLoadsTheAccountIntoTheOverview() throws Exception {
        HomeActivity home = startHome();
        assertEquals("$19,640", ((TextView) home.findViewById(R.id.overview_feed_list_header_total_balance)).getText().toString());
        assertEquals("-1%", ((TextView) home.findViewById(R.id.overview_header_market_quote_change_1)).getText().toString());
    }
}
