/*
 * Exercises the brokerage login screen against a replacement backend with a signed-in user.
 * loginTo opens the brokerage list, clicks a row and builds the login screen from the intent that
 * click started. connect fills the fields, taps Connect and returns the next started intent, which
 * tests inspect or hand on without the login screen launching it. The building-screen test reuses
 * both helpers. Tests cover a refused login and its reason screen, an accepted login handing the
 * new source to the building screen, the length checks and the no-network path.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.model.SigInToBrokerageSucceed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in to a brokerage: a refused login and its reason, an accepted one, what is checked first. */
@RunWith(RobolectricTestRunner.class)
public class LoginToYourBrokerageActivityTest {

    private ReplacementBackend backend;
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        user = AppUnderTest.signIn(backend, "jane_doe");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aRefusedLoginShowsTheBrokeragesReasonAndTheAcceptedOneGoesOnToBuildThePortfolio() throws Exception {
        // Row 1 of the list is a brokerage whose login includes an account-number field.
        LoginToYourBrokerageActivity login = loginTo(1, "Northwind Brokerage");
        // A wrong password leads to the failure screen rather than the building screen.
        Intent failed = connect(login, "asmith", "wrong", "55501234");
        assertEquals(LoginToYourBrokerageFailedActivity.class.getName(), failed.getComponent().getClassName());
        Activity failure = Robolectric.buildActivity(LoginToYourBrokerageFailedActivity.class, failed).setup().get();
        assertEquals("Unable to log in to Northwind Brokerage",
                ((TextView) failure.findViewById(R.id.login_brokerage_unsuccess_header_message)).getText().toString());
        LinearLayout reasons = failure.findViewById(R.id.login_brokerage_reasone_messages_container);
        // Exactly one reason row is shown, naming all three fields this brokerage asks for.
        assertEquals(1, reasons.getChildCount());
        assertEquals("Your Username, Password or Account number was not accepted by Northwind Brokerage.",
                ((TextView) reasons.getChildAt(0).findViewById(R.id.reasone_textview)).getText().toString());
        // Going back finishes only the failure screen, so the same login screen is reused for the
        // retry; the refusal stores no source.
        failure.findViewById(R.id.go_back_and_relogin_button).performClick();
        assertTrue(failure.isFinishing());
        assertTrue(user.sources.isEmpty());

        // The accepted login passes the new source's id under "sitbs" and the brokerage under
        // "brokerageObj", and it finishes the login screen.
        Intent building = connect(login, "asmith", "north456", "55501234");
        assertEquals(BuildingPortfolioActivity.class.getName(), building.getComponent().getClassName());
        assertEquals(user.sources.get(0).id, ((SigInToBrokerageSucceed) building.getParcelableExtra("sitbs")).getSourceID());
        assertEquals("Northwind Brokerage", ((Brokerage) building.getParcelableExtra("brokerageObj")).getName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreNamedAndAMissingConnectionDoesNotLeaveTheProgressUp() throws Exception {
        LoginToYourBrokerageActivity login = loginTo(1, "Northwind Brokerage");
        // With all fields empty, one toast lists each short field in field order, every sentence
        // followed by a space.
        login.findViewById(R.id.login_brokerage_connect_button).performClick();
        assertEquals("Username too short. Password too short. Account number too short. ", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the app see no connection; the latest dialog must not be
        // left showing, and no source may be stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill(login, "asmith", "north456", "55501234");
        login.findViewById(R.id.login_brokerage_connect_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(user.sources.isEmpty());
    }

    /** The login screen of a brokerage picked from the list, as the list opens it. */
    public static LoginToYourBrokerageActivity loginTo(int row, String name) throws Exception {
        // Each call opens a new brokerage list and waits for it to load.
        FindYourBrokerageActivity list = FindYourBrokerageActivityTest.open();
        // Checks the started intent carries the expected brokerage, so a reordered list fails here
        // and not in a later step.
        FindYourBrokerageActivityTest.list(list).performItemClick(null, row, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(name, ((Brokerage) intent.getParcelableExtra("current_brokerage")).getName());
        return Robolectric.buildActivity(LoginToYourBrokerageActivity.class, intent).setup().get();
    }

    static void fill(Activity login, String userName, String password, String accountNumber) {
        ((EditText) login.findViewById(R.id.login_brokerage_username_edittext)).setText(userName);
        ((EditText) login.findViewById(R.id.login_brokerage_password_edittext)).setText(password);
        EditText account = login.findViewById(R.id.login_brokerage_account_number_edittext);
        // The account-number field is filled only when it is visible, so callers pass null for
        // brokerages that hide it.
        if (account.getVisibility() == View.VISIBLE) {
            account.setText(accountNumber);
        }
    }

    /** Fills in the login, taps Connect and gives the screen the login opens. */
    public static Intent connect(Activity login, String userName, String password, String accountNumber) throws Exception {
        fill(login, userName, password, accountNumber);
        login.findViewById(R.id.login_brokerage_connect_button).performClick();
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the lambda stores the non-null
        // one it sees instead of reading again.
        AppUnderTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }
}
