/*
 * Acts as the widget host for WidgetProvider and drives it end to end against the replacement
 * backend. addWidget creates the widget, tap clicks one of its views and delivers the click, and
 * settle plays Android's part for WidgetUpdateService. settle passes each started service intent
 * in turn to one reused service instance, then idles the service's looper and the main looper so
 * the replies reach the widget. Tests sign in, or leave the user signed out, before adding the
 * widget. They change the backend's state between steps and read the widget's current views
 * through widget and text.
 */
package com.rallerel.rallerel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.LandingActivity;
import com.rallerel.rallerel.ui.activities.SignInActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;
import com.rallerel.rallerel.utils.LogoutHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget against the replacement backend. The test is the widget host: it adds
 * the widget (ShadowAppWidgetManager sends the enable and update broadcasts), taps its views and
 * sends the periodic update.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private ReplacementBackend backend;
    private Application app;
    /**
     * Set by addWidget; widget, text and the update broadcast all use it to find this widget.
     */
    private int widgetId;
    /**
     * Created on the first started download and reused for the rest of the test, so every download
     * runs on a single instance.
     */
    private WidgetUpdateService service;
    /**
     * Counts every download run in the test and is never reset. It serves as each onStartCommand
     * start id and as the bound checked in settle.
     */
    private int downloads;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signedOutTheWidgetOffersSignInWhichOpensLandingForSignIn() throws Exception {
        // Logging out before the widget is added means the widget's very first downloads run
        // without a session.
        LogoutHelper.processLogout(app);
        addWidget();
        settle(); // its downloads fail without a session
        assertEquals(View.VISIBLE, widget().findViewById(R.id.widget_signin_button).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.widget_column_layout_2).getVisibility());
        assertEquals("Sign in", text(R.id.widget_signin_button));

        // The sign-in button's click opens LandingActivity, and building that activity with the
        // same intent must start SignInActivity next.
        Intent open = tap(R.id.widget_signin_button);
        assertEquals(LandingActivity.class.getName(), open.getComponent().getClassName());
        Activity landing = Robolectric.buildActivity(LandingActivity.class, open).setup().get();
        assertEquals(SignInActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInTheWidgetLoadsTheAccountAndShowsTotalsAndTheBiggestGainer() throws Exception {
        signInJane();
        addWidget();
        settle();
        assertEquals("$19,640", text(R.id.widget_total_balance));
        assertEquals("-8.8", text(R.id.widget_total_change));
        assertEquals("AAPL", text(R.id.widget_mover_title));
        assertEquals("585.28", text(R.id.widget_mover_price));
        assertEquals("1.6%", text(R.id.widget_mover_change));
        assertEquals(R.drawable.widget_tile_green4_selector, // 1.5 to 2 percent up
                shadowOf(widget().findViewById(R.id.widget_tile).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, widget().findViewById(R.id.widget_column_layout_3).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.widget_signin_button).getVisibility());
    }

    @Test
    public void anAccountWithoutPortfoliosIsAskedToAddOne() throws Exception {
        backend.state.addUser("john_roe", "john@mail.example", "secret2");
        HomeData.signIn("john_roe", "secret2");
        addWidget();
        settle();
        assertEquals("Tap here to add a portfolio", text(R.id.widget_signin_button));
        assertEquals(FindYourBrokerageActivity.class.getName(), tap(R.id.widget_signin_button).getComponent().getClassName());
    }

    @Test
    public void upAndDownStepThroughTheMoversAndRefreshReloads() throws Exception {
        signInJane();
        addWidget();
        settle();
        // tap does not run settle, so stepping is worked out from the movers the widget already
        // has. The order seen is AAPL, KO, MSFT, XOM at indices 0 to 3.
        tap(R.id.widget_down_button);
        assertEquals("KO", text(R.id.widget_mover_title));
        tap(R.id.widget_up_button);
        // Up from KO (1) gives AAPL (0), and up again wraps round to the last mover, XOM (3),
        // which is also the index stored below.
        tap(R.id.widget_up_button);
        assertEquals("XOM", text(R.id.widget_mover_title));
        assertEquals(3, SharedPreferencesWrapper.getLastWidgetMoverIndex());

        // Extra cash on the backend shows up in the total only after the refresh reloads: $19,640
        // + $2,000 = $21,640.
        backend.state.user("jane_doe").portfolios.get(0).cash += 2000;
        tap(R.id.widget_refresh_button);
        settle();
        assertEquals("$21,640", text(R.id.widget_total_balance));
        // The stored index of 3 survives the refresh while four movers remain, so XOM stays on
        // show.
        assertEquals("XOM", text(R.id.widget_mover_title));
    }

    @Test
    public void tappingTheTotalsOpensHomeAndTappingTheMoverItsTearsheet() throws Exception {
        signInJane();
        addWidget();
        settle();
        assertEquals(HomeActivity.class.getName(), tap(R.id.widget_total_balance).getComponent().getClassName());
        tap(R.id.widget_down_button);
        Intent tearsheet = tap(R.id.widget_tile);
        assertEquals(TearsheetActivity.class.getName(), tearsheet.getComponent().getClassName());
        assertEquals("KO", ((StockPortfolio) tearsheet.getParcelableExtra("stockObj")).getTicker());
    }

    // The rules the jobs rest on.

    @Test
    public void downWrapsToTheFirstMoverAndARefreshWithFewerMoversStartsThere() throws Exception {
        signInJane();
        addWidget();
        settle();
        // Up from AAPL (0) wraps to XOM (3), and down from XOM then wraps back to AAPL (0).
        tap(R.id.widget_up_button);
        assertEquals("XOM", text(R.id.widget_mover_title));
        tap(R.id.widget_down_button);
        assertEquals("AAPL", text(R.id.widget_mover_title));

        tap(R.id.widget_up_button);
        BackendState.User jane = backend.state.user("jane_doe");
        // With XOM and MSFT gone only two movers remain, so the stored index of 3 is out of range
        // and the refresh must start at index 0.
        jane.portfolios.get(0).holdings.remove(1); // XOM
        jane.watchlists.clear(); // MSFT
        tap(R.id.widget_refresh_button);
        settle();
        assertEquals("AAPL", text(R.id.widget_mover_title));
        assertEquals(0, SharedPreferencesWrapper.getLastWidgetMoverIndex());
        // With two movers, up from index 0 wraps to index 1, which is KO; the old list would have
        // given XOM.
        tap(R.id.widget_up_button);
        assertEquals("KO", text(R.id.widget_mover_title)); // the stored movers were replaced
    }

    @Test
    public void aWidgetRebuiltAfterSteppingKeepsItsTotalsAndButtons() throws Exception {
        signInJane();
        addWidget();
        settle();
        tap(R.id.widget_down_button);
        // the host rebuilds the widget from the last views it was given
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        // After the rebuild, the stepped mover and the totals are both still there, and the down
        // button still steps on to the next mover.
        assertEquals("$19,640", text(R.id.widget_total_balance));
        assertEquals("KO", text(R.id.widget_mover_title));
        tap(R.id.widget_down_button);
        assertEquals("MSFT", text(R.id.widget_mover_title));
    }

    @Test
    public void signingOutTurnsTheWidgetBackToSignIn() throws Exception {
        signInJane();
        addWidget();
        settle();
        LogoutHelper.processLogout(app);
        // The update is sent straight to the provider for this widget only, as the periodic update
        // would be.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Only the main looper is idled, and no service is run here. The sign-in view must
        // therefore come from the provider's own handling of the update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in", text(R.id.widget_signin_button));
        assertEquals(View.GONE, widget().findViewById(R.id.widget_column_layout_3).getVisibility());
        assertEquals(LandingActivity.class.getName(), tap(R.id.widget_signin_button).getComponent().getClassName());
    }

    private void signInJane() throws Exception {
        HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
    }

    /** Adds the widget to the home screen, as the launcher does. */
    private void addWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.layout_widget);
    }

    private View widget() {
        // The view is looked up again on each call rather than kept in a field.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    /** Taps a view of the widget; returns the activity it opens, if any. */
    private Intent tap(int id) {
        widget().findViewById(id).performClick();
        // Idling delivers the click's intent, so the widget's change is visible before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity. Reading the intent also takes it off the
        // queue, so a later tap sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Does Android's part for the update service: one instance takes the started downloads one
     * after another and its replies reach the widget, until no further download is started.
     */
    private void settle() {
        Intent intent;
        // The loop goes on while replies keep starting further downloads, and stops once no
        // service intent is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(WidgetUpdateService.class.getName(), intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class).create().get();
            }
            service.onStartCommand(intent, 0, ++downloads);
            // The service's own looper is read by reflection from its field mServiceLooper. It is
            // idled first so the download runs, and then the main looper applies the reply to the
            // widget.
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // Because downloads is counted over the whole test, this stops a widget that keeps
            // starting downloads. It also caps the total across all settle calls at nine.
            assertTrue("the widget keeps starting downloads", downloads < 10);
        }
    }
}
