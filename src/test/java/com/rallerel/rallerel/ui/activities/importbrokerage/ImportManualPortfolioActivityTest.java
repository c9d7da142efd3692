/*
 * Exercises the manual-portfolio entry screen against a replacement backend, with a user added and
 * signed in before each test. Helpers reach the screen through the brokerage list's set-up-by-hand
 * button, fill the name and cash header, type a holding into a row, and read the adapter behind
 * the list's header wrapper. save() chains these so other test classes can create a one-holding
 * portfolio. Tests cover the path from Home's empty prompt to the holdings page, ticker
 * suggestions after failed searches, the validation messages for incomplete rows and the switch
 * back to syncing a brokerage.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.fragments.HoldingsFragment;
import com.rallerel.rallerel.ui.fragments.OverviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Entering a portfolio by hand: name, cash and holding rows, what is refused, the way back to syncing. */
@RunWith(RobolectricTestRunner.class)
public class ImportManualPortfolioActivityTest {

    private ReplacementBackend backend;
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // The user is added with no portfolio, which the first test needs so that Home shows its
        // empty-portfolio prompt.
        user = backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        HomeData.signIn("jane_doe", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aNewUsersPortfolioEnteredByHandShowsInHomeWhoseNewsThenPagesOnce() throws Exception {
        // The controller is kept so Home can be paused while the import screens run and resumed
        // afterwards, as on a device.
        ActivityController<HomeActivity> controller = HomeData.startHomeController();
        HomeActivity home = controller.get();
        View overview = HomeData.page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class);
        ListView feed = overview.findViewById(R.id.overview_feed_listview);
        scrollToEnd(feed); // the empty feed behind the prompt
        overview.findViewById(R.id.overview_empty_portfolio).findViewById(R.id.add_a_portfolio_button).performClick();
        controller.pause();
        // The brokerage list is built from the intent Home started when the add-portfolio button
        // was clicked, obtained through HomeData.started.
        Activity screen = setUpByHand(Robolectric.buildActivity(FindYourBrokerageActivity.class,
                HomeData.started(FindYourBrokerageActivity.class)).setup().get());
        header(screen, "Retirement", "1000");
        // The first row gets 20 shares, no cost basis and a part of a name; the ticker is resolved
        // by picking the first suggestion below.
        AutoCompleteTextView ticker = row(screen, 0, "coca", "20", "");
        // the field shows its suggestions once filtered, on a device; Robolectric's windows are
        // not marked visible, which holds the drop-down back
        AppUnderTest.await(() -> ticker.getAdapter().getCount() > 0);
        ticker.showDropDown();
        // The drop-down is the application's latest popup window, and its content view is the
        // suggestion list; clicking item 0 writes the prefixed ticker into the field.
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        suggestions.performItemClick(null, 0, 0);
        assertEquals("NYSE:KO", ticker.getText().toString());
        // A second row must be added before it can be typed into; tickerField reads list child
        // position + 1, so row 1 is child 2.
        screen.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView).performClick();
        row(screen, 1, "AAPL", "10", "5200");
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        // The screen finishes only after the save completes, so waiting for isFinishing covers the
        // asynchronous request.
        AppUnderTest.await(screen::isFinishing);

        controller.resume();
        // the overview, then its chart images, each of which refreshes the feed
        HomeData.settle();
        ListView holdings = HomeData.page(home, HomeActivity.PAGER_INDEX_HOLDINGS, HoldingsFragment.class)
                .findViewById(R.id.holdings_listview);
        // header, the portfolio, KO, AAPL
        assertEquals(4, holdings.getAdapter().getCount());
        // Row 1 is the portfolio's section, titled with "Manual" before the given name; rows 2 and
        // 3 keep the holdings in entry order.
        assertEquals("Manual Retirement", HomeData.text(HomeData.row(holdings, 1), R.id.holdings_section_title));
        assertEquals("KO", HomeData.text(HomeData.row(holdings, 2), R.id.holdings_element_ticker));
        assertEquals("AAPL", HomeData.text(HomeData.row(holdings, 3), R.id.holdings_element_ticker));

        HomeData.page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class);
        // The feed's footer is a loading indicator whose text changes once a further page of news
        // adds nothing.
        View footer = feed.findViewById(R.id.loading_text_indicator);
        assertEquals("Loading more news…", ((TextView) footer).getText().toString());
        // A simulated scroll to the end is what asks for the next page of news.
        scrollToEnd(feed);
        // all 11 items about KO and AAPL came with the overview: the page asked for adds none
        AppUnderTest.await(() -> "No portfolio news".equals(((TextView) footer).getText().toString()));
    }

    @Test
    public void tickerSuggestionsStillComeAfterASearchThatCouldNotBeSentOrFailed() throws Exception {
        // The brokerage list is started here without a Home intent.
        Activity screen = setUpByHand(Robolectric.buildActivity(FindYourBrokerageActivity.class).setup().get());
        // While offline, typing a ticker gives the no-connection toast; leaving the block brings
        // the connection back.
        try (AutoCloseable offline = AppUnderTest.offline()) {
            row(screen, 0, "coca", "", "");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection."));
        }
        // Points the live-search URL at a path the backend does not serve so the next search
        // fails, then puts it back. The field is static, so leaving it changed would carry over
        // into later tests.
        String search = ServerConstants.URL_SERVICE_LIVE_SEARCH;
        ServerConstants.URL_SERVICE_LIVE_SEARCH = backend.baseUrl() + "/search-is-down/?";
        AutoCompleteTextView ticker = row(screen, 0, "coc", "", "");
        ServerConstants.URL_SERVICE_LIVE_SEARCH = search;
        HomeData.settle();

        // The same field, typed into again after the failures have settled, must still produce
        // suggestions, the first being the prefixed ticker.
        row(screen, 0, "coca", "", "");
        AppUnderTest.await(() -> ticker.getAdapter().getCount() > 0);
        assertEquals("NYSE:KO", ((StockMarket) ticker.getAdapter().getItem(0)).getPrefixedTicker());
    }

    @Test
    public void incompleteRowsAreHeldBackOrRefusedWithTheReason() throws Exception {
        // An empty Account is put in the shared store, because this screen is built directly
        // rather than from the brokerage list.
        NonPersistentApplicationStore.dataManager.setAccount(new Account());
        Activity screen = Robolectric.buildActivity(ImportManualPortfolioActivity.class).setup().get();
        row(screen, 0, "KO", "", "");
        // Adding another row while the only row lacks shares is held back, so the adapter keeps a
        // single row.
        screen.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView).performClick();
        assertEquals(1, adapter(screen).getCount());
        // The missing name is reported first, ahead of the row's missing shares.
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        assertEquals("Please give your portfolio a name.", ShadowToast.getTextOfLatestToast());

        header(screen, "Savings", "");
        // Each refusal names the row's problem, first the missing shares, then an unknown ticker;
        // submitRefused also checks nothing was saved.
        submitRefused(screen, "Please give the number of shares of KO.");
        row(screen, 0, "ZZZZ", "3", "");
        submitRefused(screen, "We don't know the ticker ZZZZ.");

        // Once the row is complete a new empty row can be added, and that empty trailing row is
        // left out of the save, which stores one holding.
        row(screen, 0, "KO", "3", "");
        screen.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView).performClick();
        assertEquals(2, adapter(screen).getCount());
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(screen::isFinishing);
        assertEquals(1, user.portfolios.get(0).holdings.size());
    }

    @Test
    public void syncingABrokerageInsteadGoesBackToTheBrokerageList() {
        Activity screen = Robolectric.buildActivity(ImportManualPortfolioActivity.class).setup().get();
        // The sync button returns to the brokerage list with CLEAR_TOP and finishes the entry
        // screen.
        screen.findViewById(R.id.view_import_manual_portfolio_sync_your_brokerage_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FindYourBrokerageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(screen.isFinishing());
    }

    /**
     * Submits, waits for exactly that toast text, then checks the screen is still open and the
     * backend holds no portfolio.
     */
    private void submitRefused(Activity screen, String reason) throws Exception {
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(user.portfolios.isEmpty());
    }

    /** Sets up a portfolio of one holding by hand from the brokerage list and saves it, as the user does. */
    public static void save(String name, String cash, String ticker, String shares, String costBasis) throws Exception {
        // Builds a new brokerage list on each call, so the caller must already have a running
        // backend and a signed-in user.
        Activity screen = setUpByHand(Robolectric.buildActivity(FindYourBrokerageActivity.class).setup().get());
        header(screen, name, cash);
        row(screen, 0, ticker, shares, costBasis);
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(screen::isFinishing);
    }

    /**
     * Sets the two header fields as typed text; an empty cash string leaves the field empty.
     */
    static void header(Activity screen, String name, String cash) {
        ((EditText) screen.findViewById(R.id.view_import_manual_portfolio_portfolioname_editText)).setText(name);
        ((EditText) screen.findViewById(R.id.view_import_manual_portfolio_cash_editText)).setText(cash);
    }

    /**
     * Calls the list's scroll listener as if the last five rows (or every row, if fewer) were on
     * screen. With 12 rows that gives first visible 7, count 5, total 12; with 3 rows it gives 0,
     * 3, 3.
     */
    private static void scrollToEnd(ListView list) {
        int rows = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, Math.max(0, rows - 5), Math.min(rows, 5), rows);
    }

    /** The brokerage list's way to set up a portfolio by hand: its footer button opens the screen. */
    public static Activity setUpByHand(FindYourBrokerageActivity list) {
        // The footer button's started intent is given to the new entry screen, so the extras the
        // list sets reach it.
        list.findViewById(R.id.view_findyourbrokerage_setup_manually_button).performClick();
        return Robolectric.buildActivity(ImportManualPortfolioActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    /** Types a holding into the row as the list shows it, the ticker into its focused field. */
    public static AutoCompleteTextView row(Activity screen, int position, String ticker, String shares, String costBasis) {
        // Shares and cost are set first; the ticker is typed last into the focused field, matching
        // the order given in this helper's description.
        AutoCompleteTextView tickerField = tickerField(screen, position);
        // The ticker field's direct parent is taken as the row view that holds the shares and cost
        // fields.
        android.view.View row = (android.view.View) tickerField.getParent();
        ((EditText) row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_share_field)).setText(shares);
        ((EditText) row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_cost_field)).setText(costBasis);
        tickerField.requestFocus();
        tickerField.setText(ticker);
        return tickerField;
    }

    static AutoCompleteTextView tickerField(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.import_manual_portfolio_listview);
        // Idles the main looper so rows the adapter has just added are laid out before a child is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the list's header, so holding row n is child n + 1; getChildAt counts only
        // laid-out children.
        return list.getChildAt(position + 1).findViewById(R.id.list_item_manual_portfolio_setup_ticker_name);
    }

    static ImportManualPortfolioAdapter adapter(Activity screen) {
        ListView list = screen.findViewById(R.id.import_manual_portfolio_listview);
        // The cast assumes the list wraps its adapter because of that header.
        return (ImportManualPortfolioAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
