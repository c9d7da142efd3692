/*
 * Checks the overview call that the app parses into an Account, for HomeData's user. Before each
 * test a fresh backend is started, that user is built through the app's own calls (a linked
 * account, a portfolio entered by hand and a watchlist with MSFT) and signed in again as the
 * sign-in screen does. Tests call the worker directly rather than through a screen.
 */
package com.rallerel.rallerel.library.restfulworkers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The overview call (worker 18) as Home and the tearsheet send it, parsed by the app. */
@RunWith(RobolectricTestRunner.class)
public class OverviewDataWorkerTest {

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

    private Account overview(boolean light) throws Exception {
        // The light flag is handed to the parameter builder unchanged.
        Bundle result = OverviewDataWorker.start(ServiceParameterWrapper.getParametersForOverviewData(light));
        // A failed call stops the test here, before the cast of the result data.
        assertEquals(0, result.getInt("com.rallerel.rallerel.library.extra_result_code"));
        return (Account) result.getParcelable("com.rallerel.rallerel.library.extra_result_data");
    }

    @Test
    public void aStockBothHeldAndWatchedMovesOnceAsTheHolding() throws Exception {
        // the portfolio entered by hand, edited to hold MSFT too
        AddManualPortfolioWorker.start(ServiceParameterWrapper.getParametersForEditManualPortfolioData("Savings", "500",
                new ArrayList<>(List.of(HomeData.holding("KO", 50, 3500), HomeData.holding("MSFT", 100, 3000))),
                backend.state.user("jane_doe").portfolios.get(1).id));
        Account account = overview(true);
        // MSFT is both watched and now held, yet it is counted as one position.
        assertEquals(Integer.valueOf(1), account.getPositions().get("NASDAQ:MSFT"));
        assertEquals(2, account.getTopLosers().size());
        // as a holding it also has a day gain: 100 x -0.28
        assertEquals("MSFT", account.getTopLosersQuote().get(1).getTicker());
        assertEquals(-28, account.getTopLosersQuote().get(1).getDayGain(), 0.001);
    }
}
