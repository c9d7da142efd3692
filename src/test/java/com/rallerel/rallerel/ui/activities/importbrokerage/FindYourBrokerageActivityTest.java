/*
 * Exercises the brokerage-search screen against a replacement backend that is started with a
 * signed-in user before each test. Static helpers open the screen and wait for its adapter to
 * fill, unwrap the adapter from the list's header wrapper, read the names that currently pass the
 * filter, and type a search and then wait for a given count. The login-screen test builds on
 * open() and list(). Tests cover the full list and its order, the asynchronous logo load,
 * case-insensitive search, the no-result message, a refresh and the offline path.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.BrokeragesItemAdapter;
import com.rallerel.rallerel.library.model.Brokerage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Finding a brokerage: the list from the backend, its logos, the search by name, the refresh. */
@RunWith(RobolectricTestRunner.class)
public class FindYourBrokerageActivityTest {

    private ReplacementBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        AppUnderTest.signIn(backend, "jane_doe");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aBrokerageFoundByNameOpensItsLoginWithItsLogo() throws Exception {
        FindYourBrokerageActivity screen = open();
        // The backend's four brokerages, in the order the adapter keeps them; the row positions
        // used by other tests depend on it.
        assertEquals(List.of("Harbor Securities", "Northwind Brokerage", "St. Clair & Co.", "Bluebird Invest"), names(screen));
        // Builds row 1's view straight from the adapter and waits for its logo to become a bitmap,
        // since the logo arrives after the row is bound.
        ImageView logo = adapter(screen).getView(1, null, list(screen)).findViewById(R.id.list_item_find_brokerage_logo);
        AppUnderTest.await(() -> logo.getDrawable() instanceof BitmapDrawable);

        // A lowercase part of a name narrows the list to one match; clicking it passes that
        // brokerage as a parcelable extra to the login screen.
        search(screen, "north", 1);
        list(screen).performItemClick(null, 0, 0);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginToYourBrokerageActivity.class.getName(), login.getComponent().getClassName());
        Brokerage brokerage = login.getParcelableExtra("current_brokerage");
        assertEquals("Northwind Brokerage", brokerage.getName());
        assertEquals("Account number", brokerage.getAccountNumberAlias());
    }

    @Test
    public void theSearchIgnoresCaseAndSignsSaysWhenNothingMatchesAndStillWorksAfterARefresh() throws Exception {
        FindYourBrokerageActivity screen = open();
        // Case and punctuation differences are ignored: uppercase text without the period still
        // finds the single match.
        search(screen, "ST CLAIR", 1);
        assertEquals(List.of("St. Clair & Co."), names(screen));

        // After the refresh menu item, the list reloads all four, and the search must still filter
        // the reloaded data.
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        AppUnderTest.await(() -> names(screen).size() == 4);
        search(screen, "harbor", 1);
        assertEquals(List.of("Harbor Securities"), names(screen));

        // With no match, the reason text quotes the query and its container is shown; clearing the
        // field restores all four and hides it again.
        search(screen, "xyz", 0);
        TextView reason = screen.findViewById(R.id.view_findyourbrokerage_cantfind_reason_textView);
        assertEquals("Sorry, no result for \"xyz\"", reason.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_findyourbrokerage_cantfind_reason_container).getVisibility());
        search(screen, "", 4);
        assertEquals(View.GONE, screen.findViewById(R.id.view_findyourbrokerage_cantfind_reason_container).getVisibility());
    }

    @Test
    public void openedOfflineTheListIsShownAndItsFooterCanBeTapped() throws Exception {
        // The try-with-resources ends the offline state even when an assertion inside fails, so
        // later tests are not left offline.
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            FindYourBrokerageActivity screen = Robolectric.buildActivity(FindYourBrokerageActivity.class).setup().get();
            assertEquals("No internet connection. Network access is required for the app to work properly.",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.overview_loading).getVisibility());
            assertEquals(View.VISIBLE, list(screen).getVisibility());

            // Tapping the first position with no data loaded must start no activity.
            HomeData.tap(list(screen), 0);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    static FindYourBrokerageActivity open() throws Exception {
        FindYourBrokerageActivity screen = Robolectric.buildActivity(FindYourBrokerageActivity.class).setup().get();
        // Waits until the wrapped adapter exists and holds at least one brokerage, so callers can
        // read or click rows right away.
        AppUnderTest.await(() -> adapter(screen) != null && adapter(screen).getCount() > 0);
        return screen;
    }

    static ListView list(FindYourBrokerageActivity screen) {
        return screen.findViewById(R.id.findbrokerage_brokerages_listview);
    }

    static BrokeragesItemAdapter adapter(FindYourBrokerageActivity screen) {
        // The cast assumes the list wraps its adapter in a HeaderViewListAdapter; any wrapped
        // adapter other than the brokerage one returns null, which open() treats as not ready.
        Object adapter = ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        return adapter instanceof BrokeragesItemAdapter ? (BrokeragesItemAdapter) adapter : null;
    }

    static List<String> names(FindYourBrokerageActivity screen) {
        List<String> names = new ArrayList<>();
        // Reads the filtered elements rather than all data, so the names reflect the current
        // search.
        for (Brokerage brokerage : adapter(screen).getFilteredElements()) {
            names.add(brokerage.getName());
        }
        return names;
    }

    /** Types into the search field and waits for the list to show that many brokerages. */
    static void search(FindYourBrokerageActivity screen, String text, int count) throws Exception {
        ((EditText) screen.findViewById(R.id.findbrokerage_search_editText)).setText(text);
        // Waits instead of checking at once, so a filter result that arrives after setText returns
        // is still seen; a count that never appears leaves this wait unsatisfied.
        AppUnderTest.await(() -> names(screen).size() == count);
    }
}
