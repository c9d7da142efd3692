/*
 * Covers the branches and rules beneath the account jobs: sign-in for a returning user, the
 * sign-up checks and email fix, behaviour without a connection, the PIN lock with its timeout,
 * bypass, skip and wrong-entry limit, and the browser's refusal of non-web addresses. Each test
 * builds the screen it needs directly, not through landing. State is seeded straight into
 * preferences, the statics, or the replacement backend that is started and stopped around every
 * test.
 */
package com.rallerel.rallerel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.ErrorMessageConstants;
import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.PinCodeHelper;
import com.rallerel.rallerel.utils.MainNonPersistentApplicationStore;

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

/** The rules the account jobs rest on: sign-in/up branches, the PIN lock, the browser's URL check. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The extra that opens PinActivity in setup mode. Without it the screen acts as the unlock
     * lock.
     */
    private static final String SETUP = "com.rallerel.rallerel.activity_opened_for_pin_setup";

    private ReplacementBackend backend;
    /**
     * Read once when the test instance is created and used to build explicit intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;
        MainNonPersistentApplicationStore.resetWrongPinCounter();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aReturningUserSignsInWithoutThePinSetUp() throws Exception {
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        SharedPreferencesWrapper.setPinStatusForCurrentUser(StorageConstants.SP_TAG_PIN_VALUE_SKIPPED);
        // Before sign-in this user has a PIN status of skipped. The checks below expect sign-in to
        // start no PIN setup and to report RESULT_CODE_FOR_OPENING_HOME instead.
        SharedPreferencesWrapper.clearCurrentUserData();

        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.signin_username_field, "jane_doe");
        type(signIn, R.id.signin_password_field, "secret1");
        signIn.findViewById(R.id.signin_signin_button).performClick();
        AppUnderTest.await(signIn::isFinishing);
        assertEquals(LandingActivity.RESULT_CODE_FOR_OPENING_HOME, shadowOf(signIn).getResultCode());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesWithoutTheTermsSpecialCharactersABadOrTakenName() throws Exception {
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.signup_username_edittext, "jane doe");
        type(signUp, R.id.signup_email_edittext, "jane@mail.example");
        type(signUp, R.id.signup_password_edittext, "secret1");
        signUp.findViewById(R.id.signup_signup_button).performClick();
        // The terms are checked before the username. The toast order shows the refusals arriving
        // one at a time: terms, then the space in "jane doe", then the email.
        assertEquals("You need to agree to the Terms before you register.", ShadowToast.getTextOfLatestToast());
        signUp.findViewById(R.id.signup_iagree_checkbox).performClick();
        signUp.findViewById(R.id.signup_signup_button).performClick();
        assertEquals("Special characters not allowed in the username.", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signup_username_edittext, "jane_doe");
        type(signUp, R.id.signup_email_edittext, "jane@mail");
        signUp.findViewById(R.id.signup_signup_button).performClick();
        assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.signup_email_edittext, "jane@mail.example");
        signUp.findViewById(R.id.signup_signup_button).performClick();
        // A taken name is only known from the backend's answer, so the test awaits it. The screen
        // must stay open with no user stored.
        AppUnderTest.await(() -> "Sorry, but that username is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());
        assertNull(SharedPreferencesWrapper.getCurrentUser());
    }

    @Test
    public void theEmailFixOnlyChangesATrailingConAndTheTypedAddressIsRegistered() throws Exception {
        Activity typo = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        leaveEmail(typo, "jane@mail.con");
        // Leaving the field turns a trailing ".con" into ".com".
        assertEquals("jane@mail.com", text(typo, R.id.signup_email_edittext));

        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.signup_username_edittext, "john_connor");
        leaveEmail(signUp, "john.connor@mail.example");
        // "connor" contains "con", but not at the end, so the address stays unchanged and is
        // registered as typed.
        assertEquals("john.connor@mail.example", text(signUp, R.id.signup_email_edittext));
        signUp.findViewById(R.id.signup_iagree_checkbox).performClick();
        signUp.findViewById(R.id.signup_signup_button).performClick();
        AppUnderTest.await(signUp::isFinishing);
        assertEquals("john.connor@mail.example", backend.state.user("john_connor").email);
    }

    @Test
    public void withoutAConnectionSignInAndSignUpTakeTheirProgressDialogDown() throws Exception {
        // Try-with-resources restores the connection even when an assertion inside fails.
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            type(signIn, R.id.signin_username_field, "jane_doe");
            type(signIn, R.id.signin_password_field, "secret1");
            signIn.findViewById(R.id.signin_signin_button).performClick();
            // Sign-in and sign-up must each show the no-connection toast and leave no progress
            // dialog showing.
            assertDialogDownAfterNoConnection(signIn);

            Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            type(signUp, R.id.signup_username_edittext, "jane_doe");
            type(signUp, R.id.signup_email_edittext, "jane@mail.example");
            type(signUp, R.id.signup_password_edittext, "secret1");
            signUp.findViewById(R.id.signup_iagree_checkbox).performClick();
            signUp.findViewById(R.id.signup_signup_button).performClick();
            assertDialogDownAfterNoConnection(signUp);
        }
    }

    @Test
    public void tooManyWrongPinsLogTheUserOutToSignInWithTheNotice() throws Exception {
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        SharedPreferencesWrapper.setPinForCurrentUser("1234");
        Activity unlock = Robolectric.buildActivity(PinActivity.class).setup().get();
        // MAX_WRONG_PIN_ATTEMPTS - 1 wrong entries keep the lock open. The next one reaches the
        // limit, finishes it, clears the current user and resets the counter.
        for (int i = 0; i < PinActivity.MAX_WRONG_PIN_ATTEMPTS - 1; i++) {
            enterPin(unlock, "0000");
        }
        assertFalse(unlock.isFinishing());
        enterPin(unlock, "0000");
        assertTrue(unlock.isFinishing());
        assertNull(SharedPreferencesWrapper.getCurrentUser());
        assertEquals(0, MainNonPersistentApplicationStore.getWrongPinCounter());

        // The forced sign-out is followed through landing to sign-in, where the forced-logout
        // notice must be showing.
        Intent landingIntent = shadowOf(unlock).getNextStartedActivity();
        Activity landing = Robolectric.buildActivity(LandingActivity.class, landingIntent).setup().get();
        Intent signInIntent = shadowOf(landing).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(signIn.getString(R.string.forced_logout),
                ((TextView) notice.findViewById(R.id.dialog_simple_text_message)).getText().toString());
    }

    @Test
    public void thePinIsAskedOnlyAfterTheTimeoutUnlessBypassedOrNotSet() throws Exception {
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        SharedPreferencesWrapper.setPinForCurrentUser("1234");
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("ByPassPIN", true)).setup();
        // ByPassPIN skips the lock when the screen is first created.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        screen.pause().resume();
        // A pause and resume within the timeout starts nothing.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        screen.pause();
        // Moving the pause time back by the full timeout makes the next resume start the PIN
        // screen.
        NonPersistentApplicationStore.sActivityLastPauseTime -= PinCodeHelper.PIN_TIMEOUT;
        screen.resume();
        assertEquals(PinActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // With the PIN marked as skipped, even a pause past the timeout starts no lock.
        SharedPreferencesWrapper.setPinStatusForCurrentUser(StorageConstants.SP_TAG_PIN_VALUE_SKIPPED);
        screen.pause();
        NonPersistentApplicationStore.sActivityLastPauseTime -= PinCodeHelper.PIN_TIMEOUT;
        screen.resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void backLeavesThePinSetUpWithItsResultButNeverUnlocks() throws Exception {
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        Activity setup = Robolectric.buildActivity(PinActivity.class, new Intent(app, PinActivity.class)
                .putExtra(SETUP, true)).setup().get();
        pressBack(setup);
        // Back from setup leaves with RESULT_CODE_PIN, so the caller still gets an answer.
        assertEquals(PinActivity.RESULT_CODE_PIN, shadowOf(setup).getResultCode());

        SharedPreferencesWrapper.setPinForCurrentUser("1234");
        Activity unlock = Robolectric.buildActivity(PinActivity.class).setup().get();
        pressBack(unlock);
        // Once a PIN is set, back on the unlock screen does not close it.
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void theBrowserRefusesAnAddressThatIsNotAWebPage() throws Exception {
        // A file: address is not a web page, so the browser shows the invalid-URL toast and
        // finishes without loading it.
        Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(app, WebBrowserActivity.class)
                .putExtra("RalleRelWebBrowserUrl", "file:///data/data/com.rallerel.rallerel/shared_prefs")
                .putExtra("RalleRelWebBrowserTitle", "Terms")).setup().get();
        assertEquals(ErrorMessageConstants.ERROR_MESSAGE_INVALID_URL, ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }

    private static void assertDialogDownAfterNoConnection(Activity activity) {
        assertEquals("No internet connection. Network access is required for the app to work properly.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure the requested orientation is expected to be back to
        // SCREEN_ORIENTATION_SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Types the address into the email field, then moves on to the password field. */
    private static void leaveEmail(Activity signUp, String email) {
        // The email field holds focus while it is typed into, so the later focus move to the
        // password field counts as leaving it.
        signUp.findViewById(R.id.signup_email_edittext).requestFocus();
        type(signUp, R.id.signup_email_edittext, email);
        signUp.findViewById(R.id.signup_password_edittext).requestFocus();
        type(signUp, R.id.signup_password_edittext, "secret1");
    }

    private static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void enterPin(Activity pin, String digits) {
        int[] keys = {R.id.pin_number_button_0, R.id.pin_number_button_1, R.id.pin_number_button_2,
                R.id.pin_number_button_3, R.id.pin_number_button_4, R.id.pin_number_button_5,
                R.id.pin_number_button_6, R.id.pin_number_button_7, R.id.pin_number_button_8,
                R.id.pin_number_button_9};
        // Each character is turned into a button index by subtracting '0', so only the digits 0 to
        // 9 map onto a button.
        for (char digit : digits.toCharArray()) {
            pin.findViewById(keys[digit - '0']).performClick();
        }
    }
}
