/*
 * Drives each account job from the screen where a user starts it, against a replacement backend
 * that is started before and stopped after every test. Screens are built from the intents that
 * earlier screens recorded as started. Results are handed back by hand through returnResult,
 * standing in for onActivityResult, so a chain such as landing to sign-up to landing can be
 * followed step by step. Checks that depend on a backend answer go through AppUnderTest.await.
 * Local validation toasts are asserted at once. The static PIN state is reset in setUp so no test
 * sees another's timeout clock or wrong-PIN count.
 */
package com.rallerel.rallerel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.galleren.library.storage.SharedPreferencesManager;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.ErrorMessageConstants;
import com.rallerel.rallerel.library.constants.RallerelWebLinkConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.PinCodeHelper;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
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

/** The account jobs, each started where a user starts it, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Holds the backend state the tests seed with users and later read back, for example emails
     * and password resets.
     */
    private ReplacementBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // The last pause time and the wrong-PIN counter are statics shared by every screen. Both
        // are reset here so each test starts with no pending PIN timeout and no wrong entries.
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;
        MainNonPersistentApplicationStore.resetWrongPinCounter();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signUpCreatesTheAccountAndLandingOpensWelcomeOverPinBrokerageAndHome() throws Exception {
        // Landing is the entry screen. Its buttons only record started intents, which the helpers
        // below pick up and build.
        Activity landing = AppUnderTest.launch();
        landing.findViewById(R.id.landing_button_signup).performClick();
        Intent signUpIntent = shadowOf(landing).getNextStartedActivity();
        Activity signUp = start(signUpIntent);
        type(signUp, R.id.signup_username_edittext, "jane");
        type(signUp, R.id.signup_email_edittext, "jane@mail.example");
        type(signUp, R.id.signup_password_edittext, "secret1");
        signUp.findViewById(R.id.signup_iagree_checkbox).performClick();
        signUp.findViewById(R.id.signup_signup_button).performClick();
        // "jane" is 4 characters, below the 6 the toast asks for. The refusal happens before any
        // backend call, so it is asserted without await.
        assertEquals("Your username and password should be at least 6 characters long.", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.signup_username_edittext, "jane_doe");
        signUp.findViewById(R.id.signup_signup_button).performClick();
        // Registration waits for the backend, so the test waits for sign-up to finish before
        // reading the backend's stored email.
        AppUnderTest.await(signUp::isFinishing);
        assertEquals("jane@mail.example", backend.state.user("jane_doe").email);
        assertNotNull(SharedPreferencesWrapper.getCurrentUser());

        // Handing sign-up's result to landing is what drives the next steps. Landing is expected
        // to start Welcome, the PIN setup, the brokerage finder and Home in that order, then
        // finish.
        returnResult(landing, signUpIntent, signUp);
        assertEquals(WelcomeActivity.class.getName(), nextClass(landing));
        Intent pin = shadowOf(landing).getNextStartedActivity();
        // The PIN screen is told apart here by its setup extra rather than by its class.
        assertTrue(pin.getBooleanExtra("com.rallerel.rallerel.activity_opened_for_pin_setup", false));
        assertEquals(FindYourBrokerageActivity.class.getName(), nextClass(landing));
        assertEquals(HomeActivity.class.getName(), nextClass(landing));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void signInShowsAWrongPasswordThenSetsUpThePinOnTheFirstSignInAndOpensHome() throws Exception {
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        Activity landing = AppUnderTest.launch();
        landing.findViewById(R.id.landing_button_signin).performClick();
        Intent signInIntent = shadowOf(landing).getNextStartedActivity();
        Activity signIn = start(signInIntent);
        type(signIn, R.id.signin_username_field, "jane_doe");
        type(signIn, R.id.signin_password_field, "secret2");
        signIn.findViewById(R.id.signin_signin_button).performClick();
        // The wrong-password toast depends on the backend's answer, so it is awaited. No current
        // user may be stored after the failed attempt.
        AppUnderTest.await(() -> "Sorry, but your password doesn't match your username.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesWrapper.getCurrentUser());

        type(signIn, R.id.signin_password_field, "secret1");
        signIn.findViewById(R.id.signin_signin_button).performClick();
        AppUnderTest.await(() -> SharedPreferencesWrapper.getCurrentUser() != null);
        // The id the app stores after sign-in must equal the id the backend holds for jane_doe.
        assertEquals(backend.state.user("jane_doe").obfuscatedId, SharedPreferencesWrapper.getObfuscatedUserId());
        // After the first successful sign-in, Welcome (with postLogin) is started first and the
        // PIN setup second. The two getNextStartedActivity calls read them in that order.
        Intent welcome = shadowOf(signIn).getNextStartedActivity();
        assertTrue(welcome.getBooleanExtra("postLogin", false));
        Intent pinIntent = shadowOf(signIn).getNextStartedActivity();
        Activity pin = start(pinIntent);
        // The first four digits set the PIN and the second four confirm it. An equal pair
        // completes the setup.
        enterPin(pin, "1234");
        enterPin(pin, "1234");
        // The PIN result makes sign-in finish. Sign-in's own result then makes landing open Home
        // with ByPassPIN set, which, as the Home test below shows, keeps Home from asking for the
        // PIN just set.
        returnResult(signIn, pinIntent, pin);
        assertTrue(signIn.isFinishing());

        returnResult(landing, signInIntent, signIn);
        Intent home = shadowOf(landing).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ByPassPIN", false));
    }

    @Test
    public void forgotPasswordRefusesUnknownAndBadInputThenConfirmsAndCloses() throws Exception {
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        Activity landing = AppUnderTest.launch();
        landing.findViewById(R.id.landing_button_signin).performClick();
        Activity signIn = start(shadowOf(landing).getNextStartedActivity());
        signIn.findViewById(R.id.signin_forgotpassword_button).performClick();
        Activity forgot = start(shadowOf(signIn).getNextStartedActivity());
        type(forgot, R.id.forgotpassword_username_field, "john_roe");
        type(forgot, R.id.forgotpassword_email_field, "john@mail.example");
        forgot.findViewById(R.id.forgotpassword_reset_button).performClick();
        // An unknown username is only found out from the backend, so this toast is awaited.
        AppUnderTest.await(() -> "Sorry, but we don't recognize your username.".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.forgotpassword_username_field, "jane_doe");
        type(forgot, R.id.forgotpassword_email_field, "jane@mail");
        forgot.findViewById(R.id.forgotpassword_reset_button).performClick();
        // With a known username, "jane@mail" is refused locally, and the toast is checked
        // immediately.
        assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.forgotpassword_email_field, "jane@mail.example");
        forgot.findViewById(R.id.forgotpassword_reset_button).performClick();
        AppUnderTest.await(forgot::isFinishing);
        assertEquals("Please check your email for your new password.", ShadowToast.getTextOfLatestToast());
        // Only the valid request reaches the backend's reset list. Neither earlier refusal adds an
        // entry, so the list holds exactly one name.
        assertEquals(java.util.List.of("jane_doe"), backend.state.passwordResets);
    }

    @Test
    public void aPinSetUpIsAskedWhenTheAppComesBackAndAWrongOneCountsUp() throws Exception {
        // The PIN setup is run for a current user set straight into preferences, with no sign-in.
        SharedPreferencesWrapper.setCurrentUser("jane_doe");
        Activity setup = start(new Intent(RuntimeEnvironment.getApplication(), PinActivity.class)
                .putExtra("com.rallerel.rallerel.activity_opened_for_pin_setup", true));
        enterPin(setup, "1234");
        // A confirmation that differs from the first entry, 1234 then 4321, is refused with the
        // confirmation error. The next two entries start the setup again.
        enterPin(setup, "4321");
        assertEquals(ErrorMessageConstants.ERROR_PIN_CONFIRMATION, ShadowToast.getTextOfLatestToast());
        enterPin(setup, "1234");
        enterPin(setup, "1234");
        assertEquals(PinActivity.RESULT_CODE_PIN, shadowOf(setup).getResultCode());
        // The extra defaults to true here, so the check fails if pin_skip is missing as well as if
        // it is true.
        assertFalse(shadowOf(setup).getResultIntent().getBooleanExtra("pin_skip", true));

        // A protected screen goes to the background and comes back after the timeout.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause().stop();
        // Moving the stored pause time back by PIN_TIMEOUT makes the pause look that long ago
        // without waiting in real time, so the resume that follows asks for the PIN.
        NonPersistentApplicationStore.sActivityLastPauseTime -= PinCodeHelper.PIN_TIMEOUT;
        welcome.restart().start().resume();
        Intent lock = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), lock.getComponent().getClassName());
        Activity unlock = start(lock);
        enterPin(unlock, "1111");
        assertEquals(ErrorMessageConstants.ERROR_PIN_WRONG, ShadowToast.getTextOfLatestToast());
        // One wrong entry after the reset in setUp leaves 4 tries, and this text is expected to
        // say so.
        assertEquals("You have 4 tries left before you are logged out.",
                ((TextView) unlock.findViewById(R.id.pin_you_left_try_before_logout_text)).getText().toString());
        enterPin(unlock, "1234");
        assertTrue(unlock.isFinishing());
        // A correct PIN closes the lock screen and sets the wrong-PIN counter back to 0.
        assertEquals(0, MainNonPersistentApplicationStore.getWrongPinCounter());
    }

    @Test
    public void ourSecurityOpensItsFaqInTheBrowserAndHowItWorksLeadsToSignUp() throws Exception {
        Activity landing = AppUnderTest.launch();
        landing.findViewById(R.id.landing_button_oursecurity).performClick();
        Activity ourSecurity = start(shadowOf(landing).getNextStartedActivity());
        ourSecurity.findViewById(R.id.oursecurity_faq_button).performClick();
        Activity browser = start(shadowOf(ourSecurity).getNextStartedActivity());
        assertEquals("Security FAQ", browser.getTitle().toString());
        assertEquals(RallerelWebLinkConstants.WEB_LINK_FAQ,
                shadowOf((WebView) browser.findViewById(R.id.web_browser_webview)).getLastLoadedUrl());

        landing.findViewById(R.id.landing_button_howitworks).performClick();
        Intent howItWorksIntent = shadowOf(landing).getNextStartedActivity();
        Activity howItWorks = start(howItWorksIntent);
        howItWorks.findViewById(R.id.howitworks_startnow_button).performClick();
        Intent signUp = shadowOf(howItWorks).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // Stands in for sign-up answering How It Works with RESULT_CODE_FOR_OPENING_SIGN_UP. How
        // It Works then passes a result to landing, which continues as it does after a sign-up,
        // starting with Welcome.
        shadowOf(howItWorks).receiveResult(signUp, LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP, null);
        returnResult(landing, howItWorksIntent, howItWorks);
        assertEquals(WelcomeActivity.class.getName(), nextClass(landing));
    }

    @Test
    public void welcomeAfterSignInAndTheFiveEduPagesEndWithDone() throws Exception {
        Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("postLogin", true));
        assertEquals(welcome.getString(R.string.post_login_header_text),
                ((TextView) welcome.findViewById(R.id.post_register_header_textview)).getText().toString());
        // Back on the post-login welcome is swallowed. Only the get-started button closes it.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.post_register_get_started_button).performClick();
        assertTrue(welcome.isFinishing());

        Activity edu = start(new Intent(RuntimeEnvironment.getApplication(), EduActivity.class)
                .putExtra("ByPassPIN", true));
        ViewPager pager = (ViewPager) edu.findViewById(R.id.edu_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        MenuItem skip = shadowOf(edu).getOptionsMenu().findItem(R.id.menu_skip_edu);
        assertEquals(edu.getString(R.string.skip), skip.getTitle().toString());
        // Pages are indexed from 0, so item 4 is the last of 5. There the skip item reads Done and
        // the title reads "5 of 5".
        pager.setCurrentItem(4);
        assertEquals(edu.getString(R.string.done), skip.getTitle().toString());
        assertEquals("5 of 5", edu.getActionBar().getTitle().toString());
        shadowOf(edu).clickMenuItem(R.id.menu_skip_edu);
        assertTrue(edu.isFinishing());
    }

    @Test
    public void signingOutFromHomesMenuClearsTheSessionAndLandingOpensSignIn() throws Exception {
        HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
        HomeActivity home = HomeData.startHome();
        shadowOf(home).clickMenuItem(R.id.menu_signout);
        // Sign-out asks for confirmation in a dialog, and the yes button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(home.isFinishing());
        assertNull(SharedPreferencesWrapper.getCurrentUser());
        // Sign-out must empty the shared cookie store as well as clear the current user.
        assertTrue(NonPersistentApplicationStore.sCookieStore.getCookies().isEmpty());

        // HomeData.started gives the intent recorded for Landing. From there landing opens
        // sign-in, and forcedLogOut must be explicitly false, because the default of true would
        // fail the check.
        Activity landing = start(HomeData.started(LandingActivity.class));
        Intent signIn = shadowOf(landing).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("forcedLogOut", true));
    }

    @Test
    public void homeOpensTheTutorialOncePerUserAndAsksThePinUnlessBypassed() throws Exception {
        HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
        SharedPreferencesWrapper.setPinForCurrentUser("1357");
        // The key is the current user name followed by "ED". Removing it makes the tutorial count
        // as not yet shown for this user.
        SharedPreferencesManager.getSharedInstance().removeKeyAndData(SharedPreferencesWrapper.getCurrentUser() + "ED");
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;

        Intent fromLanding = shadowOf(AppUnderTest.launch()).getNextStartedActivity();
        Robolectric.buildActivity(HomeActivity.class, fromLanding).setup();
        // Edu and PIN are compared as sets, because the order in which Home starts them is not
        // checked.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(EduActivity.class.getName(), PinActivity.class.getName())),
                new java.util.HashSet<>(startedScreens()));

        Intent bypassed = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("ByPassPIN", true);
        Robolectric.buildActivity(HomeActivity.class, bypassed).setup();
        // The tutorial was shown in the first build and ByPassPIN skips the lock, so the second
        // build starts nothing.
        assertEquals(java.util.Collections.emptyList(), startedScreens());
    }

    /**
     * Drains every intent the application recorded, in order, until it returns null. A later call
     * therefore sees only newer starts.
     */
    private static java.util.List<String> startedScreens() {
        java.util.List<String> screens = new java.util.ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            screens.add(next.getComponent().getClassName());
        }
        return screens;
    }

    // helpers
    private static Activity start(Intent intent) throws Exception {
        // The intent's component names the class, which is loaded by name, so any screen an
        // earlier screen started can be built and set up with its original extras.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void returnResult(Activity parent, Intent request, Activity child) {
        // Hands the child's result code and data to the parent as the result for the intent that
        // started it, the way onActivityResult delivers them.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String nextClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void enterPin(Activity pin, String digits) {
        int[] keys = {R.id.pin_number_button_0, R.id.pin_number_button_1, R.id.pin_number_button_2,
                R.id.pin_number_button_3, R.id.pin_number_button_4, R.id.pin_number_button_5,
                R.id.pin_number_button_6, R.id.pin_number_button_7, R.id.pin_number_button_8,
                R.id.pin_number_button_9};
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' maps the characters '0' to '9' onto indexes 0 to 9, so "1234" clicks
            // buttons 1, 2, 3, 4. Any other character falls outside the array.
            pin.findViewById(keys[digit - '0']).performClick();
        }
    }
}
