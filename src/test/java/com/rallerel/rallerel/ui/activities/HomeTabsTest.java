/*
 * Robolectric tests of Home's Advice, Movers, Holdings and Analytics tabs, each starting from a
 * fresh backend with one signed-in user. Each test opens Home, takes one pager page and acts
 * through its rows, menu items and buttons, then checks the started intent, the static account and
 * the backend's user record. Replies arrive in the background, so assertions that depend on them
 * follow AppUnderTest.await; HomeData.settle is called between two requests of the same kind so
 * their answers cannot mix. Screens opened from the tabs are built with Robolectric from the
 * captured intents so their own views can be checked.
 */
package com.rallerel.rallerel.ui.activities;

import static com.rallerel.rallerel.HomeData.longPressAndPick;
import static com.rallerel.rallerel.HomeData.page;
import static com.rallerel.rallerel.HomeData.row;
import static com.rallerel.rallerel.HomeData.started;
import static com.rallerel.rallerel.HomeData.tap;
import static com.rallerel.rallerel.HomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.fragments.AdviceFragment;
import com.rallerel.rallerel.ui.fragments.AnalyticsFragment;
import com.rallerel.rallerel.ui.fragments.HoldingsFragment;
import com.rallerel.rallerel.ui.fragments.MoversFragment;
import com.rallerel.rallerel.ui.fragments.OverviewFragment;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's Advice, Movers, Holdings and Analytics tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private ReplacementBackend backend;
    /**
     * The backend's record of the signed-in user, read to see what the app sent to the server.
     */
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        user = HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Account account() {
        return NonPersistentApplicationStore.dataManager.getAccount();
    }

    @Test
    public void theAdviceTabOpensDismissesAndRestoresAdviceAndShowsTheDisclosure() throws Exception {
        HomeActivity home = HomeData.startHome();
        View tab = page(home, HomeActivity.PAGER_INDEX_ADVICE, AdviceFragment.class);
        ListView list = tab.findViewById(R.id.advice_fragment_listview);
        // The account loads with two advice rows.
        assertEquals(2, list.getAdapter().getCount());
        // Taken before dismissing, because the dismissal moves this advice.
        String first = account().getAdvices().get(0).getProblemId();

        // The dismissal sets the problem's state to 2 on the server.
        longPressAndPick(list, 0, "Dismiss");
        AppUnderTest.await(() -> Integer.valueOf(2).equals(user.adviceStates.get(first)));
        // a second request of the same kind would get the first one's answer while it is pending
        HomeData.settle();
        // dismissed advice goes to the end of the list
        assertEquals(first, account().getAdvices().get(1).getProblemId());
        // The dismissed advice now sits at position 1, so Undismiss is picked there; the server
        // state returns to 1.
        longPressAndPick(list, 1, "Undismiss");
        AppUnderTest.await(() -> Integer.valueOf(1).equals(user.adviceStates.get(first)));
        // After undismissing, neither advice is hidden.
        assertFalse(account().getAdvices().get(0).isHidden() || account().getAdvices().get(1).isHidden());

        // The disclosure button opens the web browser screen with the title "Advice Disclosure".
        tab.findViewById(R.id.advice_disclosure_button).performClick();
        assertEquals("Advice Disclosure", started(WebBrowserActivity.class).getStringExtra("RalleRelWebBrowserTitle"));
    }

    @Test
    public void anAccountThatNeedsNoAdviceShowsTheNoAdviceImage() throws Exception {
        // The second portfolio is removed and the first is left with no cash and three holdings,
        // an account the backend answers with no advice.
        BackendState.Portfolio portfolio = user.portfolios.get(0);
        user.portfolios.remove(1);
        portfolio.cash = 0;
        portfolio.holdings.clear();
        portfolio.holdings.add(new BackendState.Holding("NASDAQ:AAPL", 5, 2500));
        portfolio.holdings.add(new BackendState.Holding("NYSE:KO", 40, 3000));
        portfolio.holdings.add(new BackendState.Holding("NYSEARCA:BND", 35, 2900));
        HomeActivity home = HomeData.startHome();
        View tab = page(home, HomeActivity.PAGER_INDEX_ADVICE, AdviceFragment.class);
        // The no-advice image replaces the advice list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.advice_fragment_no_advice).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.advice_fragment_listview_container).getVisibility());
    }

    @Test
    public void theMoversTabSwitchesFromPercentToDayGainWithTheActionBarItem() throws Exception {
        HomeActivity home = HomeData.startHome();
        ListView list = page(home, HomeActivity.PAGER_INDEX_MOVERS, MoversFragment.class).findViewById(R.id.movers_listview);
        // The switcher item appears once the movers have loaded, so rows are read only after it
        // shows.
        AppUnderTest.await(() -> shadowOf(home).getOptionsMenu().findItem(R.id.menu_quote_value_switcher).isVisible());
        // by percent: AAPL +1.58% and KO +0.90% against XOM -1.56% and the watched MSFT -0.93%
        assertEquals("AAPL", text(row(list, 0), R.id.list_item_movers_title_l));
        assertEquals("XOM", text(row(list, 0), R.id.list_item_movers_title_r));
        assertEquals("MSFT", text(row(list, 1), R.id.list_item_movers_title_r));

        // The switcher changes the movers from percent change to day gain.
        shadowOf(home).clickMenuItem(R.id.menu_quote_value_switcher);
        // The condition holds at once; the call is made for AppUnderTest.await itself so the list
        // redraws before it is read.
        AppUnderTest.await(() -> true);
        // by day gain: holdings only, so no second loser
        assertEquals(account().getTopLosersQuote().get(0).getFormattedDayGainNet(),
                text(row(list, 0), R.id.list_item_movers_change_r));
        // By day gain only holdings count, so row 1 has no loser and its right half is invisible.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.list_item_movers_container_r).getVisibility());
    }

    @Test
    public void theHoldingsTabOpensATearsheetSwitchesToValuesAndDeletesAWatchedStock() throws Exception {
        HomeActivity home = HomeData.startHome();
        View tab = page(home, HomeActivity.PAGER_INDEX_HOLDINGS, HoldingsFragment.class);
        ListView list = tab.findViewById(R.id.holdings_listview);
        // The holdings header reuses the overview's total view and shows the same rounded total.
        assertEquals("$19,640", text(tab, R.id.overview_feed_list_header_total_balance));
        // header, Harbor Securities, AAPL, XOM, Savings, KO, Watchlist, MSFT
        assertEquals(8, list.getAdapter().getCount());
        // Row 2 is AAPL, the first holding after the header and the first account's row.
        tap(list, 2);
        assertEquals("AAPL", ((StockPortfolio) started(TearsheetActivity.class).getParcelableExtra("stockObj")).getTicker());

        // The shown price is kept so the switch can be detected by its change.
        String price = text(row(list, 2), R.id.holdings_element_price);
        shadowOf(home).clickMenuItem(R.id.menu_quote_value_switcher);
        AppUnderTest.await(() -> !text(row(list, 2), R.id.holdings_element_price).equals(price));
        // After the switch, row 2 shows the first holding's value.
        assertEquals(account().getPortfolios().get(0).getHoldings().get(0).getFormattedValue(),
                text(row(list, 2), R.id.holdings_element_price));
        // The watched MSFT row has no held value and shows "NA".
        assertEquals("NA", text(row(list, 7), R.id.holdings_element_price));

        // a long press on the totals header offers nothing
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        // Deleting the watchlist's only stock also removes its header, so the list goes from 8
        // rows to 6.
        longPressAndPick(list, 7, "Delete");
        // the row and its emptied watchlist go at once; the overview reload that follows may be
        // answered before the delete, so only the server's list is awaited
        assertEquals(6, list.getAdapter().getCount());
        // The server's watchlist must end up empty.
        AppUnderTest.await(() -> user.watchlists.get(0).entries.isEmpty());
    }

    @Test
    public void theAnalyticsTabShowsBetaAndYieldAndOpensTheDetailsAndTheFullChart() throws Exception {
        HomeActivity home = HomeData.startHome();
        View tab = page(home, HomeActivity.PAGER_INDEX_ANALYTICS, AnalyticsFragment.class);
        // Risk figures are read only once their text is visible.
        AppUnderTest.await(() -> tab.findViewById(R.id.analytics_risk_text_layout).getVisibility() == View.VISIBLE);
        // The shown beta is 0.9.
        assertEquals("0.9", text(tab, R.id.analytics_risk_percent_textview));
        // $436 a year on $18,139.80 invested
        assertEquals("2.4%", text(tab, R.id.analytics_dividends_percent_textview));

        View chart = tab.findViewById(R.id.analytics_perf_chart_view);
        // Tapping the chart image opens the full-screen chart in the performance chart type.
        chart.findViewById(R.id.performance_chart_image_view).performClick();
        assertEquals(PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_PERFORMANCE,
                started(FullscreenChartActivity.class).getIntExtra("chart_type", 0));
        ((Spinner) chart.findViewById(R.id.performance_chart_spinner)).setSelection(1);
        AppUnderTest.await(() -> true);
        chart.findViewById(R.id.performance_chart_image_view).performClick();
        assertEquals(PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE,
                started(FullscreenChartActivity.class).getIntExtra("chart_type", 0));
        ((Spinner) chart.findViewById(R.id.performance_chart_spinner)).setSelection(0);

        // The risk layout opens the detail screen, built here from its intent.
        tab.findViewById(R.id.analytics_risk_layout).performClick();
        AnalyticsDetailActivity risk = Robolectric.buildActivity(AnalyticsDetailActivity.class,
                started(AnalyticsDetailActivity.class)).setup().get();
        ListView rows = risk.findViewById(R.id.analytics_detail_listview);
        // the chart header and the six beta ranges, the user's one marked
        assertEquals(7, rows.getAdapter().getCount());
        // One is added because row 0 is the chart header.
        int you = account().getAnalyticsRisk().getYouIndex() + 1;
        assertEquals(View.VISIBLE, row(rows, you).findViewById(R.id.analytics_detail_you_text).getVisibility());

        tab.findViewById(R.id.analytics_asset_allocation_imageview).performClick();
        AnalyticsDetailActivity allocation = Robolectric.buildActivity(AnalyticsDetailActivity.class,
                started(AnalyticsDetailActivity.class)).setup().get();
        ListView classes = allocation.findViewById(R.id.analytics_detail_listview);
        // After the header, the allocation rows are Stocks and then Cash.
        assertEquals("Stocks", text(row(classes, 1), R.id.analytics_detail_content1));
        assertEquals("Cash", text(row(classes, 2), R.id.analytics_detail_content1));
    }

    @Test
    public void theFullScreenChartChangesModeZoomAndComparedIndex() throws Exception {
        HomeActivity home = HomeData.startHome();
        View chart = page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class)
                .findViewById(R.id.overview_perf_chart_view);
        chart.findViewById(R.id.performance_chart_image_view).performClick();
        Intent intent = started(FullscreenChartActivity.class);
        // The full-screen chart receives the same JSON the account holds.
        assertEquals(account().getPerformanceChartJsonResponseString(), intent.getStringExtra("chart_data"));
        FullscreenChartActivity screen = Robolectric.buildActivity(FullscreenChartActivity.class, intent).setup().get();
        PerfAndAccountChartView view = screen.findViewById(R.id.fullscreen_chart_chartView);

        // The zoom changer reacts to a touch-down, so a raw ACTION_DOWN at (0, 0) with times and
        // meta state 0 is dispatched; changer 4 selects "1y".
        view.findViewById(R.id.view_pref_and_account_chart_zoom_level_changer_4).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("1y", view.getCurrentZoomLevel());

        ((Spinner) view.findViewById(R.id.view_pref_and_account_chart_compare_spinner)).setSelection(1);
        // Comparing with the index at spinner position 1 fetches index data; the wait ends once it
        // names INDEX:IXIC.
        AppUnderTest.await(() -> view.getChartJSONData().contains("INDEX:IXIC"));
        // The index's one-year series holds more than 200 points.
        assertTrue(new org.json.JSONObject(view.getChartJSONData()).getJSONObject("index").getJSONArray("1y").length() > 200);

        ((Spinner) view.findViewById(R.id.view_pref_and_account_chart_spinner)).setSelection(1);
        AppUnderTest.await(() -> true);
        // Account value has no index comparison, so the compare controls are hidden.
        assertEquals(PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE, view.getChartType());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.view_pref_and_account_chart_compare_container).getVisibility());
    }
}
