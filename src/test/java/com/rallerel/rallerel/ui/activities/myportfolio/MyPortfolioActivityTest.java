/*
 * Exercises the My-portfolios screen and its per-portfolio edit/delete screen against a
 * replacement backend. Setup saves one manual portfolio through the manual-entry test's save(),
 * links two brokerage sources and back-dates the first one's last sync. It also changes the second
 * one's stored password before running a sync and a status check, then clears the cached portfolio
 * list so each test loads it fresh. Helpers open the list, open one row's edit/delete screen and
 * delete through its confirm dialog. Tests cover the rows, editing and deleting, logging in again,
 * updating, an update that never ends and a lost connection.
 */
package com.rallerel.rallerel.ui.activities.myportfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.DateFormatterUtils;
import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.model.MyPortfolioObject;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.CheckBrokerageSyncStatusWorker;
import com.rallerel.rallerel.library.restfulworkers.SyncImportedBrokerageWorker;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.ImportManualPortfolioActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.ImportManualPortfolioActivityTest;
import com.rallerel.rallerel.ui.activities.importbrokerage.LoginToYourBrokerageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.atomic.AtomicInteger;

/** My portfolios from Settings: the list, then editing, deleting, logging in again and updating one. */
@RunWith(RobolectricTestRunner.class)
public class MyPortfolioActivityTest {

    private ReplacementBackend backend;
    private BackendState.User user;
    /**
     * Backend records kept from setup, so tests can check what the screens changed in backend
     * state.
     */
    private BackendState.Portfolio manual;
    private BackendState.Source harbor;
    private BackendState.Source northwind;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        user = backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        HomeData.signIn("jane_doe", "secret1");
        HomeData.startHome();
        ImportManualPortfolioActivityTest.save("Retirement", "1000", "AAPL", "10", "5200");
        manual = user.portfolios.get(0);
        // Links the first brokerage without an account number and the second with one; the sources
        // sit at index 0 and 1 in link order.
        AppUnderTest.link("1001", "jane", "harbor456", null);
        harbor = user.sources.get(0);
        // lastSyncDate counts seconds, as the list test turns it into milliseconds with * 1000L.
        harbor.lastSyncDate -= 7200; // two hours ago
        AppUnderTest.link("1002", "asmith", "north456", "55501234");
        northwind = user.sources.get(1);
        // the password was changed at the brokerage since: the next sync is refused
        northwind.password = "old-password";
        // A sync and a status check run right away against the changed password, so this source is
        // in its failed state before the list loads.
        SyncImportedBrokerageWorker.start(ServiceParameterWrapper.getParametersForSyncingBrokerage(northwind.id));
        CheckBrokerageSyncStatusWorker.start(ServiceParameterWrapper.getParametersForSyncStatus(northwind.id));
        // Clearing the cached list makes the screen load it from the backend; list() waits until
        // it is set again.
        NonPersistentApplicationStore.myPortfolios = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theListShowsManualPortfoliosThenLinkedAccountsAndOpensOne() throws Exception {
        MyPortfolioActivity screen = list();
        // Five adapter rows. Row 1 is the manual portfolio and rows 2 and 3 are the two linked
        // sources; the other rows are not read.
        assertEquals(5, screen.<ListView>findViewById(R.id.myportfolio_listview).getAdapter().getCount());
        assertEquals("Manual", info(screen, 1));
        // A synced source shows the time since its last sync, formatted the same way from
        // milliseconds.
        assertEquals(DateFormatterUtils.getTimePastStringFromDate(harbor.lastSyncDate * 1000L), info(screen, 2));
        assertEquals("Update Failed", info(screen, 3));

        screen.findViewById(R.id.add_portfolio_button).performClick();
        assertEquals(FindYourBrokerageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Clicking row 2 opens the edit/delete screen with that source's id in the parcelled
        // portfolio object.
        screen.<ListView>findViewById(R.id.myportfolio_listview).performItemClick(null, 2, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPortfolioEditDeleteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(harbor.id, ((MyPortfolioObject) open.getParcelableExtra("portfolio_object")).getmId());
    }

    @Test
    public void aManualPortfolioIsEditedWithItsFieldsFilledIn() throws Exception {
        HomeData.startHome(); // the account as Home reloads it after the save
        Activity portfolio = open(1);
        // For a manual portfolio the second button opens the entry screen with its fields filled
        // in; the cash comes back formatted as a double, 1000 as "1000.0".
        portfolio.findViewById(R.id.second_button).performClick();
        Intent intent = shadowOf(portfolio).getNextStartedActivity();
        assertEquals(ImportManualPortfolioActivity.class.getName(), intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(ImportManualPortfolioActivity.class, intent).setup().get();
        assertEquals("Retirement", text(edit, R.id.view_import_manual_portfolio_portfolioname_editText));
        assertEquals("1000.0", text(edit, R.id.view_import_manual_portfolio_cash_editText));
        // Child 1 is the first holding row, after the list header.
        View row = ((ListView) edit.findViewById(R.id.import_manual_portfolio_listview)).getChildAt(1);
        assertEquals("AAPL 10 5200", text(row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_name)) + " "
                + text(row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_share_field)) + " "
                + text(row.findViewById(R.id.list_item_manual_portfolio_setup_ticker_cost_field)));

        // Raises the units from 10 to 12 and renames the portfolio, so both changes can be checked
        // after the save.
        ImportManualPortfolioActivityTest.row(edit, 0, "AAPL", "12", "5200");
        ((TextView) edit.findViewById(R.id.view_import_manual_portfolio_portfolioname_editText)).setText("Retirement 2012");
        // With unsaved changes, the up button asks whether to leave; the negative button keeps the
        // screen open so the submit below still runs.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("Leave without saving your portfolio?", text(leave.findViewById(R.id.dialog_add_mp_label)));
        leave.findViewById(R.id.dialog_add_mp_negative).performClick();
        // Submitting edits the existing portfolio: the same backend record gets the new name and
        // units.
        edit.findViewById(R.id.view_import_manual_portfolio_submit_button).performClick();
        AppUnderTest.await(edit::isFinishing);
        assertEquals("Your portfolio was edited.", ShadowToast.getTextOfLatestToast());
        assertEquals("Retirement 2012", manual.name);
        assertEquals(12, manual.holdings.get(0).units, 0);
        // The cached account finds the manual portfolio by passing the backend portfolio's id as a
        // source id.
        assertEquals(12, NonPersistentApplicationStore.dataManager.getAccount().findPortfolioBySourceId(manual.id)
                .getHoldings().get(0).getUnits(), 0);
    }

    @Test
    public void aManualPortfolioIsDeleted() throws Exception {
        Activity portfolio = open(1);
        // The third button deletes; delete() confirms with yes and waits for the screen to finish.
        assertEquals("Delete Your Portfolio", text(portfolio, R.id.third_button));
        delete(portfolio);
        assertFalse(user.portfolios.contains(manual));
        // After the delete, the cached list holds the two linked sources and a fresh data download
        // is requested.
        assertEquals(2, NonPersistentApplicationStore.myPortfolios.size());
        assertTrue(NonPersistentApplicationStore.requestDataDownload);
    }

    @Test
    public void aLinkedAccountIsDeletedWithItsPortfolio() throws Exception {
        // Deleting a linked source also removes its portfolio, which leaves two portfolios in the
        // backend.
        delete(open(2));
        assertFalse(user.sources.contains(harbor));
        assertEquals(2, user.portfolios.size());
    }

    @Test
    public void anAccountWhoseLoginFailedIsLoggedInAgainAndSynced() throws Exception {
        Activity portfolio = open(3);
        // A source whose login failed hides the update button; its second button starts the login
        // screen for a result, with the brokerage marked as an update.
        assertEquals(View.GONE, portfolio.findViewById(R.id.first_button).getVisibility());
        portfolio.findViewById(R.id.second_button).performClick();
        Intent intent = shadowOf(portfolio).getNextStartedActivityForResult().intent;
        assertTrue(((Brokerage) intent.getParcelableExtra("current_brokerage")).isUpdate());
        Activity login = Robolectric.buildActivity(LoginToYourBrokerageActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.login_brokerage_username_edittext)).setText("asmith");
        ((TextView) login.findViewById(R.id.login_brokerage_password_edittext)).setText("north456");
        ((TextView) login.findViewById(R.id.login_brokerage_account_number_edittext)).setText("55501234");
        login.findViewById(R.id.login_brokerage_connect_button).performClick();
        AppUnderTest.await(login::isFinishing);
        // The login screen finishes with this custom result code, which is then fed back to the
        // edit/delete screen.
        assertEquals(-665, shadowOf(login).getResultCode());
        assertTrue(northwind.hasValidLogin);

        // Delivering the result starts the update: the footer reads "Updating..." until the sync
        // completes.
        shadowOf(portfolio).receiveResult(intent, -665, shadowOf(login).getResultIntent());
        assertEquals("Updating...", text(portfolio, R.id.first_button_footer));
        AppUnderTest.await(() -> "Just Now".equals(text(portfolio, R.id.first_button_footer)));
        // The resynced source's portfolio is the third in the backend, and it now holds the new
        // holding.
        assertEquals("NASDAQ:MSFT", user.portfolios.get(2).holdings.get(0).prefixedTicker);
    }

    @Test
    public void aLinkedAccountIsUpdated() throws Exception {
        // The sync time before the update, in seconds, compared against both the backend and the
        // cached list afterwards.
        long before = harbor.lastSyncDate;
        Activity portfolio = open(2);
        // The first button syncs the source, and the footer turns to "Just Now" once the sync
        // completes.
        portfolio.findViewById(R.id.first_button).performClick();
        AppUnderTest.await(() -> "Just Now".equals(text(portfolio, R.id.first_button_footer)));
        assertTrue(harbor.lastSyncDate > before);
        assertEquals(2, user.portfolios.get(1).holdings.size());
        // Cached list entry 1 is the same source and must have taken the new sync date.
        assertTrue(NonPersistentApplicationStore.myPortfolios.get(1).getLastSyncDate() > before);
    }

    @Test
    public void anUpdateTheBrokerageNeverFinishesEndsAsFailedAfterTenPolls() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        // Replaces the status route so that every poll reports processing and is counted, leaving
        // the screen's give-up path as the only way the update ends.
        backend.route("/frontend/portfolio/", "checkSyncStatus", request -> {
            polls.incrementAndGet();
            return new JSONObject().put("sourceId", harbor.id).put("state", "processing");
        });
        Activity portfolio = open(2);
        portfolio.findViewById(R.id.first_button).performClick();
        // Waiting for five polls first makes sure polling has begun before the wait for the failed
        // footer.
        AppUnderTest.await(() -> polls.get() >= 5);
        AppUnderTest.await(() -> "Update Failed".equals(text(portfolio, R.id.first_button_footer)));
        // Exactly ten polls are made before the footer reads failed, and the progress dialog must
        // be closed.
        assertEquals(10, polls.get());
        assertFalse(progress().isShowing());
    }

    @Test
    public void aLostConnectionEndsTheProgressWithAMessage() throws Exception {
        Activity portfolio = open(2);
        portfolio.findViewById(R.id.first_button).performClick();
        // Waits until the backend has moved the sync past its first step, so the disconnect lands
        // while polling is under way.
        AppUnderTest.await(() -> harbor.step > 0);
        disconnect();
        // String.valueOf turns a not-yet-shown toast's null into "null", so the check does not
        // throw while waiting.
        AppUnderTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No internet connection."));
        assertFalse(progress().isShowing());

        // Resets toasts so the next assertion sees only the delete's message.
        ShadowToast.reset();
        portfolio.findViewById(R.id.third_button).performClick();
        // Confirming a delete while offline gives the no-connection toast, leaves no progress
        // dialog showing and keeps the source.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection."));
        assertFalse(progress().isShowing());
        assertTrue(user.sources.contains(harbor));
    }

    /** My portfolios, opened the way Settings opens it, once the list has loaded. */
    private static MyPortfolioActivity list() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPortfolioActivity.class);
        MyPortfolioActivity screen = Robolectric.buildActivity(MyPortfolioActivity.class, intent).setup().get();
        // Waits both for the cached list to be filled and for the list view to be shown.
        AppUnderTest.await(() -> NonPersistentApplicationStore.myPortfolios != null
                && screen.findViewById(R.id.myportfolio_listview).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The portfolio of that row of the list, opened from the list. */
    private static Activity open(int row) throws Exception {
        MyPortfolioActivity screen = list();
        // Clicks the row and builds the edit/delete screen from the intent the list started.
        screen.<ListView>findViewById(R.id.myportfolio_listview).performItemClick(null, row, 0);
        return Robolectric.buildActivity(MyPortfolioEditDeleteActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
    }

    private static void delete(Activity portfolio) throws Exception {
        portfolio.findViewById(R.id.third_button).performClick();
        // Confirms with the dialog's yes button, then waits for the screen to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        AppUnderTest.await(portfolio::isFinishing);
    }

    /**
     * Builds the row view fresh from the adapter instead of reading list children, so the rows
     * need not be laid out.
     */
    private static String info(MyPortfolioActivity screen, int row) {
        ListView list = screen.findViewById(R.id.myportfolio_listview);
        return text(list.getAdapter().getView(row, null, list).findViewById(R.id.my_portfolio_info));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The progress dialog shown last. */
    private static ProgressDialog progress() {
        // Walks every shown dialog and keeps the last progress dialog; if none was shown it
        // returns null, and a caller's isShowing then throws NullPointerException.
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        return progress;
    }

    private static void disconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection stays off for the rest of the test, since this code never sets the
        // network info back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
