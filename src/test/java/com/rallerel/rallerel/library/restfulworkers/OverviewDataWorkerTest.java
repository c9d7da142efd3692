package com.rallerel.rallerel.library.restfulworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Bundle result = OverviewDataWorker.start(ServiceParameterWrapper.getParametersForOverviewData(light));
        assertEquals(0, result.getInt("com.rallerel.rallerel.library.extra_result_code"));
        return (Account) result.getParcelable("com.rallerel.rallerel.library.extra_result_data");
    }

    @Test
    public void theFullOverviewHasTheTotalsMoversNewsQuotesAndAnalyticsOfTheStoredPortfolios() throws Exception {
        Account account = overview(false);
        assertEquals(19639.80, account.getTotalBalance(), 0.001);
        assertEquals(-8.80, account.getTodaysChange(), 0.001);
        assertEquals(1500, account.getCashBalance(), 0.001);
        assertEquals(2, account.getPortfolios().size());
        assertEquals(15313.80, account.getPortfolios().get(0).getTotalBalance(), 0.001);
        assertEquals("MSFT", account.getWatchlists().get(0).getHoldings().get(0).getTicker());
        assertEquals(Integer.valueOf(-1), account.getPositions().get("NASDAQ:MSFT"));

        assertEquals("AAPL", account.getTopGainers().get(0).getTicker());
        assertEquals("KO", account.getTopGainers().get(1).getTicker());
        assertEquals("XOM", account.getTopLosers().get(0).getTicker());
        assertEquals("MSFT", account.getTopLosers().get(1).getTicker());
        assertEquals(-134, account.getTopLosersQuote().get(0).getDayGain(), 0.001);

        assertTrue(account.getNews().size() == 20);
        for (News news : account.getNews()) {
            assertTrue(news.getTicker(), "AAPL KO XOM MSFT".contains(news.getTicker()));
        }
        StockPortfolio dow = account.getTopMarketQuoteForTicker("INDEX:DJI");
        assertEquals(-0.98, dow.getChangePercent(), 0.001);
        // value-weighted beta of AAPL 1.25, XOM 0.85, KO 0.55
        assertEquals((5852.8 * 1.25 + 8461 * 0.85 + 3826 * 0.55) / 18139.8, account.getAnalyticsRisk().getBeta(), 0.01);
        assertEquals(2, account.getAdvices().size()); // no bonds, energy 47% of the invested value
        assertTrue(account.getChartsJavascriptUrl().endsWith("/charts/Charting.js"));
    }

    @Test
    public void aStockBothHeldAndWatchedMovesOnceAsTheHolding() throws Exception {
        backend.state.user("jane_doe").portfolios.get(1).holdings.add(
                new com.rallerel.backend.BackendState.Holding("NASDAQ:MSFT", 100, 3000));
        Account account = overview(true);
        assertEquals(Integer.valueOf(1), account.getPositions().get("NASDAQ:MSFT"));
        assertEquals(2, account.getTopLosers().size());
        // as a holding it also has a day gain: 100 x -0.28
        assertEquals("MSFT", account.getTopLosersQuote().get(1).getTicker());
        assertEquals(-28, account.getTopLosersQuote().get(1).getDayGain(), 0.001);
    }

    @Test
    public void theLightOverviewHasTheHoldingsOnly() throws Exception {
        Account account = overview(true);
        assertEquals(19639.80, account.getTotalBalance(), 0.001);
        assertEquals(0, account.getNews().size());
        assertEquals(0, account.getAdvices().size());
        assertEquals(0, account.getTopMarketQuotes().size());
    }
}
