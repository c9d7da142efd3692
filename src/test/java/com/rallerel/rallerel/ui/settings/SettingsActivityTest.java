/*
 * Drives SettingsActivity under Robolectric against a ReplacementBackend that is started, given a
 * user and signed into before each test, and checks what the settings list shows and what each row
 * does. A listener on RestfulServiceHelper records every finished REST request, so a test notes
 * the count, acts, and then waits until the count has grown by the number of requests that action
 * should send. Rows are addressed by adapter position: row() scrolls one into view, and checked,
 * subtitle and tap read or click through it. Tests then assert on the backend's stored user,
 * toasts, dialogs, shared preferences and the intents Settings started.
 */
package com.rallerel.rallerel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.utilslibrary.security.AdvancedCryptoManager;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.PinActivity;
import com.rallerel.rallerel.ui.activities.WebBrowserActivity;
import com.rallerel.rallerel.ui.activities.myportfolio.MyPortfolioActivity;
import com.rallerel.rallerel.utils.NotificationsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Settings, opened as Home's menu opens it, for a user signed in through the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ReplacementBackend backend;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private ListView list;
    /**
     * Ids of finished requests in the order they finished. Only its size is used, as a counter
     * compared with a count taken just before an action.
     */
    private final List<Integer> finished = new ArrayList<>();
    /**
     * Ignores the response code and data and keeps only the id, so a failed request counts as
     * finished just like a successful one.
     */
    private final RestfulServiceHelper.OnRequestFinishedListener counter = (id, code, data) -> finished.add(id);

    @Before
    public void signIn() throws Exception {
        // The user must exist on the backend and be signed in before Settings opens, because open
        // waits for that user's info and notification settings to load.
        backend = AppUnderTest.startBackend();
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        assertTrue(AppUnderTest.signIn("jane_doe", "secret1"));
        RestfulServiceHelper.from(RuntimeEnvironment.getApplication()).addOnRequestFinishedListener(counter);
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Undoes the registration made in signIn before the backend stops.
        RestfulServiceHelper.from(RuntimeEnvironment.getApplication()).removeOnRequestFinishedListener(counter);
        backend.stop();
    }

    @Test
    public void settingsShowTheUsersDetailsAndNotificationSettings() throws Exception {
        // Only this backend setting is turned off, and the test expects row 10 to be the one left
        // unchecked while rows 6, 7 and 9 stay checked.
        backend.state.user("jane_doe").notifications.put("portfolioBriefingWeekly", false);
        open();
        assertEquals("jane@mail.example", subtitle(2));
        assertEquals("jane_doe", subtitle(4));
        // Row 9 must also be enabled, so its switch is usable once the settings have loaded.
        assertTrue(checked(6) && checked(7) && checked(9) && row(9).isEnabled());
        assertFalse(checked(10));

        // Tapping the username row only opens a message dialog; it offers no edit field.
        tap(4);
        assertEquals("Your username is a permanent assignment that cannot be changed.",
                text(ShadowDialog.getLatestDialog(), R.id.dialog_simple_text_message));
    }

    @Test
    public void withoutTheUserInfoTheLabelsAreClearedAndTheFailureShown() throws Exception {
        // Clearing the session cookies makes both startup requests fail. open still finishes
        // waiting, because the listener counts failed requests too.
        NonPersistentApplicationStore.sCookieStore.clear();
        open();
        assertEquals("", subtitle(2));
        assertEquals("", subtitle(4));
        assertEquals("The server could not process your request (HTTP 401). Please try again.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewEmailAndANewPasswordAreKeptByTheBackend() throws Exception {
        open();
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialog_with_edit_field_input, "jane.doe@mail.example");
        // Confirming a new email is expected to lead to two finished requests before the dialog
        // closes and the subtitle updates.
        press(dialog, R.id.dialog_with_edit_field_positive, 2);
        assertFalse(dialog.isShowing());
        assertEquals("You have successfully changed your email address!", ShadowToast.getTextOfLatestToast());
        assertEquals("jane.doe@mail.example", subtitle(2));
        assertEquals("jane.doe@mail.example", backend.state.user("jane_doe").email);

        // One request, the password change; the sign-ins that follow confirm that the backend now
        // holds the new password.
        changePassword("secret1", "n&wpass", "n&wpass", 1);
        assertEquals("You have successfully changed your password!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUnderTest.signIn("jane_doe", "secret1"));
        assertTrue(AppUnderTest.signIn("jane_doe", "n&wpass"));
    }

    @Test
    public void aBadEmailKeepsTheDialogAndTheBackendsRefusalIsShown() throws Exception {
        // A second user already holds the address tried second, so the backend refuses it as
        // taken.
        backend.state.addUser("john_doe", "john@mail.example", "secret2");
        open();
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialog_with_edit_field_input, "jane.doe@mail");
        // The malformed address is refused on the device with no request sent, and the dialog
        // stays open for another try.
        press(dialog, R.id.dialog_with_edit_field_positive, 0);
        assertTrue(dialog.isShowing());
        assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.dialog_with_edit_field_input, "john@mail.example");
        // This address passes the local check and reaches the backend (one request). Its refusal
        // is shown as a toast, and the subtitle keeps the old address.
        press(dialog, R.id.dialog_with_edit_field_positive, 1);
        assertEquals("That email address is already used by another account.", ShadowToast.getTextOfLatestToast());
        assertEquals("jane@mail.example", subtitle(2));
    }

    @Test
    public void passwordsAreCheckedBeforeAndRefusedByTheBackend() throws Exception {
        open();
        // A password that is too short and one that does not match its confirmation are both
        // refused locally, with zero requests each.
        changePassword("secret1", "short", "short", 0);
        assertEquals("Your password should be at least 6 characters long.", ShadowToast.getTextOfLatestToast());
        changePassword("secret1", "newpass1", "newpass2", 0);
        assertEquals("Your new passwords do not match.", ShadowToast.getTextOfLatestToast());
        // Unlike the email dialog, the password dialog is expected to be closed after a local
        // refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A wrong old password passes the local checks and is refused by the backend. The app
        // shows a generic error, and the stored password stays unchanged.
        changePassword("secret9", "newpass1", "newpass1", 1);
        assertEquals("Oops! Something went wrong while processing your request.  Let us know at android-support@mail.example.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", backend.state.user("jane_doe").password);
    }

    @Test
    public void aNotificationSwitchIsStoredForTheUserAndReadBack() throws Exception {
        open();
        int before = finished.size();
        tap(6);
        assertFalse(checked(6));
        // The row is expected to be disabled while its request runs and enabled again once that
        // one request finishes.
        assertFalse(row(6).isEnabled());
        awaitResults(before + 1);
        assertTrue(row(6).isEnabled());
        assertEquals(false, backend.state.user("jane_doe").notifications.get("portfolioMorningMoversAlertMobile"));

        // opened again (here with the local flag lost), the backend's copy is shown
        NotificationsHelper.setMoversPushNotificationStatus(true);
        open();
        // The local flag was set to true, yet the row is unchecked, because the reopened Settings
        // shows the value stored on the backend.
        assertFalse(checked(6));
        assertTrue(checked(7) && checked(9) && checked(10));
    }

    @Test
    public void eachSwitchWhoseRequestFailsFlipsBack() throws Exception {
        open();
        // The cookies are cleared only after open, so loading succeeds but every switch request
        // fails.
        NonPersistentApplicationStore.sCookieStore.clear();
        for (int position : new int[] {6, 7, 9, 10}) {
            int before = finished.size();
            tap(position);
            // The checkbox flips as soon as it is tapped, before any result arrives.
            assertFalse(checked(position));
            awaitResults(before + 1);
            // Once its request has failed, each switch is expected to be checked again.
            assertTrue("row " + position, checked(position));
        }
    }

    @Test
    public void aSwitchTappedOfflineStaysAsItWasAndTheSwitchesStayUsable() throws Exception {
        open();
        // The connection is expected to be down only inside this try block, which closes the
        // returned handle on exit.
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            tap(6);
            assertEquals("No internet connection. Network access is required for the app to work properly.",
                    ShadowToast.getTextOfLatestToast());
            // Offline, no request is sent, so the checkbox, the local movers flag and the enabled
            // state of every switch row all stay as they were.
            assertTrue(checked(6));
            assertTrue(NotificationsHelper.isMoversPushNotificationIsActive());
            assertTrue(row(6).isEnabled() && row(7).isEnabled() && row(9).isEnabled() && row(10).isEnabled());
        }
    }

    @Test
    public void securityPinIsTurnedOnAndOff() throws Exception {
        open();
        assertFalse(checked(12));
        tap(12);
        // Turning the PIN on goes through PinActivity. The stored value is compared with
        // AdvancedCryptoManager's hash of the entered PIN, not with the digits themselves.
        enterPinTwice("1234");
        assertTrue(checked(12));
        assertEquals(AdvancedCryptoManager.getHash("1234", ""), SharedPreferencesWrapper.getPinForCurrentUser());

        tap(12);
        assertFalse(checked(12));
        // Turning the PIN off needs no PIN screen, and the stored value is expected to become 0.
        assertEquals("0", SharedPreferencesWrapper.getPinForCurrentUser());
    }

    @Test
    public void cancellingThePinScreenLeavesThePinOff() throws Exception {
        open();
        tap(12);
        PinActivity pin = followToPinScreen();
        // Skipping from the PIN screen's menu finishes that screen, and its result is handed back
        // to Settings by hand.
        shadowOf(pin).clickMenuItem(R.id.menu_skip_pin);
        returnToSettings(pin);
        assertFalse(checked(12));
        // After a skip the test expects 1, a different stored value from the 0 left by turning the
        // PIN off.
        assertEquals("1", SharedPreferencesWrapper.getPinForCurrentUser());
    }

    @Test
    public void screenshotSwitchAndPortfolios() throws Exception {
        open();
        assertFalse(checked(13));
        assertTrue(isSecure());
        tap(13);
        assertTrue(checked(13));
        // The secure flag is checked only after a pause and a resume, so the switch is expected to
        // take effect on resume rather than at once.
        controller.pause().resume();
        assertFalse(isSecure());

        // Row 1 has no checkable layout, so tap sends it through the list's item click.
        tap(1);
        assertEquals(MyPortfolioActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkContactShareAndRateRows() throws Exception {
        open();
        // These rows lie far down the list, and they are reachable because row() scrolls them into
        // view first.
        tap(14);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.investco.example/security", page.getStringExtra("RalleRelWebBrowserUrl"));
        assertEquals("How we keep you safe", page.getStringExtra("RalleRelWebBrowserTitle"));

        tap(28);
        // Contact and share each start a chooser, and chosen() unwraps the send intent inside it.
        Intent contact = chosen();
        assertEquals("support@investco.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(30);
        Intent share = chosen();
        assertEquals("Check out RalleRel for Android!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rallerel.rallerel"));

        // Rate starts a view intent on a market: URI directly, without a chooser.
        tap(31);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.rallerel.rallerel", rate.getDataString());
    }

    // ------------------------------------------------------------------------------------------

    /** Starts Settings as Home's menu does and waits for the user info and notification settings. */
    private void open() throws Exception {
        // The count is taken before the old Settings is torn down and the new one built, so every
        // request started during setup is counted.
        int before = finished.size();
        if (controller != null) {
            // Lets a test reopen Settings. The earlier instance is paused, stopped and destroyed
            // in the order Android uses.
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        settings = controller.get();
        list = (ListView) settings.findViewById(R.id.settings_listview);
        // Waits for two requests, the user info and the notification settings, which the later
        // subtitle and checkbox reads both need.
        awaitResults(before + 2);
    }

    private void awaitResults(int count) throws Exception {
        // The condition is already met when count is no higher than the current size, as happens
        // for press with zero requests.
        AppUnderTest.await(() -> finished.size() >= count);
    }

    /** The row as the list shows it, scrolled into view. */
    private View row(int position) {
        // setSelection scrolls the target into view, and idling the main looper lets the list lay
        // out its children.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView holds children only for visible rows, so the child index is the position minus
        // the first visible position; for example, position 28 with 20 first visible is child 8.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String subtitle(int position) {
        return ((TextView) row(position).findViewById(R.id.settings_subtitle_subtitle)).getText().toString();
    }

    private boolean checked(int position) {
        return ((CheckBox) row(position).findViewById(R.id.settings_checkbox)).isChecked();
    }

    /** A tap on the row: a switch row takes it itself, any other row goes to the list. */
    private void tap(int position) {
        View row = row(position);
        // A switch row contains a checkable layout that handles its own click, and clicking that
        // layout is how a switch toggles here.
        View switchRow = row.findViewById(R.id.settings_checkable_layout);
        if (switchRow != null) {
            switchRow.performClick();
        } else {
            // The position also serves as the item id.
            list.performItemClick(row, position, position);
        }
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses a dialog button and waits for the requests it leads to (none: none was sent). */
    private void press(Dialog dialog, int button, int requests) throws Exception {
        int before = finished.size();
        dialog.findViewById(button).performClick();
        // When zero requests are expected, no started service may be pending, which shows the
        // action stopped before any request was sent.
        if (requests == 0) {
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        }
        awaitResults(before + requests);
    }

    private void changePassword(String old, String typed, String confirmed, int requests) throws Exception {
        // Row 3 opens the change password dialog.
        tap(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialog_change_password_old, old);
        type(dialog, R.id.dialog_change_password_new, typed);
        type(dialog, R.id.dialog_change_password_confirmation, confirmed);
        press(dialog, R.id.dialog_change_password_positive, requests);
    }

    /** The PIN screen Settings started for its result, as Android starts it. */
    private PinActivity followToPinScreen() {
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // Settings is expected to start the PIN screen with this request code.
        assertEquals(1234, started.requestCode);
        // Built from the recorded intent, because Robolectric records the start instead of
        // launching the activity.
        return Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();
    }

    private void returnToSettings(PinActivity pin) {
        assertTrue(pin.isFinishing());
        // Hands the PIN screen's result code and data to Settings for the recorded request, as
        // Android does when the screen returns.
        shadowOf(settings).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    private void enterPinTwice(String pin) {
        PinActivity screen = followToPinScreen();
        // The whole PIN is keyed in two rounds.
        for (int round = 0; round < 2; round++) {
            for (char digit : pin.toCharArray()) {
                // digit - '0' gives the button index; for example, '3' gives 3 and so
                // pin_number_button_3.
                screen.findViewById(DIGITS[digit - '0']).performClick();
            }
        }
        returnToSettings(screen);
    }

    /**
     * Indexed by digit value, so the order must stay 0 to 9.
     */
    private static final int[] DIGITS = {R.id.pin_number_button_0, R.id.pin_number_button_1,
            R.id.pin_number_button_2, R.id.pin_number_button_3, R.id.pin_number_button_4,
            R.id.pin_number_button_5, R.id.pin_number_button_6, R.id.pin_number_button_7,
            R.id.pin_number_button_8, R.id.pin_number_button_9};

    private boolean isSecure() {
        // Window flags form a bitmask, and a nonzero AND means FLAG_SECURE is set, which blocks
        // screenshots of the window.
        return (settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** The intent the user picks an app for, from the chooser Settings started. */
    private Intent chosen() {
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT carries the intent that the chooser offers apps for.
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        return chosen;
    }
}
