/*
 * Drives TearsheetActivity end to end against the replacement backend, using the shared steps in
 * Tearsheets. start signs jane_doe in, loadAccount caches the account as Home would, searched or
 * an account lookup supplies the stock, open builds the activity, and settle runs every pending
 * request before the next assertion. Each test changes the backend's state through user, either
 * before loading or between steps so that a later request meets changed data. It then checks the
 * screen, a toast or the backend state. The rows helper calls the quotes worker directly instead
 * of going through the screen.
 */
package com.rallerel.rallerel.ui.tearsheet;

import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.open;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.searched;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.settle;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.text;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.watchAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.AddManualPortfolioWorker;
import com.rallerel.rallerel.library.restfulworkers.QuotesWorker;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the stock jobs rest on: which summary a stock shows, watching, cost edits, loading. */
@RunWith(RobolectricTestRunner.class)
public class TearsheetRulesTest {

    /**
     * Each setUp replaces this with a fresh backend, and tearDown stops it, so no state carries
     * over between tests.
     */
    private ReplacementBackend backend;
    /**
     * The backend's live record of the signed-in user. Tests edit it to change what the backend
     * serves, and read it to check what the app sent.
     */
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = Tearsheets.start();
        // This must follow start, because start is what adds jane_doe to the backend.
        user = backend.state.user("jane_doe");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aSearchedStockShowsTheAccountsPositionInItEvenAfterAReload() throws Exception {
        // The holding has to reach the backend before loadAccount, or the cached account would not
        // contain it.
        user.portfolios.get(0).holdings.add(new BackendState.Holding("NYSE:KO", 20, 1000));
        Tearsheets.loadAccount();

        TearsheetActivity held = open(searched("AAPL")).get();
        // The refresh reloads the data, and after settle the summary must still be shown; this is
        // the "after a reload" part of the test.
        shadowOf(held).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(View.VISIBLE, held.findViewById(R.id.tearsheet_header_summary).getVisibility());
        assertEquals("10", text(held, R.id.tearsheet_header_shares_value));
        assertEquals("$5,000", text(held, R.id.tearsheet_header_cost_value));

        TearsheetActivity twice = open(searched("KO")).get();
        // Together with the 20 shares added above, the expected total of 70 means the account
        // already held 50 KO shares. A stock held more than once is summed into one header.
        assertEquals("You have NYSE:KO in 2 portfolios", text(twice, R.id.tearsheet_header_position_label));
        assertEquals("$5,356", text(twice, R.id.tearsheet_header_total_value)); // 70 shares at $76.52
        // A cost that spans several holdings offers no edit, so the cost button is not clickable.
        assertFalse(twice.findViewById(R.id.tearsheet_headet_total_cost_button).isClickable());

        TearsheetActivity watched = open(searched("MSFT")).get();
        assertEquals("You are watching MSFT", text(watched, R.id.tearsheet_header_position_label));
        // A watched stock that is not held shows the watching label but no position summary.
        assertEquals(View.GONE, watched.findViewById(R.id.tearsheet_header_summary).getVisibility());

        TearsheetActivity unknown = open(searched("IBM")).get();
        assertEquals("You do not have a position in IBM", text(unknown, R.id.tearsheet_header_position_label));
        assertEquals(View.GONE, unknown.findViewById(R.id.tearsheet_header_summary).getVisibility());
        assertTrue(text(unknown, R.id.tearsheet_header_view_price).contains("195.08"));
    }

    @Test
    public void aStockInTwoPortfoliosShowsTheSummedSharesEachTimeItIsOpened() throws Exception {
        // The portfolio is added on the backend through the worker itself, before loadAccount, so
        // the cached account sees KO in two portfolios.
        AddManualPortfolioWorker.start(ServiceParameterWrapper.getParametersForAddManualPortfolioData("Retirement", "0",
                new ArrayList<>(List.of(HomeData.holding("KO", 20, 1000)))));
        Tearsheets.loadAccount();

        TearsheetActivity first = open(searched("KO")).get();
        assertEquals("You have NYSE:KO in 2 portfolios", text(first, R.id.tearsheet_header_position_label));
        assertEquals("70", text(first, R.id.tearsheet_header_shares_value));
        assertEquals("$5,356", text(first, R.id.tearsheet_header_total_value)); // 70 shares at $76.52
        // Opening the stock a second time must give 70 again rather than summing the holdings once
        // more, for example to 140.
        TearsheetActivity again = open(searched("KO")).get();
        assertEquals("70", text(again, R.id.tearsheet_header_shares_value));
        assertEquals("$5,356", text(again, R.id.tearsheet_header_total_value));
    }

    @Test
    public void watchOffersAPickerForSeveralWatchlistsAndCreatesOneWhenThereIsNone() throws Exception {
        // The account already has one watchlist, so adding "Tech" makes two, and the picker below
        // lists both.
        user.watchlists.add(new BackendState.Watchlist(backend.state.newId(), "Tech"));
        Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(searched("IBM")).get();
        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView watchlists = picker.findViewById(R.id.dialog_select_watchlist_list);
        assertEquals(2, watchlists.getAdapter().getCount());
        // Position 1 is the second list, and the assertion below finds the entry in
        // watchlists.get(1), "Tech".
        shadowOf(watchlists).performItemClick(1);
        settle();
        assertEquals("NYSE:IBM", user.watchlists.get(1).entries.get(0).prefixedTicker);
        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        assertTrue(user.watchlists.get(1).entries.isEmpty());

        // With no watchlist left, watching must create one; the assertions below expect it to be
        // named "Watchlist".
        user.watchlists.clear();
        Tearsheets.loadAccount();
        tearsheet = open(searched("IBM")).get();
        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        assertEquals("Watchlist", user.watchlists.get(0).name);
        assertEquals("NYSE:IBM", user.watchlists.get(0).entries.get(0).prefixedTicker);
        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        assertTrue(user.watchlists.get(0).entries.isEmpty());
        // After the last unwatch, the menu title has turned back to the watch action.
        assertEquals("Watch", watchAction(tearsheet));
    }

    @Test
    public void aFailedUnwatchPutsTheButtonBackAndSaysWhy() throws Exception {
        Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(searched("MSFT")).get();
        // The list is removed only after the tearsheet has loaded. The screen still shows MSFT as
        // watched, but the unwatch request then meets a missing list on the backend.
        user.watchlists.clear();

        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        assertEquals("No such watchlist.", ShadowToast.getTextOfLatestToast());
        // On failure the action stays "Unwatch" and the label is unchanged, rather than showing
        // the change the request tried to make.
        assertEquals("Unwatch", watchAction(tearsheet));
        assertEquals("You are watching MSFT", text(tearsheet, R.id.tearsheet_header_position_label));
    }

    @Test
    public void watchAndUnwatchThatCannotBeSentOfflineLeaveTheButtonAsItWas() throws Exception {
        Tearsheets.loadAccount();
        TearsheetActivity unwatched = open(searched("IBM")).get();
        TearsheetActivity watched = open(searched("MSFT")).get();
        // try-with-resources ends the offline state at the close of the block, even when an
        // assertion inside it fails.
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            shadowOf(unwatched).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
            settle();
            assertEquals("Watch", watchAction(unwatched));
            shadowOf(watched).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
            settle();
            assertEquals("Unwatch", watchAction(watched));
        }
    }

    @Test
    public void aCostThatIsNoNumberOrForAHoldingSoldMeanwhileIsRefused() throws Exception {
        Account account = Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NASDAQ:AAPL")).get();

        // Text that does not parse as a number is refused in the app with a toast.
        editCost(tearsheet, "a lot");
        assertEquals("Invalid number entered.", ShadowToast.getTextOfLatestToast());

        // The backend loses the first holding after the tearsheet has loaded, so the cost edit
        // targets a holding that no longer exists.
        user.portfolios.get(0).holdings.remove(0);
        editCost(tearsheet, "7000");
        assertEquals("Please give the number of shares of AAPL.", ShadowToast.getTextOfLatestToast());
        // The holding that is now first keeps its cost of 9000, which shows the refused edit was
        // not applied to some other holding.
        assertEquals(9000, user.portfolios.get(0).holdings.get(0).costBasis, 0.001);
    }

    @Test
    public void aCostEditAnsweredAfterTheTearsheetWasLeftIsSavedWithoutACrash() throws Exception {
        Account account = Tearsheets.loadAccount();
        ActivityController<TearsheetActivity> controller = open(account.findStockByPrefixedTicker("NASDAQ:AAPL"));
        // The cost dialog is driven by hand here, instead of through editCost, so the activity can
        // be destroyed between the positive click and settle.
        controller.get().findViewById(R.id.tearsheet_headet_total_cost_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_with_edit_field_input)).setText("7000");
        dialog.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        // The activity is torn down while the cost request is still pending. The following settle
        // must deliver the reply without a crash and still store the new cost.
        controller.pause().stop().destroy();
        settle();
        assertEquals(7000, user.portfolios.get(0).holdings.get(0).costBasis, 0.001);
    }

    @Test
    public void aTearsheetOpenedWithoutCachedDataLoadsTheHoldingsAndItsNewsOpensArticles() throws Exception {
        Account account = Tearsheets.loadAccount();
        // Clearing the cache makes the tearsheet fetch the holdings itself, which the next
        // assertion checks.
        NonPersistentApplicationStore.dataManager.setAccount(null);
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NYSE:KO")).get();

        assertTrue(NonPersistentApplicationStore.isUserDataAvailable());
        ListView news = tearsheet.findViewById(R.id.tearsheet_overview_listview);
        // The test expects the row at position 2 to open the article whose URL ends in n2. The URL
        // travels in the "RalleRelWebBrowserUrl" extra.
        shadowOf(news).performItemClick(2);
        Intent article = shadowOf(tearsheet).getNextStartedActivity();
        assertEquals("http://news.example/articles/n2", article.getStringExtra("RalleRelWebBrowserUrl"));
    }

    @Test
    public void theChartOfAStockWithoutPricesWidensToTenYearsAndTheNewsSaysThereIsNone() throws Exception {
        Tearsheets.loadAccount();
        // The stock is built by hand and does not come from a search or the account, so the
        // backend has neither prices nor news for it.
        StockMarket newListing = new StockMarket();
        newListing.setPrefixedTicker("NASDAQ:NEWCO");
        newListing.setTicker("NEWCO");
        newListing.setName("New Company");
        TearsheetActivity tearsheet = open(newListing).get();

        PerfAndAccountChartView chart = tearsheet.findViewById(R.id.tearsheet_header_stock_chart);
        // With no prices to show, the chart's zoom is expected at "10y".
        assertEquals("10y", chart.getCurrentZoomLevel());
        assertEquals("We have no news on NEWCO at this time.", text(tearsheet, R.id.loading_text_indicator));
    }

    @Test
    public void theDataTabTellsNegativeEarningsAndHasNoCompanyFiguresForAFund() throws Exception {
        String bp = rows("NYSE:BP");
        // The double backslash is a Java escape, so the row name is Price\Earnings with a single
        // backslash.
        assertTrue(bp, bp.contains("Price\\Earnings=Negative;section=Valuation;Price/Sales="));
        String fund = rows("NYSEARCA:BND");
        // A fund's rows begin directly with the Detailed Quote section, and the next line checks
        // that the company-only rows are absent.
        assertTrue(fund, fund.startsWith("section=Detailed Quote;Daily Range=84.29 - 84.37;52 Week Range="));
        assertFalse(fund, fund.contains("Valuation") || fund.contains("Market Cap"));
    }

    private static void editCost(TearsheetActivity tearsheet, String cost) throws Exception {
        // Opens the cost dialog, enters the text and confirms it. settle then lets the request and
        // any toast complete before the caller asserts.
        tearsheet.findViewById(R.id.tearsheet_headet_total_cost_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_with_edit_field_input)).setText(cost);
        dialog.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        settle();
    }

    /** The DATA tab's rows (worker 43) for the ticker, "name=value;" each. */
    private static String rows(String prefixedTicker) throws Exception {
        // The quotes worker runs without any tearsheet, and its result list is read from the
        // shared extra_result_data key.
        ArrayList<ParcelableNameValuePair> rows = QuotesWorker.start(ServiceParameterWrapper.getParametersForQuotesData(prefixedTicker))
                .getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");
        StringBuilder text = new StringBuilder();
        for (ParcelableNameValuePair row : rows) {
            text.append(row.getName()).append('=').append(row.getValue()).append(';');
        }
        // The joined string also serves as the assertion message, so a failing check prints every
        // row.
        return text.toString();
    }
}
