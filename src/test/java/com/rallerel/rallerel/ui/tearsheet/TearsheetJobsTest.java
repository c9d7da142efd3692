/*
 * Exercises the stock screens under Robolectric against a ReplacementBackend started by
 * Tearsheets.start, and reads the user's data back from the backend state to check what each
 * action stored. Most tests load the account through Tearsheets, open TearsheetActivity for one of
 * its stocks, act through views or menu items, and call settle so pending work finishes before
 * they assert. Search runs both in SearchActivity and in the tearsheet's SearchView, and each path
 * leads to a tearsheet intent carrying a StockMarket. Static flags in
 * NonPersistentApplicationStore are checked and, in some tests, set by hand between steps.
 */
package com.rallerel.rallerel.ui.tearsheet;

import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.open;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.settle;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.text;
import static com.rallerel.rallerel.ui.tearsheet.Tearsheets.watchAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.FullscreenChartActivity;
import com.rallerel.rallerel.ui.activities.SearchActivity;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stock jobs: search, the tearsheet, watch and unwatch, cost basis edit, refresh. */
@RunWith(RobolectricTestRunner.class)
public class TearsheetJobsTest {

    private ReplacementBackend backend;
    /**
     * A live record in backend.state. Tests change it to alter what the next request returns, and
     * read it to check what was saved.
     */
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = Tearsheets.start();
        user = backend.state.user("jane_doe");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void searchAsksOnEachKeystrokeAndARowOpensItsTearsheet() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.search_ticker_field);
        ListView results = search.findViewById(R.id.search_result_list);

        // Each change to the field sends a search, and settle lets the results arrive before the
        // adapter is counted.
        field.setText("M");
        settle();
        assertTrue(results.getAdapter().getCount() > 1);
        // Appending narrows the query to two letters, which is expected to match a single stock.
        field.append("S");
        settle();
        assertEquals(1, results.getAdapter().getCount());

        // Clicking row 0 starts a tearsheet whose StockMarket extra carries the exchange-prefixed
        // ticker.
        shadowOf(results).performItemClick(0);
        Intent tearsheet = shadowOf(search).getNextStartedActivity();
        assertEquals(TearsheetActivity.class.getName(), tearsheet.getComponent().getClassName());
        assertEquals("NASDAQ:MSFT", ((StockMarket) tearsheet.getParcelableExtra("stockObj")).getPrefixedTicker());
    }

    @Test
    public void aHeldStocksTearsheetShowsItsQuotePositionAndData() throws Exception {
        Account account = Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NASDAQ:AAPL")).get();

        assertEquals("Apple Inc.", text(tearsheet, R.id.tearsheet_header_title));
        // The price is checked as a substring, so any formatting around it does not matter.
        assertTrue(text(tearsheet, R.id.tearsheet_header_view_price).contains("585.28"));
        // The date-time is matched by shape only: digits, a slash, two digits, a comma, hours and
        // minutes followed by AM or PM, then a space and more text.
        assertTrue(text(tearsheet, R.id.tearsheet_header_view_datetime).matches("\\d+/\\d\\d, \\d+:\\d\\d[AP]M .+"));
        assertEquals("10", text(tearsheet, R.id.tearsheet_header_shares_value));
        assertEquals("$5,000", text(tearsheet, R.id.tearsheet_header_cost_value));
        assertEquals(View.VISIBLE, tearsheet.findViewById(R.id.tearsheet_header_summary).getVisibility());

        ((TabHost) tearsheet.findViewById(android.R.id.tabhost)).setCurrentTabByTag("data");
        settle();
        assertEquals(View.GONE, tearsheet.findViewById(R.id.tearsheet_data_loading).getVisibility());
        ListView data = tearsheet.findViewById(R.id.tearsheet_data_list);
        // Rows are flattened to name=value; pairs, where a name of section marks a heading, so
        // order and grouping are checked in one string.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < data.getAdapter().getCount(); i++) {
            ParcelableNameValuePair row = (ParcelableNameValuePair) data.getAdapter().getItem(i);
            rows.append(row.getName()).append('=').append(row.getValue()).append(';');
        }
        assertTrue(rows.toString(), rows.toString().startsWith("section=Detailed Quote;Daily Range=576.16 - 585.28;"));
        // In Java source the doubled backslash is a single backslash, so the row name is
        // Price\Earnings.
        assertTrue(rows.toString(), rows.toString().contains("Price\\Earnings=14.28;section=Valuation;P/E Ratio=14.28;"));
    }

    @Test
    public void theOverviewListsTheTickersNewsAndPagesOnScroll() throws Exception {
        Account account = Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NASDAQ:AAPL")).get();
        ListView list = tearsheet.findViewById(R.id.tearsheet_overview_listview);

        // the header, the "News" section row, six AAPL articles, the loading footer
        assertEquals(9, list.getCount());
        assertEquals("Apple unveils a thinner laptop line", ((News) list.getItemAtPosition(2)).getHeadline());
        // Scrolling to the last position, which is the loading footer, and populating the items
        // triggers the request for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        settle();
        // the next page had nothing older: paging stops and the footer goes
        assertEquals(0, list.getFooterViewsCount());
        // Nine rows minus the footer leaves eight.
        assertEquals(8, list.getCount());

        // Position 3 is the second article, after the header and the section row, and its URL goes
        // into the browser intent.
        shadowOf(list).performItemClick(3);
        Intent article = shadowOf(tearsheet).getNextStartedActivity();
        assertEquals("http://news.example/articles/n7", article.getStringExtra("RalleRelWebBrowserUrl"));
    }

    @Test
    public void theInlineChartDrawsThePricesAndATapOpensItFullScreen() throws Exception {
        Account account = Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NASDAQ:AAPL")).get();
        PerfAndAccountChartView chart = tearsheet.findViewById(R.id.tearsheet_header_stock_chart);
        // The chart is a WebView, so the data it draws is read from the last URL it loaded.
        String drawn = shadowOf((android.webkit.WebView) chart.findViewById(R.id.view_pref_and_account_chart_webview)).getLastLoadedUrl();
        // The call carries the AAPL series, whose last point is the same 585.28 shown in the
        // header, followed by a 3d argument.
        assertTrue(drawn, drawn.contains("nv.port.mobile.stockchart({\"data\":{\"NASDAQ:AAPL\":[[") && drawn.contains("585.28]]}}, \"3d\""));

        chart.findViewById(R.id.view_pref_and_account_chart_click_hack).performClick();
        // The intent is read from the application, where this start is recorded, rather than from
        // the tearsheet.
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenChartActivity.class.getName(), full.getComponent().getClassName());
        FullscreenChartActivity fullScreen = Robolectric.buildActivity(FullscreenChartActivity.class, full).setup().get();
        PerfAndAccountChartView big = fullScreen.findViewById(R.id.fullscreen_chart_chartView);
        assertEquals(134, big.getChartType());
        // The full screen chart must show the same data as the inline chart, passed through the
        // intent.
        assertEquals(chart.getChartJSONData(), big.getChartJSONData());
        assertEquals("AAPL", text(fullScreen, R.id.view_pref_and_account_chart_stock_header_ticker_textview));
    }

    @Test
    public void watchAddsTheStockToTheWatchlistAndUnwatchTakesItOff() throws Exception {
        Tearsheets.loadAccount();
        // The stock comes from search and is not held, so the header shows no position.
        TearsheetActivity tearsheet = open(Tearsheets.searched("IBM")).get();
        assertEquals("You do not have a position in IBM", text(tearsheet, R.id.tearsheet_header_position_label));
        assertEquals("Watch", watchAction(tearsheet));

        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        // IBM becomes the second entry of the first watchlist; index 0 holds what the account
        // already watched.
        assertEquals("NYSE:IBM", user.watchlists.get(0).entries.get(1).prefixedTicker);
        assertEquals("Unwatch", watchAction(tearsheet));
        assertEquals("You are watching IBM", text(tearsheet, R.id.tearsheet_header_position_label));
        // Watching sets both static flags, so Home is marked for a data reload.
        assertTrue(NonPersistentApplicationStore.requestDataDownload && NonPersistentApplicationStore.refreshNeededOnHomeActivity);

        // Cleared here so the assertion below proves that unwatch sets the flag again.
        NonPersistentApplicationStore.refreshNeededOnHomeActivity = false;
        shadowOf(tearsheet).clickMenuItem(R.id.menu_watchunwatch_tearsheet);
        settle();
        assertEquals(1, user.watchlists.get(0).entries.size());
        assertEquals("Watch", watchAction(tearsheet));
        assertEquals("You do not have a position in IBM", text(tearsheet, R.id.tearsheet_header_position_label));
        assertTrue(NonPersistentApplicationStore.refreshNeededOnHomeActivity);
    }

    @Test
    public void theTotalCostOfAPositionIsEdited() throws Exception {
        Account account = Tearsheets.loadAccount();
        TearsheetActivity tearsheet = open(account.findStockByPrefixedTicker("NASDAQ:AAPL")).get();

        tearsheet.findViewById(R.id.tearsheet_headet_total_cost_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_with_edit_field_input);
        // The dialog starts with the current cost, grouped with a comma and without the currency
        // sign.
        assertEquals("5,000", input.getText().toString());
        input.setText("6,250.50");
        // The grouping comma is accepted, so 6,250.50 is saved as 6250.5.
        dialog.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        settle();

        assertEquals(6250.5, user.portfolios.get(0).holdings.get(0).costBasis, 0.001);
        assertEquals("Total cost basis successfully edited. Refreshing data ...", ShadowToast.getTextOfLatestToast());
        // The header shows whole dollars, so 6250.5 rounds up to $6,251.
        assertEquals("$6,251", text(tearsheet, R.id.tearsheet_header_cost_value));
    }

    @Test
    public void searchFromTheTearsheetRefreshAndTheRefreshAfterTenSecondsAway() throws Exception {
        Account account = Tearsheets.loadAccount();
        ActivityController<TearsheetActivity> controller = open(account.findStockByPrefixedTicker("NASDAQ:AAPL"));
        TearsheetActivity tearsheet = controller.get();

        SearchView searchView = (SearchView) shadowOf(tearsheet).getOptionsMenu().findItem(R.id.menu_search_tearsheet).getActionView();
        // Passing false sets the query without submitting it, so suggestions load instead of a
        // search running.
        searchView.setQuery("IB", false);
        settle();
        // The SearchView's text field has a framework id, which is looked up by name.
        AutoCompleteTextView field = searchView.findViewById(
                searchView.getResources().getIdentifier("search_src_text", "id", "android"));
        // Calls the suggestion listener directly for position 0, the IBM suggestion, and expects a
        // new tearsheet to start.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent next = shadowOf(tearsheet).getNextStartedActivity();
        assertEquals(TearsheetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NYSE:IBM", ((StockMarket) next.getParcelableExtra("stockObj")).getPrefixedTicker());

        // The backend changes behind the screen, and only the refresh menu brings the 12 shares
        // in.
        user.portfolios.get(0).holdings.get(0).units = 12;
        shadowOf(tearsheet).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("12", text(tearsheet, R.id.tearsheet_header_shares_value));

        user.portfolios.get(0).holdings.get(0).units = 15;
        controller.pause();
        // The last pause is moved 10 seconds into the past, so on resume the screen counts as away
        // long enough to reload, and it picks up the 15 shares.
        NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime = System.currentTimeMillis() - 10000;
        controller.resume();
        settle();
        assertEquals("15", text(tearsheet, R.id.tearsheet_header_shares_value));
        // The resume reload also marks Home for a refresh.
        assertTrue(NonPersistentApplicationStore.refreshNeededOnHomeActivity);
    }
}
