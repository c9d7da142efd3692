/*
 * Robolectric tests of the advice and advisor flows, each starting one screen from an intent and
 * walking forward. At each step next() takes the intent the current screen started and start()
 * builds the following screen from it, so screens are created one by one rather than by the
 * framework. Most tests link a brokerage account with addSaver and get the starting intent from
 * adviceIntent, which runs the overview worker directly and picks the first advice of a
 * recommendation type; one test links through the linking screens and Home instead. List rows are
 * found by adapter view type or text and clicked through fresh views from the adapter. Server-side
 * effects are checked on the backend state after awaiting them.
 */
package com.rallerel.rallerel.ui.activities.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.OverviewDataWorker;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.WebBrowserActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.BuildingPortfolioActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.LoginToYourBrokerageActivityTest;
import com.rallerel.rallerel.ui.fragments.AdviceFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The advice and advisor jobs, each from the screen an advice row of Home opens (with the intent
 * Home's fragments build), against the replacement backend. The user holds XOM and KO at
 * St. Clair & Co. with as much again in cash: fund advice (energy, no bonds), brokerage advice
 * (fees) and advisor advice (cash).
 */
@RunWith(RobolectricTestRunner.class)
public class AdviceJobsTest {

    /**
     * A fresh backend for each test, stopped in tearDown.
     */
    private ReplacementBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // The pause time is static, so it is reset to give each test the same starting value.
        NonPersistentApplicationStore.sActivityLastPauseTime = 0;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fundAdviceOpensTheIntroThenTheFundsAndAFundsTearsheetWithItsScoreAndSharpeRatioExplained() throws Exception {
        addSaver(backend);
        // Recommendation type 1 opens the funds intro.
        AdviceFundsIntro intro = start(AdviceFundsIntro.class, adviceIntent(1));
        // Checking "don't show" and moving on clears the intro flag and finishes the intro.
        intro.findViewById(R.id.advice_funds_info_dontshow_checkbox).performClick();
        intro.findViewById(R.id.advice_funds_info_see_suggested_funds_button).performClick();
        assertFalse(SharedPreferencesWrapper.isAdviceFundInfoEnabledForUser());
        assertTrue(intro.isFinishing());

        AdviceDetails details = start(AdviceDetails.class, next(intro));
        ListView list = details.findViewById(R.id.advice_details_listview);
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("<svg")); // the chart web view's row
        // The first row of view type 10 is the suggested fund, and the row after it is the user's
        // own holding.
        int fund = indexOfType(list.getAdapter(), 10);
        assertEquals("NYSEARCA:VEU", text(list, fund, R.id.advice_option_listitem_product_name));
        assertEquals("NYSE:XOM", text(list, fund + 1, R.id.advice_option_listitem_product_name)); // the user's own
        // The green button on the first row of view type 4 starts an ACTION_EDIT intent.
        list.getAdapter().getView(indexOfType(list.getAdapter(), 4), null, list)
                .findViewById(R.id.list_item_green_button).performClick(); // Remind Me
        assertEquals("android.intent.action.EDIT", next(details).getAction());

        // Clicking the fund row opens its AdviceTearsheet.
        click(list, fund);
        AdviceTearsheet tearsheet = start(AdviceTearsheet.class, next(details));
        ListView rows = tearsheet.findViewById(R.id.advice_tearsheet_listview);
        // Each named row opens an explanation dialog, and tapping its image closes it.
        for (String name : new String[] {"RalleRel Score", "Sharpe Ratio"}) {
            click(rows, indexOfText(rows, name));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialog_simple_image_view).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void advisorAdviceFindsAdvisorsByZipAndSpecialtyAndOneOfThemIsAskedToEmail() throws Exception {
        addSaver(backend);
        AdviceDetails details = start(AdviceDetails.class, adviceIntent(2));
        ListView list = details.findViewById(R.id.advice_details_listview);
        // The advisor search runs on its own; the wait ends when the first advisor row, view type
        // 14, appears.
        AppUnderTest.await(() -> indexOfType(list.getAdapter(), 14) > 0);
        // Six advisors before any filter.
        assertEquals(6, advisors(list));

        // The first row of view type 5 opens the zip dialog; entering a zip cuts the list to two.
        click(list, indexOfType(list.getAdapter(), 5));
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.dialog_with_edit_field_input)).setText("60601");
        zip.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        AppUnderTest.await(() -> advisors(list) == 2); // the two in Chicago

        // The row of view type 6 starts the specialties screen for a result.
        click(list, indexOfType(list.getAdapter(), 6));
        Intent pick = next(details);
        AdvisorSpecialties specialties = start(AdvisorSpecialties.class, pick);
        specialties.findViewById(R.id.advisor_specialities_etf_portfolios).performClick();
        // Robolectric does not pass a result between separately built activities, so the
        // specialties screen's result code and intent are handed to details by hand; the list then
        // drops to one advisor.
        shadowOf(details).receiveResult(pick, shadowOf(specialties).getResultCode(), shadowOf(specialties).getResultIntent());
        AppUnderTest.await(() -> advisors(list) == 1);
        // The filter row now shows the chosen specialty.
        assertEquals("ETF portfolios", text(list, indexOfType(list.getAdapter(), 6), R.id.two_field_advice_cell_right_text));

        int advisor = indexOfType(list.getAdapter(), 14);
        assertEquals("Lakeshore Advisors", text(list, advisor, R.id.two_field_advice_cell_left_text));
        click(list, advisor);
        AdvisorFactSheet factSheet = start(AdvisorFactSheet.class, next(details));
        factSheet.findViewById(R.id.advisor_fact_sheet_emailme_button).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        EditText input = email.findViewById(R.id.dialog_with_edit_field_input);
        // The email field uses the email-address text input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.getInputType());
        input.setText("sam@mail.example");
        email.findViewById(R.id.dialog_with_edit_field_positive).performClick();
        // After sending, the dialog's label changes to the thank-you text.
        assertEquals("Thank you. We will contact you within 24 hours.",
                ((TextView) email.findViewById(R.id.dialog_with_edit_field_label)).getText().toString());
        AppUnderTest.await(() -> backend.state.contactRequests.size() == 1);
        JSONObject contact = backend.state.contactRequests.get(0);
        // The four sent fields are joined into one string so a single assertion shows them all.
        assertEquals("sam@mail.example 60601 2 idle-cash", contact.getString("contactinfo") + " " + contact.getString("zipCode")
                + " " + contact.getString("specialties[0]") + " " + contact.getString("problemID"));
    }

    @Test
    public void anAccountLinkedAtADearBrokerageGetsFeeAdviceWhoseCheaperBrokeragesOpenAnAccount() throws Exception {
        // A new user is added instead of addSaver, because this test links the account through the
        // linking screens.
        backend.state.addUser("sam_saver", "sam@mail.example", "secret1");
        HomeData.signIn("sam_saver", "secret1");
        // LoginToYourBrokerageActivityTest's helpers build the intent for the portfolio-building
        // screen.
        Activity building = start(BuildingPortfolioActivity.class, LoginToYourBrokerageActivityTest.connect(
                LoginToYourBrokerageActivityTest.loginTo(2, "St. Clair & Co."), "sam", "clair456", null));
        Button done = building.findViewById(R.id.buildportfolio_action_left_button);
        // The done button is enabled only once the portfolio is built.
        AppUnderTest.await(done::isEnabled);
        done.performClick();
        HomeActivity home = start(HomeActivity.class, next(building));
        // Advice rows are read only after the user's data is available.
        AppUnderTest.await(() -> NonPersistentApplicationStore.isUserDataAvailable());
        ListView advice = HomeData.page(home, HomeActivity.PAGER_INDEX_ADVICE, AdviceFragment.class)
                .findViewById(R.id.advice_fragment_listview);
        List<Advice> advices = NonPersistentApplicationStore.dataManager.getAccount().getAdvices();
        // The position of the first type-0 advice in the account's list is used as the row
        // position, so the advice tab must list rows in the account's order; get() throws if there
        // is no such advice.
        HomeData.tap(advice, advices.indexOf(advices.stream().filter(a -> a.getRecommendationType() == 0).findFirst().get()));
        AdviceDetails details = start(AdviceDetails.class, HomeData.started(AdviceDetails.class));

        ListView list = details.findViewById(R.id.advice_details_listview);
        // The first row of view type 9; the loop checks it and the next two rows.
        int first = indexOfType(list.getAdapter(), 9);
        for (String row : new String[] {"$4.95 $115.32", "$6.95 $99.32", "$8.00 $40.92"}) { // trade fee, yearly savings
            View brokerage = list.getAdapter().getView(first++, null, list);
            assertEquals(row, text(brokerage, R.id.advice_option_listitem_percent) + " " + text(brokerage, R.id.advice_option_listitem_price));
            ImageView logo = brokerage.findViewById(R.id.advice_option_listitem_logo);
            // Each brokerage logo loads in the background and is awaited.
            AppUnderTest.await(() -> logo.getDrawable() instanceof BitmapDrawable);
        }
        // The loop moved first on by three, so first - 3 is the first brokerage row again, whose
        // tearsheet shows its $115.32 yearly saving.
        list.getAdapter().getView(first - 3, null, list).findViewById(R.id.brokerage_advice_cell).performClick();
        AdviceTearsheet tearsheet = start(AdviceTearsheet.class, next(details));
        assertEquals("$115.32", ((TextView) tearsheet.findViewById(R.id.advice_tearsheet_detail_value2)).getText().toString());

        // Opening the advice's own detail sends the first tracking event.
        click(list, 0); // the advice's own row
        AdviceDetail detail = start(AdviceDetail.class, next(details));
        AppUnderTest.await(() -> backend.state.trackingEvents.size() == 1);
        detail.findViewById(R.id.advice_detail_seemyoptions_button).performClick();
        AdviceOption option = start(AdviceOption.class, next(detail));
        ListView brokerages = option.findViewById(R.id.advice_option_listView);
        // Row 2 carries a special-offer label.
        assertEquals(View.VISIBLE, brokerages.getAdapter().getView(2, null, brokerages)
                .findViewById(R.id.advice_option_item_special_offer_label).getVisibility()); // Northwind's offer
        click(brokerages, 1);

        AdviceOptionDetail optionDetail = start(AdviceOptionDetail.class, next(option));
        // Opening the option detail sends the second tracking event.
        AppUnderTest.await(() -> backend.state.trackingEvents.size() == 2);
        ListView comparison = optionDetail.findViewById(R.id.advice_option_detail_listView);
        // Row 0 compares the current trade fee with the offered one.
        assertEquals("$9.99", text(comparison, 0, R.id.advice_option_detail_list_item_current_price)); // St. Clair's
        assertEquals("$4.95", text(comparison, 0, R.id.advice_option_detail_list_item_brokerage_price));
        // Opening an account starts the web browser screen at the brokerage's address and sends
        // the third tracking event.
        optionDetail.findViewById(R.id.advice_option_detail_open_account_button).performClick();
        Intent browser = next(optionDetail);
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.harborsecurities.example/open-account", browser.getStringExtra("RalleRelWebBrowserUrl"));
        AppUnderTest.await(() -> backend.state.trackingEvents.size() == 3);
        // Events 1 and 2 are compared as joined id and event pairs.
        assertEquals("1001 1 1001 2", event(1) + " " + event(2));
        // "Remind me later" starts an ACTION_EDIT intent.
        optionDetail.findViewById(R.id.advice_option_detail_remind_me_later_button).performClick();
        assertEquals("android.intent.action.EDIT", next(optionDetail).getAction());
    }

    @Test
    public void theAdvisorQuestionsLeadToTheAdvisorsNearbyAndAConsultationBooked() throws Exception {
        addSaver(backend);
        AdviceDetails details = start(AdviceDetails.class, adviceIntent(2));
        ListView list = details.findViewById(R.id.advice_details_listview);
        // The details screen runs its own advisor search; the wait keeps that search from
        // overlapping the flow below.
        AppUnderTest.await(() -> indexOfType(list.getAdapter(), 14) > 0); // its own advisor search done
        click(list, 0);
        AdvisorDetail detail = start(AdvisorDetail.class, next(details));
        detail.findViewById(R.id.advice_detail_seemyoptions_button).performClick();
        // The dialog's in-app button chooses to answer the advisor questions in the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.advisor_dialog_in_the_app_button).performClick();
        // Each question screen's button starts the next question, and answering no on question 3
        // leads to the zip question.
        Activity question = start(AdvisorQuestion0.class, next(detail));
        question.findViewById(R.id.advisor_question0_button).performClick();
        question = start(AdvisorQuestion1.class, next(question));
        question.findViewById(R.id.advisor_question1_button).performClick();
        question = start(AdvisorQuestion3.class, next(question));
        question.findViewById(R.id.advisor_question3_no_button).performClick();
        question = start(AdvisorQuestion4.class, next(question));
        ((EditText) question.findViewById(R.id.advisor_question4_zip_code)).setText("94105");
        question.findViewById(R.id.advisor_question4_button).performClick();

        AdvisorList advisorList = start(AdvisorList.class, next(question));
        ListView advisors = advisorList.findViewById(R.id.advisor_listview);
        // The adapter is set once results arrive, and the loading layout is gone by then.
        AppUnderTest.await(() -> advisors.getAdapter() != null);
        assertEquals(View.GONE, advisorList.findViewById(R.id.advisor_loading_linearlayout).getVisibility());
        assertEquals("Pacific Fixed Income Advisors", text(advisors, 0, R.id.advisor_name)); // lowest fee first
        assertEquals("Golden Gate Investment Counsel", text(advisors, 1, R.id.advisor_name));
        advisors.getAdapter().getView(0, null, advisors).findViewById(R.id.advisor_main_layout).performClick();

        AdvisorDetails advisor = start(AdvisorDetails.class, next(advisorList));
        advisor.findViewById(R.id.advisor_details_schedule_consultation).performClick();
        Intent scheduling = next(advisor);
        ScheduleConsultation schedule = start(ScheduleConsultation.class, scheduling);
        fillScheduleForm(schedule);
        // The schedule screen's submit button uses the same id as the advisor screen's button.
        schedule.findViewById(R.id.advisor_details_schedule_consultation).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog's buttons appear once the booking has been answered.
        AppUnderTest.await(() -> done.findViewById(R.id.buttons_container_layout).getVisibility() == View.VISIBLE);
        // The appointment fields the server received, joined in key order; the single contact-by
        // click shows up as "Phone".
        assertEquals("a6 o6 6/15/2030 10:30 Phone", appointment("advisorID", "officeID", "date", "time", "method"));

        // "Schedule another" finishes the schedule screen with a result that, handed back by hand,
        // finishes the advisor screen too.
        done.findViewById(R.id.advisor_dialog_remind_me_linearlayout).performClick(); // Schedule another
        assertTrue(schedule.isFinishing());
        shadowOf(advisor).receiveResult(scheduling, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
        assertTrue(advisor.isFinishing()); // back to the advisor list
    }

    /** Sam, signed in, with his St. Clair & Co. account linked: 100 XOM and 20 KO, $9,000 in cash. */
    static void addSaver(ReplacementBackend backend) throws Exception {
        backend.state.addUser("sam_saver", "sam@mail.example", "secret1");
        HomeData.signIn("sam_saver", "secret1");
        AppUnderTest.link("1003", "sam", "clair456", null);
    }

    /** The intent Home's advice rows build for the signed-in user's first advice of that type. */
    static Intent adviceIntent(int type) throws Exception {
        // The overview worker is run directly, and its result Bundle holds the loaded Account
        // under the extra_result_data key.
        Bundle result = OverviewDataWorker.start(ServiceParameterWrapper.getParametersForOverviewData(false));
        Account account = (Account) result.getParcelable("com.rallerel.rallerel.library.extra_result_data");
        for (Advice advice : account.getAdvices()) {
            if (advice.getRecommendationType() == type) {
                return new Intent().putExtra("current_advice", advice);
            }
        }
        // Thrown when the account has no advice of the requested type.
        throw new AssertionError("no advice of type " + type);
    }

    /**
     * Fills every field the booking needs; one click on contact-by gives the "Phone" method the
     * appointment check expects.
     */
    static void fillScheduleForm(ScheduleConsultation schedule) {
        ((EditText) schedule.findViewById(R.id.schedule_date)).setText("6/15/2030");
        ((EditText) schedule.findViewById(R.id.schedule_time)).setText("10:30");
        schedule.findViewById(R.id.schedule_contactby).performClick();
        ((EditText) schedule.findViewById(R.id.schedule_yourname)).setText("Sam Saver");
        ((EditText) schedule.findViewById(R.id.schedule_phoneno)).setText("555 0100");
        ((EditText) schedule.findViewById(R.id.schedule_email)).setText("sam@mail.example");
    }

    /**
     * setup() runs create, start and resume before the screen is returned.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the oldest intent the activity has started; null when there is none.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a fresh row view from the adapter and clicks it with item id 0, so the row need not
     * be on screen.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * Reads the text from a freshly built row view, so it reflects the adapter's data at the time
     * of the call.
     */
    static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first position with the given view type, or -1 when there is none, so callers'
     * "> 0" waits keep polling.
     */
    static int indexOfType(ListAdapter adapter, int type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows without a name view are skipped; -1 when no row matches.
     */
    private static int indexOfText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tearsheet_data_item_name);
            if (name != null && name.getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the advisor rows, view type 14.
     */
    private static int advisors(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItemViewType(i) == 14 ? 1 : 0;
        }
        return count;
    }

    /**
     * The tracking event at the given index as its id and event number.
     */
    private String event(int index) throws Exception {
        JSONObject event = backend.state.trackingEvents.get(index);
        return event.getString("id") + " " + event.getInt("event");
    }

    /**
     * Looks each key up in the backend's first recorded appointment and joins the values with
     * single spaces.
     */
    private String appointment(String... keys) throws Exception {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(values.length() == 0 ? "" : " ").append(backend.state.appointments.get(0).get(key));
        }
        return values.toString();
    }
}
