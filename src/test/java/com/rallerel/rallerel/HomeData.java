package com.rallerel.rallerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.AddManualPortfolioWorker;
import com.rallerel.rallerel.library.restfulworkers.CreateWatchlistWorker;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The user the Home tests sign in, made through the app's own calls: a Harbor Securities account
 * linked and synced (10 AAPL, 100 XOM, $1,000 cash), a portfolio entered by hand (50 KO, $500
 * cash) and a watchlist with MSFT. At the market table's prices that is $19,639.80, down $8.80
 * today. Also the steps the Home tests take through the app.
 */
public final class HomeData {

    private HomeData() {
    }

    public static BackendState.User addUser(ReplacementBackend backend) throws Exception {
        BackendState.User user = backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        AppUnderTest.signIn("jane_doe", "secret1");
        AppUnderTest.link("1001", "jane", "harbor456", null);
        AddManualPortfolioWorker.start(ServiceParameterWrapper.getParametersForAddManualPortfolioData("Savings", "500",
                new java.util.ArrayList<>(java.util.List.of(holding("KO", 50, 3500)))));
        CreateWatchlistWorker.start(ServiceParameterWrapper.getParametersForCreateWatchlist("NASDAQ:MSFT", "Watchlist"));
        return user;
    }

    /** A holding as the manual-portfolio screen sends it. */
    public static StockPortfolio holding(String ticker, double units, double costBasis) {
        StockPortfolio holding = new StockPortfolio();
        holding.setTicker(ticker);
        holding.setUnits(units);
        holding.setCostBasis(costBasis);
        return holding;
    }

    /** Forgets the previous test's user, then signs the user in as the sign-in screen does. */
    public static void signIn(String name, String password) throws Exception {
        AppUnderTest.signIn(name, password);
        NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime = System.currentTimeMillis();
        SharedPreferencesWrapper.setEduScreenDisplayed();
    }

    /** Waits until every request the app sent has been answered. */
    public static void settle() throws Exception {
        android.util.SparseArray<?> pending = org.robolectric.util.ReflectionHelpers.getField(
                RestfulServiceHelper.from(RuntimeEnvironment.getApplication()), "requestArray");
        AppUnderTest.await(() -> pending.size() == 0);
    }

    /** The start as a launcher tap: the landing screen hands the signed-in user on to Home. */
    public static HomeActivity startHome() throws Exception {
        return startHomeController().get();
    }

    public static ActivityController<HomeActivity> startHomeController() throws Exception {
        Activity landing = AppUnderTest.launch();
        Intent home = shadowOf(landing).getNextStartedActivity();
        home.putExtra("ByPassPIN", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity activity = controller.get();
        AppUnderTest.await(() -> NonPersistentApplicationStore.isUserDataAvailable()
                && activity.findViewById(R.id.home_loading_view).getVisibility() == View.GONE);
        return controller;
    }

    /** Shows the Home page and returns its fragment's view. */
    public static View page(HomeActivity home, int index, Class<? extends Fragment> type) throws Exception {
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.base_activity_pager)).setCurrentItem(index, false);
        AppUnderTest.await(() -> true);
        Fragment fragment = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.base_activity_pager + ":" + index);
        if (!type.isInstance(fragment) || fragment.getView() == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return fragment.getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's row at that position (header views count), laid out as on screen. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row, then picks the popup's action with that title. */
    public static void longPressAndPick(ListView list, int position, String action) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
                list.getItemIdAtPosition(position));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            View item = tracks.getChildAt(i);
            if (action.equals(((TextView) item.findViewById(R.id.quickaction_item_text)).getText().toString())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    /** The last activity started, skipping earlier ones, that is of the given class. */
    public static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError(type.getSimpleName() + " not started");
        }
        return found;
    }
}
