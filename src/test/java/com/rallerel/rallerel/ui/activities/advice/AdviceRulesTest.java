/*
 * Runs each advice and advisor screen under Robolectric against a replacement backend that is
 * started fresh in setUp and stopped in tearDown. The screens are driven through helpers shared
 * with AdviceJobsTest: start, click, next and fillScheduleForm. Outcomes are read from the latest
 * dialog or toast and from the backend's recorded appointments and contact requests, which stay
 * empty whenever input is refused. The static NonPersistentApplicationStore is shared by screens
 * and tests, so it is reset before every test; several tests write a zip code or specialty into
 * its current advisor data object before starting a screen that reads it.
 */
package com.rallerel.rallerel.ui.activities.advice;

import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.adviceIntent;
import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.click;
import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.fillScheduleForm;
import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.indexOfType;
import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.next;
import static com.rallerel.rallerel.ui.activities.advice.AdviceJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the advice and advisor jobs rest on: zip codes, specialties, the schedule form. */
@RunWith(RobolectricTestRunner.class)
public class AdviceRulesTest {

    /**
     * Created per test; its state lists are checked to prove that a refused form sent nothing.
     */
    private ReplacementBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // The store is static and outlives a single test, so the pause time and the advisor data
        // object are reset here before any screen starts.
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;
        NonPersistentApplicationStore.currentAdvisorDataObject = new AdvisorDataObject();
        AdviceJobsTest.addSaver(backend);
    }

    @After
    public void tearDown() {
        // Stopping it after every test lets the next startBackend begin with empty state.
        backend.stop();
    }

    @Test
    public void theZipDialogAndTheZipQuestionTakeOnlyFiveCharacters() throws Exception {
        AdviceDetails details = start(AdviceDetails.class, adviceIntent(2));
        ListView list = details.findViewById(R.id.advice_details_listview);
        // The list fills asynchronously, so the test waits for a row of type 14 at an index above
        // zero before it clicks anything.
        AppUnderTest.await(() -> indexOfType(list.getAdapter(), 14) > 0);
        // Clicking the first row of type 5 opens the zip dialog, which is then read back as the
        // latest dialog.
        click(list, indexOfType(list.getAdapter(), 5));
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.dialog_with_edit_field_input)).setText("1234");
        zip.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        assertEquals("Please provide a 5 digit zip code.", ShadowToast.getTextOfLatestToast());
        assertTrue(zip.isShowing());

        // The question screen gives different warnings for an empty field and a short one, so both
        // cases are checked; a null from next means no activity was started.
        Activity question = start(AdvisorQuestion4.class, new Intent());
        question.findViewById(R.id.advisor_question4_button).performClick();
        assertEquals("Please provide your zip code.", warning());
        ((EditText) question.findViewById(R.id.advisor_question4_zip_code)).setText("1234");
        question.findViewById(R.id.advisor_question4_button).performClick();
        assertEquals("Please provide a 5 digit zip code.", warning());
        assertNull(next(question));
    }

    @Test
    public void aZipCodeTheServerDoesNotKnowOrWithNoAdvisorNearIsSaidSo() throws Exception {
        AdviceDetails details = start(AdviceDetails.class, adviceIntent(2));
        ListView list = details.findViewById(R.id.advice_details_listview);
        AppUnderTest.await(() -> indexOfType(list.getAdapter(), 14) > 0);
        click(list, indexOfType(list.getAdapter(), 5));
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.dialog_with_edit_field_input)).setText("00000");
        zip.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        // The zip dialog counts as answered once a different dialog replaces it; that dialog is
        // the warning built from the server's reply.
        AppUnderTest.await(() -> ShadowDialog.getLatestDialog() != zip);
        assertEquals("We can't recognize your zip code. Please try again.", warning());
        assertEquals(-1, indexOfType(list.getAdapter(), 13)); // no wait row left

        // AdvisorList reads the zip from the shared store, not from its intent, so the code must
        // be set before the screen starts.
        NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode("00000");
        AdvisorList unknown = start(AdvisorList.class, new Intent());
        AppUnderTest.await(() -> unknown.findViewById(R.id.advisor_wrong_zip_textview).getVisibility() == View.VISIBLE);
        // Once the wrong-zip text shows, the progress bar must be hidden again.
        assertEquals(View.GONE, unknown.findViewById(R.id.advisor_loading_progressbar).getVisibility());

        NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode("30301"); // Atlanta: nobody there
        AdvisorList nobody = start(AdvisorList.class, new Intent());
        AppUnderTest.await(() -> nobody.findViewById(R.id.advisor_noadvisor_linearlayout).getVisibility() == View.VISIBLE);
        // A known zip with no advisors near shows the no-advisor layout and not the wrong-zip
        // text, so the two outcomes stay apart.
        assertEquals(View.GONE, nobody.findViewById(R.id.advisor_wrong_zip_textview).getVisibility());
    }

    @Test
    public void eachSpecialtyComesBackWithItsCodeAndThatCodeChecksItAgain() throws Exception {
        AdvisorSpecialties first = start(AdvisorSpecialties.class, new Intent());
        RadioGroup group = first.findViewById(R.id.advisor_specialities_radio_group);
        int checked = 0;
        // Only RadioButton children are counted, because the group may hold other views.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                button.performClick();
                // A click sets a result without the test finishing the screen; the name extra must
                // equal the button's label.
                Intent result = shadowOf(first).getResultIntent();
                assertEquals(AdvisorSpecialties.ACTIVITY_RESULT, shadowOf(first).getResultCode());
                assertEquals(button.getText().toString(), result.getStringExtra("advisorSpecialtiesName"));

                // The int code is fed back through the store (minus one if the extra is missing),
                // and a new screen must check the same button, proving the round trip from button
                // to code and back.
                NonPersistentApplicationStore.currentAdvisorDataObject.setSpecialties(result.getIntExtra("advisorSpecialtiesValue", -1));
                AdvisorSpecialties again = start(AdvisorSpecialties.class, new Intent());
                assertEquals(button.getId(), ((RadioGroup) again.findViewById(R.id.advisor_specialities_radio_group)).getCheckedRadioButtonId());
                // opened and left with Back, the screen still answers with the specialty checked
                assertEquals(button.getText().toString(), shadowOf(again).getResultIntent().getStringExtra("advisorSpecialtiesName"));
                checked++;
            }
        }
        // The number of specialty buttons; this changes if a specialty is added or removed.
        assertEquals(10, checked);
    }

    @Test
    public void theScheduleFormAsksForEachMissingFieldAFutureDateAndAnEmailAddress() throws Exception {
        ScheduleConsultation schedule = start(ScheduleConsultation.class, scheduling("a6", "o6"));
        // Submitting the empty form must open no sending dialog, and each field's hint names what
        // is missing, in the order of the two arrays.
        schedule.findViewById(R.id.advisor_details_schedule_consultation).performClick();
        int[] fields = {R.id.schedule_date, R.id.schedule_time, R.id.schedule_contactby, R.id.schedule_yourname,
                R.id.schedule_phoneno, R.id.schedule_email};
        String[] hints = {"Please add a date.", "Please add a time.", "Please add your preferred contact.",
                "Please add your name.", "Please add phone number.", "Please add email address."};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(hints[i], ((EditText) schedule.findViewById(fields[i])).getHint().toString());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // All fields are filled and then the email is replaced by one the form refuses; after the
        // click the field is emptied and still no dialog appears.
        fillScheduleForm(schedule);
        ((EditText) schedule.findViewById(R.id.schedule_email)).setText("sam@mail");
        schedule.findViewById(R.id.advisor_details_schedule_consultation).performClick();
        assertEquals("", ((EditText) schedule.findViewById(R.id.schedule_email)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // After this click the contact field reads Office Visit.
        schedule.findViewById(R.id.schedule_contactby).performClick();
        assertEquals("Office Visit", ((EditText) schedule.findViewById(R.id.schedule_contactby)).getText().toString());
        schedule.findViewById(R.id.schedule_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate; this day lies in the past, so it is refused with a
        // toast and the date filled in earlier stays.
        picker.updateDate(2011, 0, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted date callback and its toast before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid date.", ShadowToast.getTextOfLatestToast());
        assertEquals("6/15/2030", ((EditText) schedule.findViewById(R.id.schedule_date)).getText().toString());
        // None of the refused submissions above reached the backend.
        assertTrue(backend.state.appointments.isEmpty());
    }

    @Test
    public void anAppointmentTheServerRefusesIsSaidSoUnlessTheScreenIsGoneAndWithoutAConnectionTheDialogComesDown() throws Exception {
        // An office id that does not belong to the advisor makes the backend refuse the
        // appointment.
        ScheduleConsultation refused = start(ScheduleConsultation.class, scheduling("a6", "o1")); // another office's
        fillScheduleForm(refused);
        refused.findViewById(R.id.advisor_details_schedule_consultation).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The warning is read only after the sending dialog has closed.
        AppUnderTest.await(() -> !sending.isShowing());
        assertEquals("Invalid response from the server, please check input data.", warning());
        assertTrue(backend.state.appointments.isEmpty());

        // A controller is used so the screen can be paused, stopped and destroyed while its
        // request is still out.
        ActivityController<ScheduleConsultation> left = Robolectric.buildActivity(ScheduleConsultation.class,
                scheduling("a6", "o1")).setup();
        fillScheduleForm(left.get());
        left.get().findViewById(R.id.advisor_details_schedule_consultation).performClick();
        Dialog leftSending = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        HomeData.settle();
        // With the screen gone, no warning replaces the sending dialog as the latest one.
        assertSame(leftSending, ShadowDialog.getLatestDialog());

        // Closing the resource at the end of the block brings the connection back, even if an
        // assertion fails.
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            ScheduleConsultation offline = start(ScheduleConsultation.class, scheduling("a6", "o6"));
            fillScheduleForm(offline);
            offline.findViewById(R.id.advisor_details_schedule_consultation).performClick();
            assertEquals("No internet connection. Network access is required for the app to work properly.",
                    ShadowToast.getTextOfLatestToast());
            // With no connection, the toast is shown and the sending dialog is dismissed rather
            // than left up.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void theAssetsQuestionsYesNeedsAValueAndTheFactSheetAValidEmail() throws Exception {
        Activity question = start(AdvisorQuestion3.class, new Intent());
        // Yes with no assets value gives a warning and starts nothing; with a value, the next
        // screen is question 4.
        question.findViewById(R.id.advisor_question3_yes_button).performClick();
        assertEquals("Please enter the value of your other assets.", warning());
        assertNull(next(question));
        ((EditText) question.findViewById(R.id.advisor_question3_value_assets)).setText("25000");
        question.findViewById(R.id.advisor_question3_yes_button).performClick();
        assertEquals(AdvisorQuestion4.class.getName(), next(question).getComponent().getClassName());

        AdviserObject advisor = new AdviserObject();
        advisor.setName("Lakeshore Advisors");
        // The fact sheet takes its advisor from the advisor_details extra.
        AdvisorFactSheet factSheet = start(AdvisorFactSheet.class, new Intent().putExtra("advisor_details", advisor));
        factSheet.findViewById(R.id.advisor_fact_sheet_emailme_button).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.dialog_with_edit_field_input)).setText("sam at mail");
        email.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());
        // A still-visible positive button shows that the dialog stayed open for another try.
        assertEquals(View.VISIBLE, email.findViewById(R.id.dialog_with_edit_field_positive).getVisibility());
        // Running the started services lets any queued request reach the backend, so an empty
        // contactRequests list proves nothing was sent.
        AppUnderTest.runStartedServices();
        assertTrue(backend.state.contactRequests.isEmpty());
    }

    @Test
    public void withoutAConnectionTheCallAndEmailDialogsDoNotThankAndNoWaitRowIsLeft() throws Exception {
        Intent advice = adviceIntent(2);
        try (AutoCloseable noConnection = AppUnderTest.offline()) {
            AdviceDetails details = start(AdviceDetails.class, advice);
            ListView list = details.findViewById(R.id.advice_details_listview);
            // Offline, the list is built without the wait row of type 13.
            assertEquals(-1, indexOfType(list.getAdapter(), 13)); // no wait row left
            // A row of type 4 opens the call dialog.
            click(list, indexOfType(list.getAdapter(), 4));
            Dialog call = ShadowDialog.getLatestDialog();
            ((EditText) call.findViewById(R.id.dialog_with_edit_field_input)).setText("5550100");
            call.findViewById(R.id.dialog_with_edit_field_positive).performClick();
            // The label keeps its prompt and the button stays visible, so no thanks is shown
            // without a connection.
            assertEquals("Set up a free portfolio review with a quick 5 minute call.",
                    ((TextView) call.findViewById(R.id.dialog_with_edit_field_label)).getText().toString());
            assertEquals(View.VISIBLE, call.findViewById(R.id.dialog_with_edit_field_positive).getVisibility());

            AdviserObject advisor = new AdviserObject();
            advisor.setName("Lakeshore Advisors");
            AdvisorFactSheet factSheet = start(AdvisorFactSheet.class, new Intent().putExtra("advisor_details", advisor));
            factSheet.findViewById(R.id.advisor_fact_sheet_emailme_button).performClick();
            Dialog email = ShadowDialog.getLatestDialog();
            ((EditText) email.findViewById(R.id.dialog_with_edit_field_input)).setText("sam@mail.example");
            email.findViewById(R.id.dialog_with_edit_field_positive).performClick();
            assertEquals("Set up a free portfolio review by email.",
                    ((TextView) email.findViewById(R.id.dialog_with_edit_field_label)).getText().toString());
            assertEquals(View.VISIBLE, email.findViewById(R.id.dialog_with_edit_field_positive).getVisibility());
        }
    }

    /**
     * Wraps an advisor under the schedule_consultation extra; the advisor and office ids let a
     * test pick an office the backend accepts or refuses for that advisor.
     */
    private static Intent scheduling(String advisorId, String officeId) {
        AdviserObject advisor = new AdviserObject();
        advisor.setName("Pacific Fixed Income Advisors");
        advisor.setAdvisorId(advisorId);
        advisor.setOfficeId(officeId);
        return new Intent().putExtra("schedule_consultation", advisor);
    }

    /** The text of the warning dialog shown last (DialogHelper). */
    private static String warning() {
        // Reads the message view of the latest dialog, so a warning dialog must be showing; if no
        // dialog has been shown, this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_text_message)).getText().toString();
    }
}
