/*
 * Robolectric tests drive Home against a replacement backend that each test starts in setUp, fills
 * with one signed-in user and stops in tearDown. Tests change that user's backend records (cash,
 * portfolios, watchlists, a failing data section) and then check both the views and the account
 * held by the static data manager, which account() reads. Loading runs in the background, so every
 * check that depends on a server answer first polls with AppUnderTest.await. HomeData helpers find
 * pager pages and list rows, tap or long-press them, and return the intent of the screen just
 * opened.
 */
package com.rallerel.rallerel.ui.activities;

import static com.rallerel.rallerel.HomeData.longPressAndPick;
import static com.rallerel.rallerel.HomeData.page;
import static com.rallerel.rallerel.HomeData.started;
import static com.rallerel.rallerel.HomeData.tap;
import static com.rallerel.rallerel.HomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.advice.AdviceDetails;
import com.rallerel.rallerel.ui.activities.advice.AdviceFundsIntro;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
import com.rallerel.rallerel.ui.fragments.OverviewFragment;
import com.rallerel.rallerel.ui.settings.SettingsActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home: the signed-in user's portfolio loaded into the tabs, refreshed, retried, searched. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ReplacementBackend backend;
    /**
     * The backend's own record of the signed-in user; editing it changes what later requests
     * return, not the app's loaded copy.
     */
    private BackendState.User user;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // The user is added before signing in, so the sign-in request finds it.
        user = HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The account Home last loaded, read from the static data manager that the app and these tests
     * share.
     */
    private static Account account() {
        return NonPersistentApplicationStore.dataManager.getAccount();
    }

    @Test
    public void homeLoadsTheAccountAndItsChartsThenRefreshesFromTheMenuAndAfterTenSecondsAway() throws Exception {
        // The controller is kept so the test can pause and resume Home later.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = HomeData.startHomeController();
        HomeActivity home = controller.get();
        View overview = page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class);
        // The loaded total of 19,639.80 is shown rounded to whole dollars as "$19,640".
        assertEquals("$19,640", text(overview, R.id.overview_feed_list_header_total_balance));
        assertEquals("-1%", text(overview, R.id.overview_header_market_quote_change_1));
        // chart images (EXTRA_SERVICE_HELPER_WORKER_TYPE_DOWNLOAD_IMAGE_CHARTS) in the retained
        // cache, chart script, style and page
        // (EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML) stored
        AppUnderTest.await(() -> HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.riskChart") != null
                && SharedPreferencesWrapper.getSVGChartHTML() != null
                && SharedPreferencesWrapper.getSVGChartHTML().contains("Charting.js"));
        // Read only after the wait above, once the chart page has been stored.
        assertTrue(SharedPreferencesWrapper.getJavaScript().contains("nv.port.mobile.perfchart"));
        assertTrue(SharedPreferencesWrapper.getSVGChartCSS().contains("#chart"));

        // Only the server changes here; after the refresh the total should go from 19,639.80 to
        // 20,639.80, shown as "$20,640".
        user.portfolios.get(1).cash += 1000;
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        // A total above 20,000 shows the refreshed account has replaced the old one.
        AppUnderTest.await(() -> account().getTotalBalance() > 20000);
        assertEquals("$20,640", text(overview, R.id.overview_feed_list_header_total_balance));

        user.portfolios.get(1).cash += 1000;
        // Pausing, moving the recorded pause time 11 seconds into the past and resuming makes Home
        // see more than ten seconds away, which reloads; the second $1,000 then lifts the total
        // past 21,000.
        controller.pause();
        NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime -= 11000;
        controller.resume();
        AppUnderTest.await(() -> account().getTotalBalance() > 21000);

        // The settings menu item must open SettingsActivity.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        started(SettingsActivity.class);
    }

    @Test
    public void aFailedLoadShowsTheMessageAndTryAgainLoads() throws Exception {
        // The first backend user's name is kept so the test can sign in again after the cookies
        // are gone.
        String cookie = backend.state.users().get(0).name;
        // With no cookies the first load is refused, and the toast carries the 401 status.
        NonPersistentApplicationStore.sCookieStore.clear();
        // Home is returned without waiting for a successful load, which here cannot come until
        // sign-in is redone.
        HomeActivity home = startHomeWithoutWaiting();
        View tryAgain = home.findViewById(R.id.home_loading_view).findViewById(R.id.loading_try_again_button);
        AppUnderTest.await(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));

        // Signing in again restores the cookies, so the try-again tap loads and the loading view
        // goes away.
        HomeData.signIn(cookie, "secret1");
        tryAgain.performClick();
        AppUnderTest.await(() -> NonPersistentApplicationStore.isUserDataAvailable()
                && home.findViewById(R.id.home_loading_view).getVisibility() == View.GONE);
        // The exact balance behind the rounded "$19,640" seen on the overview.
        assertEquals(19639.80, account().getTotalBalance(), 0.001);
    }

    /**
     * Builds Home from the intent the landing screen starts, adding ByPassPIN so Home opens
     * directly; setup() runs create, start and resume, and nothing here waits for data.
     */
    private static HomeActivity startHomeWithoutWaiting() throws Exception {
        android.app.Activity landing = AppUnderTest.launch();
        // getNextStartedActivity takes the intent landing queued at launch.
        Intent intent = shadowOf(landing).getNextStartedActivity();
        intent.putExtra("ByPassPIN", true);
        return org.robolectric.Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void theOverviewFeedOpensMoversAdviceAndNewsAndDismissesAdvice() throws Exception {
        HomeActivity home = HomeData.startHome();
        ListView feed = page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class)
                .findViewById(R.id.overview_feed_listview);
        // header, "Top Gainers", [AAPL, XOM], [KO, MSFT], "Advice", advice, advice, "News", news...
        HomeData.row(feed, 2).findViewById(R.id.list_item_movers_container_r).performClick();
        assertEquals("XOM", ((StockPortfolio) started(TearsheetActivity.class).getParcelableExtra("stockObj")).getTicker());

        // Row 5 is the first advice row.
        tap(feed, 5);
        // Which screen opens depends on the stored flag for the fund intro.
        Intent advice = started(SharedPreferencesWrapper.isAdviceFundInfoEnabledForUser()
                ? AdviceFundsIntro.class : AdviceDetails.class);
        assertEquals(account().getAdvices().get(0).getHeadline(),
                ((com.rallerel.rallerel.library.model.advice.Advice) advice.getParcelableExtra("current_advice")).getHeadline());

        // The problem id is kept before dismissing, since the dismissal reorders the account's
        // advice.
        String problem = account().getAdvices().get(0).getProblemId();
        longPressAndPick(feed, 5, "Dismiss");
        // the first news row, now one row higher, still opens the first article
        tap(feed, 7);
        News first = account().getNews().get(0);
        Intent browser = started(WebBrowserActivity.class);
        assertEquals(first.getUrl(), browser.getStringExtra("RalleRelWebBrowserUrl"));
        assertEquals(first.getHeadline(), browser.getStringExtra("RalleRelWebBrowserTitle"));
        // The dismissal reaches the server in the background and sets that problem's state to 2,
        // so the test waits for it.
        AppUnderTest.await(() -> Integer.valueOf(2).equals(user.adviceStates.get(problem)));
    }

    @Test
    public void scrollingToTheEndOfTheNewsLoadsOlderNewsUntilAPageAddsNothing() throws Exception {
        HomeActivity home = HomeData.startHome();
        ListView feed = page(home, HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class)
                .findViewById(R.id.overview_feed_listview);
        // The overview load brings the newest 20 news items.
        assertEquals(20, account().getNews().size());
        // the chart images refresh the feed, which starts its paging over
        AppUnderTest.await(() -> HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.perfchart") != null);
        // Scrolling to the end makes the feed ask for the next, older page.
        scrollToEnd(feed);
        // one older item about the user's stocks is left (the newest 20 came with the overview)
        AppUnderTest.await(() -> account().getNews().size() == 21);
        // The next page adds nothing, so the feed drops its loading footer and the count stays at
        // 21.
        scrollToEnd(feed);
        AppUnderTest.await(() -> feed.getFooterViewsCount() == 0);
        assertEquals(21, account().getNews().size());
        // A further scroll, with any started services run, must not fetch more once paging has
        // stopped.
        scrollToEnd(feed);
        AppUnderTest.runStartedServices();
        assertEquals(21, account().getNews().size());
    }

    @Test
    public void aNewsPageThatFailsAfterHomeIsLeftIsDroppedWithoutACrash() throws Exception {
        ActivityController<HomeActivity> controller = HomeData.startHomeController();
        ListView feed = page(controller.get(), HomeActivity.PAGER_INDEX_OVERVIEW, OverviewFragment.class)
                .findViewById(R.id.overview_feed_listview);
        AppUnderTest.await(() -> HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.perfchart") != null);
        // Every older-news request now fails with 503.
        backend.dataSection("relatednews", (request, arguments) -> {
            throw new ReplacementBackend.HttpError(503, "Busy");
        });
        scrollToEnd(feed);
        // Home is torn down while the failing page request is still pending.
        controller.pause().stop().destroy();
        // Once pending work has run, the news stays at the first 20; reaching this point without
        // an exception is the check.
        HomeData.settle();
        assertEquals(20, account().getNews().size());
    }

    /**
     * Reports to the list's scroll listener that its last five rows are visible; with 30 rows the
     * call is onScroll(list, 25, 5, 30), so the last visible row is 29, the end of the list.
     */
    private static void scrollToEnd(ListView list) throws Exception {
        // The condition holds at once; the call is made for AppUnderTest.await itself before the
        // row count is read.
        AppUnderTest.await(() -> true);
        int total = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, total - 5, 5, total);
    }

    @Test
    public void liveSearchOpensTheTearsheetOfTheSuggestion() throws Exception {
        HomeActivity home = HomeData.startHome();
        shadowOf(home).clickMenuItem(R.id.menu_search); // the inline search view opens, not the search screen
        // No activity is started by the search item.
        assertNull(shadowOf(home).getNextStartedActivity());
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The query is set without submitting, so only live suggestions are asked for.
        search.setQuery("micro", false);
        AppUnderTest.await(() -> search.getSuggestionsAdapter().getCount() == 1);
        // SearchView has a setter for its suggestion listener but no getter, so the listener is
        // read from its private field.
        SearchView.OnSuggestionListener suggestions =
                org.robolectric.util.ReflectionHelpers.getField(search, "mOnSuggestionListener");
        // The one suggestion opens the tearsheet of NASDAQ:MSFT.
        suggestions.onSuggestionClick(0);
        StockMarket stock = started(TearsheetActivity.class).getParcelableExtra("stockObj");
        assertEquals("NASDAQ:MSFT", stock.getPrefixedTicker());
    }

    @Test
    public void anEmptyAccountPromptsForABrokerageOnEveryTab() throws Exception {
        // With no portfolios and no watchlists the account is empty.
        user.portfolios.clear();
        user.watchlists.clear();
        HomeActivity home = HomeData.startHome();
        // Parallel arrays: position i holds each tab's empty view and fragment class, and i is
        // also that tab's pager index.
        int[] empties = {R.id.advice_empty_portfolio, R.id.movers_empty_portfolio, R.id.overview_empty_portfolio,
                R.id.holdings_empty_portfolio, R.id.analytics_empty_portfolio};
        Class<?>[] tabs = {com.rallerel.rallerel.ui.fragments.AdviceFragment.class,
                com.rallerel.rallerel.ui.fragments.MoversFragment.class, OverviewFragment.class,
                com.rallerel.rallerel.ui.fragments.HoldingsFragment.class,
                com.rallerel.rallerel.ui.fragments.AnalyticsFragment.class};
        // Each tab must show its empty view, and its add-portfolio button must open
        // FindYourBrokerageActivity.
        for (int i = 0; i < 5; i++) {
            @SuppressWarnings("unchecked")
            View empty = page(home, i, (Class<? extends android.support.v4.app.Fragment>) tabs[i]).findViewById(empties[i]);
            assertEquals(View.VISIBLE, empty.getVisibility());
            empty.findViewById(R.id.add_a_portfolio_button).performClick();
            started(FindYourBrokerageActivity.class);
        }
        // An empty account loads no news.
        assertFalse(account().getNews().size() > 0);
    }
}
