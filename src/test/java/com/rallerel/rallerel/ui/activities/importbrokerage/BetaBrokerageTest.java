/*
 * Signs a user in against a fresh backend and follows a beta brokerage from the brokerage list
 * through its intro, login and outro screens. Each screen is built from the intent the screen
 * before it started, so the test fails at the first wrong destination. Results are checked in the
 * backend user's sources and in the static requestDataDownload flag.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A brokerage in beta: its intro, the login, and the outro instead of the sync screen. */
@RunWith(RobolectricTestRunner.class)
public class BetaBrokerageTest {

    private ReplacementBackend backend;
    /**
     * The signed-in user; the brokerage login adds a source to this backend record.
     */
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
    public void aBetaBrokerageIsIntroducedLoggedInToAndLeftToSyncOnItsOwn() throws Exception {
        // Cleared first, so the later true value can only come from the outro.
        NonPersistentApplicationStore.requestDataDownload = false;
        FindYourBrokerageActivity list = FindYourBrokerageActivityTest.open();
        // The item at position 3 must be a beta brokerage, since the next started activity is
        // expected to be the intro.
        FindYourBrokerageActivityTest.list(list).performItemClick(null, 3, 3);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BetaBrokerageIntroActivity.class.getName(), intent.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(BetaBrokerageIntroActivity.class, intent).setup().get();
        assertEquals("Bluebird Invest is currently in beta.", ((TextView) intro
                .findViewById(R.id.beta_brokerage_intro_brokerage_name_is_beta_textview)).getText().toString());
        intro.findViewById(R.id.beta_brokerage_intro_continue_button).performClick();
        // Continue finishes the intro and starts the login screen read below.
        assertTrue(intro.isFinishing());

        Activity login = Robolectric.buildActivity(LoginToYourBrokerageActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_brokerage_username_edittext)).setText("beta_user");
        EditText password = login.findViewById(R.id.login_brokerage_password_edittext);
        password.setText("bluebird1");
        // The Go action on the password field submits the login without the button.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // A one-slot array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        AppUnderTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(BetaBrokerageOutroActivity.class.getName(), next[0].getComponent().getClassName());
        // The login adds a source with this brokerage id in state new, meaning it is not synced
        // yet.
        assertEquals("1004", user.sources.get(0).brokerageId);
        assertEquals("new", user.sources.get(0).state);

        Activity outro = Robolectric.buildActivity(BetaBrokerageOutroActivity.class, next[0]).setup().get();
        outro.findViewById(R.id.beta_brokerage_outro_go_to_portfolio).performClick();
        Intent home = shadowOf(outro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Going to the portfolio starts home with ByPassPIN set and flags a data download.
        assertTrue(home.getBooleanExtra("ByPassPIN", false));
        assertTrue(NonPersistentApplicationStore.requestDataDownload);
        outro.findViewById(R.id.beta_brokerage_outro_add_another_account).performClick();
        // Adding another account only finishes the outro, back toward the brokerage list.
        assertTrue(outro.isFinishing());
    }
}
