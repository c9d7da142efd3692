package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Entering a portfolio by hand: name, cash and holding rows, what is refused, the way back to syncing. */
@RunWith(RobolectricTestRunner.class)
public class ImportManualPortfolioActivityTest {

    private ReplacementBackend backend;
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        user = AppUnderTest.signIn(backend, "jane_doe");
        NonPersistentApplicationStore.dataManager.setAccount(new Account());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aPortfolioSetUpByHandIsSavedWithItsCashAndHoldings() throws Exception {
        FindYourBrokerageActivity list = FindYourBrokerageActivityTest.open();
        list.findViewById(R.id.view_findyourbrokerage_setup_manually_button).performClick();
        Activity screen = Robolectric.buildActivity(ImportManualPortfolioActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        header(screen, "Retirement", "1000");
        row(screen, 0, "aapl", "10", "5200");
        screen.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView).performClick();
        row(screen, 1, "KO", "20", "");
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(screen::isFinishing);

        BackendState.Portfolio saved = user.portfolios.get(0);
        assertTrue(saved.manual);
        assertEquals("Retirement", saved.name);
        assertEquals(1000, saved.cash, 0);
        assertEquals(2, saved.holdings.size());
        assertEquals("NASDAQ:AAPL", saved.holdings.get(0).prefixedTicker);
        assertEquals(5200, saved.holdings.get(0).costBasis, 0);
        assertEquals("NYSE:KO", saved.holdings.get(1).prefixedTicker);
        assertEquals(20, saved.holdings.get(1).units, 0);
        assertEquals(saved.id, NonPersistentApplicationStore.dataManager.getAccount().getPortfolios().get(0).getId());
    }

    @Test
    public void incompleteRowsAreHeldBackOrRefusedWithTheReason() throws Exception {
        Activity screen = Robolectric.buildActivity(ImportManualPortfolioActivity.class).setup().get();
        row(screen, 0, "KO", "", "");
        screen.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView).performClick();
        assertEquals(1, adapter(screen).getCount());
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        assertEquals("Please give your portfolio a name.", ShadowToast.getTextOfLatestToast());

        header(screen, "Savings", "");
        submitRefused(screen, "Please give the number of shares of KO.");
        row(screen, 0, "ZZZZ", "3", "");
        submitRefused(screen, "We don't know the ticker ZZZZ.");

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
        screen.findViewById(R.id.view_import_manual_portfolio_sync_your_brokerage_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FindYourBrokerageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(screen.isFinishing());
    }

    private void submitRefused(Activity screen, String reason) throws Exception {
        screen.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(user.portfolios.isEmpty());
    }

    static void header(Activity screen, String name, String cash) {
        ((EditText) screen.findViewById(R.id.view_import_manual_portfolio_portfolioname_editText)).setText(name);
        ((EditText) screen.findViewById(R.id.view_import_manual_portfolio_cash_editText)).setText(cash);
    }

    /** Types a holding into the row as the list shows it (the ticker without live search). */
    public static void row(Activity screen, int position, String ticker, String shares, String costBasis) {
        ListView list = screen.findViewById(R.id.import_manual_portfolio_listview);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        android.view.View row = list.getChildAt(position + 1);
        AutoCompleteTextView tickerField = row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_name);
        tickerField.setAdapter((ArrayAdapter<String>) null);
        tickerField.setText(ticker);
        ((EditText) row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_share_field)).setText(shares);
        ((EditText) row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_cost_field)).setText(costBasis);
    }

    static ImportManualPortfolioAdapter adapter(Activity screen) {
        ListView list = screen.findViewById(R.id.import_manual_portfolio_listview);
        return (ImportManualPortfolioAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
