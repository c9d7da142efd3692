/*
 * Drives the portfolio-building screen against a replacement backend that is started and signed in
 * before each test and stopped after it. Each sync test links the first brokerage in the list
 * through the login-screen test's helpers and answers any security-question dialogs. It then waits
 * for the screen's left button to become enabled before reading the subtitle of each progress
 * step. Results are checked both on screen and in the backend's user record, which the sync writes
 * into.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Building the portfolio: the sync polled step by step, its security questions, where it failed. */
@RunWith(RobolectricTestRunner.class)
public class BuildingPortfolioActivityTest {

    /**
     * Progress-step views in on-screen order. subtitle() indexes this array, so index 0 is the
     * secure-connection step and index 2 is the download step; the indexes used in the tests
     * depend on this order.
     */
    private static final int[] STEPS = {R.id.buildportfolio_build_secureconnection, R.id.buildportfolio_finding_accounts,
            R.id.buildportfolio_downloading_transaction_history, R.id.buildportfolio_generating_adivce_and_analytics};

    private ReplacementBackend backend;
    /**
     * Backend record of the signed-in user; the sync adds sources and portfolios here, and the
     * tests read them back.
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
    public void theSyncAsksTheSecurityQuestionsGoesThroughItsStepsAndEndsInHome() throws Exception {
        Activity building = building("jdoe", "harbor123");

        answer("What was the name of your first pet?", "Rex");
        answer("In what city were you born?", "Springfield");
        // Advances the main looper's clock by two seconds so that callbacks posted with a delay
        // can run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Button left = building.findViewById(R.id.buildportfolio_action_left_button);
        // The test treats the left button turning enabled as the end of the sync, whether it
        // succeeded or failed.
        AppUnderTest.await(left::isEnabled);
        assertEquals("Connected to Harbor Securities", subtitle(building, 0));
        assertEquals("Downloaded 2 positions", subtitle(building, 2));
        // The synced portfolio is the user's first, must point back to the source the link
        // created, and carries 2500 in cash.
        BackendState.Portfolio portfolio = user.portfolios.get(0);
        assertEquals(user.sources.get(0).id, portfolio.sourceId);
        assertEquals("NASDAQ:AAPL", portfolio.holdings.get(0).prefixedTicker);
        assertEquals(2500, portfolio.cash, 0);

        // Leaving goes to Home with the PIN-bypass extra and CLEAR_TOP, so activities above an
        // existing Home are dropped from the back stack.
        left.performClick();
        Intent home = shadowOf(building).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ByPassPIN", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aFailedSyncMarksTheStepThatFailedAndNoOther() throws Exception {
        // With the user name "empty", the test expects the failure at the account-finding step
        // (index 1). The connection step before it shows success, and the download step after it
        // is not marked failed.
        Activity building = building("empty", "harbor123");
        AppUnderTest.await(((Button) building.findViewById(R.id.buildportfolio_action_left_button))::isEnabled);
        assertEquals("Connected to Harbor Securities", subtitle(building, 0));
        assertEquals("Failed", subtitle(building, 1));
        assertNotEquals("Failed", subtitle(building, 2));
        assertEquals("Contact support", ((Button) building.findViewById(R.id.buildportfolio_action_left_button)).getText().toString());
        assertEquals(View.VISIBLE, building.findViewById(R.id.buildportfolio_error_occured_textview).getVisibility());

        // A second run on the same backend gives a wrong answer to the birth-city question. The
        // failure is then expected on the connection step (index 0), and no portfolio may be
        // stored.
        building = building("jdoe", "harbor123");
        answer("What was the name of your first pet?", "Rex");
        answer("In what city were you born?", "Paris");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppUnderTest.await(((Button) building.findViewById(R.id.buildportfolio_action_left_button))::isEnabled);
        assertEquals("Failed", subtitle(building, 0));
        assertNotEquals("Failed", subtitle(building, 2));
        assertTrue(user.portfolios.isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void theScreenIsPinnedInLandscape() {
        // Built without an intent, since only the requested orientation is read; the landscape
        // qualifier sets the resource configuration.
        Activity building = Robolectric.buildActivity(BuildingPortfolioActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, building.getRequestedOrientation());
    }

    /** The building screen for a Harbor Securities account linked with that login. */
    private static Activity building(String userName, String password) throws Exception {
        // Picks row 0 of the brokerage list, fills its login with no account number, and hands the
        // intent the login screen starts to the building screen.
        Intent intent = LoginToYourBrokerageActivityTest.connect(
                LoginToYourBrokerageActivityTest.loginTo(0, "Harbor Securities"), userName, password, null);
        return Robolectric.buildActivity(BuildingPortfolioActivity.class, intent).setup().get();
    }

    /** Waits for the question's dialog, answers it and submits. */
    private static void answer(String question, String answer) throws Exception {
        // Polls until the latest dialog is showing and holds this exact question, so questions
        // asked one after another are answered in order and an earlier question's dialog is never
        // reused.
        AppUnderTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mfa_question_textview) != null
                && question.equals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.dialog_mfa_question_textview)).getText().toString()));
        // The dialog matched above is fetched again; clicking the positive button submits the
        // typed answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_mfa_answer_edittext)).setText(answer);
        dialog.findViewById(R.id.dialog_mfa_button_positive).performClick();
    }

    /**
     * Reads the subtitle inside the progress view of the given step; a step above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String subtitle(Activity building, int step) {
        return ((TextView) building.findViewById(STEPS[step]).findViewById(R.id.buildportolio_progressview_subtitle))
                .getText().toString();
    }
}
