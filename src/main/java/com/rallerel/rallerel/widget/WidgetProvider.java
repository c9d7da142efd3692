/*
 * Drives a home-screen app widget that shows the portfolio's total balance and change, plus one
 * "mover" tile that the user steps through with up and down buttons. Broadcasts arrive in
 * onReceive. It first lets AppWidgetProvider dispatch the system update and delete actions, then
 * reloads the shared static sData from WidgetDataSource, and then routes the widget's own button
 * actions. When no movers are stored and no in-memory account exists, a download is handed to
 * WidgetUpdateService, which replies with a success or error broadcast back to this class. The
 * selected mover index is kept in SharedPreferencesWrapper so it carries over between calls, and
 * every render path ends in AppWidgetManager.updateAppWidget.
 */
package com.rallerel.rallerel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import com.galleren.library.utils.NumberFormatterUtils;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.WidgetData;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.LandingActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;
import com.rallerel.rallerel.utils.ColorUtils;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Position in sData.getMovers(), kept within 0..size-1 by the up/down handlers and by
     * WidgetUpdateService after a download, and persisted through SharedPreferencesWrapper.
     */
    private int currentMoversIndex;
    /**
     * Built lazily by the initialize...IfNeeded helpers and reused on later passes through
     * refreshWidget in the same instance; tileIntent has its stockObj extra replaced each time it
     * is reused.
     */
    private Intent portfolioIntent, tileIntent;
    /**
     * Static snapshot of balance, change and movers, shared by every instance and reachable from
     * other classes; getDownloadedData replaces it from the database, and reloadDataIfNeeded may
     * replace it from the in-memory account.
     */
    public static WidgetData sData;

    /**
     * Custom actions carried by the widget's own button broadcasts and matched in onReceive; each
     * PendingIntent built from them is told apart by its action.
     */
    private static final String WIDGET_ACTION_DOWN = "com.rallerel.rallerel.widget.action.down";
    private static final String WIDGET_ACTION_UP = "com.rallerel.rallerel.widget.action.up";
    private static final String WIDGET_ACTION_REFRESH = "com.rallerel.rallerel.widget.action.refresh";

    /**
     * Sent by WidgetUpdateService when its download ends; onReceive skips reloadDataIfNeeded for
     * these two actions.
     */
    public static final String WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_SUCCESS = "com.rallerel.rallerel.widget.action_download.success";
    public static final String WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_ERROR = "com.rallerel.rallerel.widget.action_download.error";


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Resets the stored mover so a widget added later starts on the first mover.
        SharedPreferencesWrapper.setLastWidgetMoverIndex(0);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Collects the ids of every instance of this widget, so a download started here reports
        // back for all of them.
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

        reloadDataIfNeeded(context, appWidgetIds);
        // The field starts at 0 in each new instance, so the last saved position has to be read
        // back.
        currentMoversIndex = SharedPreferencesWrapper.getLastWidgetMoverIndex();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Starts empty, so for a broadcast without EXTRA_APPWIDGET_IDS the per-id loop in
        // refreshWidget updates nothing.
        int[] appWidgetIds = new int[0];
        if (intent.getExtras() != null && intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        }

        // Runs on every broadcast but the service's own replies, so the custom handlers below see
        // a non-null sData; a reply that started another download would loop offline or without
        // movers.
        String action = intent.getAction();
        if (!WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_SUCCESS.equals(action) && !WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_ERROR.equals(action)) {
            reloadDataIfNeeded(context, appWidgetIds);
        }
        // Re-read on every broadcast so the up and down handlers step from the last saved
        // position, not from the field's default 0.
        currentMoversIndex = SharedPreferencesWrapper.getLastWidgetMoverIndex();

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Already dispatched to onUpdate / onDeleted by super.onReceive
        } else if (WIDGET_ACTION_UP.equals(action)) { //UP BUTTON PRESSED
            refreshTileForUpPressed(context, appWidgetIds);
        } else if (WIDGET_ACTION_DOWN.equals(action)) { //DOWN BUTTON PRESSED
            refreshTileForDownPressed(context, appWidgetIds);
        } else if (WIDGET_ACTION_REFRESH.equals(action)) {
            System.out.println("REFRESH PRESSED");
            launchUpdateService(context, appWidgetIds);
        } else if (WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_SUCCESS.equals(action)) {
            System.out.println("DOWNLOADING DATA SUCCEEDED");
            // The service has just rewritten the database, and the earlier reload was skipped for
            // this action, so the fresh rows are read here.
            getDownloadedData(context);

            // Without movers no tile can be drawn. An in-memory account that is empty gets the
            // add-portfolio prompt, a non-empty one gets "No movers today", and when no user data
            // is in memory the add-portfolio prompt is also shown.
            if (sData.getMovers().size() == 0) {
                RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                if (NonPersistentApplicationStore.isUserDataAvailable()) {
                    if (NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
                        showNoPortfolioButton(context, rView, appWidgetIds);
                    } else {
                        showNoMovers(context, rView, appWidgetIds);
                    }
                } else {
                    showNoPortfolioButton(context, rView, appWidgetIds);
                }
            } else {
                refreshWidget(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        } else if (WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_ERROR.equals(action)) {
            // Nothing is redrawn on error, so the widget keeps whatever it last showed.
            System.out.println("THERE WAS A PROBLEM DOWNLOADING WIDGET DATA!!!");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // super.onReceive calls this before onReceive runs its own reload, so any download that
        // reload starts happens only after this method returns.
        currentMoversIndex = SharedPreferencesWrapper.getLastWidgetMoverIndex();

        // A missing cookie store, or one holding no cookies, is treated as signed out; only the
        // sign-in prompt is drawn, and the database is not read.
        if (NonPersistentApplicationStore.sCookieStore == null){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            showSignInButton(context, views, appWidgetIds);
        } else if (NonPersistentApplicationStore.sCookieStore.getCookies().size() == 0){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            showSignInButton(context, views, appWidgetIds);
        } else {
            getDownloadedData(context);

            // Same three-way choice as the download-success branch in onReceive.
            if (sData.getMovers().size() == 0) {
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                if (NonPersistentApplicationStore.isUserDataAvailable()) {
                    if (NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
                        showNoPortfolioButton(context, view, appWidgetIds);
                    } else {
                        showNoMovers(context, view, appWidgetIds);
                    }
                } else {
                    showNoPortfolioButton(context, view, appWidgetIds);
                }
            } else {
                refreshWidget(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    /**
     * Builds the full layout for each id: the totals column, the current mover tile, and click
     * handlers for up, down, refresh, portfolio and tile. sData must hold at least one mover and
     * currentMoversIndex must lie in 0..size-1, because refreshTile and refreshTileAction index
     * the list directly.
     */
    private void refreshWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Re-reads the database on each pass, replacing sData before it is drawn.
            reloadDataIfNeeded(context, appWidgetIds);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);

            views.setViewVisibility(R.id.widget_column_layout_2, View.VISIBLE);
            views.setViewVisibility(R.id.widget_column_layout_3, View.VISIBLE);
            views.setViewVisibility(R.id.widget_error, View.GONE);
            views.setViewVisibility(R.id.widget_signin_button, View.GONE);

            // Balance is passed with 0 decimals and change with 1 decimal; the text format itself
            // comes from NumberFormatterUtils.
            views.setTextViewText(R.id.widget_total_balance, NumberFormatterUtils.formatDoubleToStringDecimalInCash(sData.getTotalBalance(), 0));
            views.setTextViewText(R.id.widget_total_change, NumberFormatterUtils.getDoubleForDecimals(sData.getTotalChange(), 1)+"");

            refreshTile(views, context);

            Intent upIntent = new Intent(context, WidgetProvider.class);
            upIntent.setAction(WIDGET_ACTION_UP);
            upIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Up, down and refresh all use request code 0 but have different actions, so each
            // keeps its own PendingIntent; FLAG_UPDATE_CURRENT replaces the ids extra on whichever
            // one already exists.
            PendingIntent upPendingIntent = PendingIntent.getBroadcast(context, 0, upIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_up_button, upPendingIntent);

            Intent downIntent = new Intent(context, WidgetProvider.class);
            downIntent.setAction(WIDGET_ACTION_DOWN);
            downIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent downPendingIntent = PendingIntent.getBroadcast(context, 0, downIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_down_button, downPendingIntent);

            Intent refreshIntent = new Intent(context, WidgetProvider.class);
            refreshIntent.setAction(WIDGET_ACTION_REFRESH);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // portfolioIntent is built on the first pass through this loop in a given instance
            // and reused, so these handlers are attached on every pass.
            if (portfolioIntent == null) {
                initializePortfolioIntentIfNeeded(context, views);
            }

            // One HomeActivity PendingIntent serves all five areas of the portfolio column below.
            PendingIntent pendingPortfolioIntent = PendingIntent.getActivity(context, 0, portfolioIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_column_layout_1, pendingPortfolioIntent);
            views.setOnClickPendingIntent(R.id.widget_logo, pendingPortfolioIntent);
            views.setOnClickPendingIntent(R.id.widget_portfolio_label, pendingPortfolioIntent);
            views.setOnClickPendingIntent(R.id.widget_total_balance, pendingPortfolioIntent);
            views.setOnClickPendingIntent(R.id.widget_total_change, pendingPortfolioIntent);

            PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_refresh_button, pendingRefreshIntent);

            refreshTileAction(context, views);

            // Push the views to this widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Fills the tile from the mover at currentMoversIndex; an index outside 0..size-1 makes get
     * throw IndexOutOfBoundsException.
     */
    private void refreshTile(RemoteViews views, Context context) {
        System.out.println("MOVERS #: "+sData.getMovers().size());
        System.out.println("CURRENT INDEX: "+currentMoversIndex);
        StockPortfolio stock = sData.getMovers().get(currentMoversIndex);

        views.setTextViewText(R.id.widget_mover_title, stock.getTicker());
        views.setTextViewText(R.id.widget_mover_price, stock.getFormattedPrice());
        views.setTextViewText(R.id.widget_mover_change, stock.getFormattedChangePercent());

        // The drawable id comes from ColorUtils based on the change percent, and RemoteViews
        // applies it by calling setBackgroundResource on the tile view.
        views.setInt(R.id.widget_tile, "setBackgroundResource", ColorUtils.getTileBackgroundDrawableForWidget(stock.getChangePercent()));
    }

    /**
     * Steps back one mover and wraps from the first to the last: with 5 movers, index 3 becomes 2
     * and index 0 becomes 4.
     */
    private void refreshTileForUpPressed(Context context, int[] appWidgetIds) {
        if (currentMoversIndex != 0) {
            currentMoversIndex--;
        } else {
            currentMoversIndex = sData.getMovers().size() - 1;
        }

        // Must be saved before refreshWidget's refreshTileAction, which reads the index from
        // SharedPreferences rather than from the field.
        SharedPreferencesWrapper.setLastWidgetMoverIndex(currentMoversIndex);

        // The full layout is rebuilt, so the totals and every click handler stay on the widget.
        refreshWidget(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    /**
     * Steps forward and wraps from the last to the first: with 5 movers, index 3 becomes 4, while
     * index 4 fails 4 > 4 and becomes 0.
     */
    private void refreshTileForDownPressed(Context context, int[] appWidgetIds) {
        if (sData.getMovers().size() - 1 > currentMoversIndex) {
            currentMoversIndex++;
        } else {
            currentMoversIndex = 0;
        }

        SharedPreferencesWrapper.setLastWidgetMoverIndex(currentMoversIndex);

        // The full layout is rebuilt, so the totals and every click handler stay on the widget.
        refreshWidget(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    /**
     * Passes the ids to WidgetUpdateService so its reply broadcast names the same widgets;
     * IntentService runs the download on a worker thread, not here.
     */
    private void launchUpdateService(Context context, int[]appWidgetIds){
        Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(serviceIntent);
    }

    /**
     * Opens, reads and closes the widget database on each call, replacing sData with a new
     * snapshot each time.
     */
    private void getDownloadedData(Context context) {
        WidgetDataSource widgetSource = new WidgetDataSource(context);
        widgetSource.open();
        sData = widgetSource.getWidgetData();
        widgetSource.close();
    }

    /**
     * Makes sure sData has something to show. If the database holds no movers but user data is in
     * memory, sData is rebuilt from that account without a download. If there are no movers and no
     * user data, a download is started, and its reply broadcast redraws the widget.
     */
    private void reloadDataIfNeeded(Context context, int[] appWidgetIds) {
        getDownloadedData(context);

        if (sData.getMovers().size() == 0 && NonPersistentApplicationStore.isUserDataAvailable()) {
            System.out.println("NO DATABASE DATA");
            if (NonPersistentApplicationStore.isUserDataAvailable()) {
                sData = new WidgetData(NonPersistentApplicationStore.dataManager.getAccount());
            } else {
                launchUpdateService(context, appWidgetIds);
            }
        } else if (sData.getMovers().size() == 0) {
            launchUpdateService(context, appWidgetIds);
            System.out.println("DATABASE DATA AVAILABLE");
        }
    }

    private void initializeTileIntentIfNeeded(Context context, RemoteViews views) {
        tileIntent = new Intent(context, TearsheetActivity.class);
        // The cast requires the mover to implement Parcelable. The position comes from the saved
        // preference, not the field, so it must be saved before this runs.
        tileIntent.putExtra("stockObj", (Parcelable) sData.getMovers().get(SharedPreferencesWrapper.getLastWidgetMoverIndex()));
        tileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tileIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private void initializePortfolioIntentIfNeeded(Context context, RemoteViews views) {
        // NEW_TASK is needed because the activity is started from outside an activity context.
        portfolioIntent = new Intent(context, HomeActivity.class);
        portfolioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        portfolioIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Builds tileIntent on first use in this instance. After that it only swaps in the mover at
     * the saved index before wrapping the intent.
     */
    private void refreshTileAction(Context context, RemoteViews views) {
        if (tileIntent == null) {
            initializeTileIntentIfNeeded(context, views);
        } else {
            tileIntent.putExtra("stockObj", (Parcelable) sData.getMovers().get(SharedPreferencesWrapper.getLastWidgetMoverIndex()));
        }

        // Extras are ignored when PendingIntents are matched, so FLAG_UPDATE_CURRENT replaces the
        // old stock on the shared one and the tile opens the current mover.
        PendingIntent pendingTileIntent = PendingIntent.getActivity(context, 0, tileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_tile, pendingTileIntent);
    }

    /**
     * Signed-out state: hides both data columns and the error view, turns the shared button into a
     * sign-in link to LandingActivity, and keeps the refresh button working.
     */
    private void showSignInButton(Context context, RemoteViews views, int[] appWidgetIds){
        views.setViewVisibility(R.id.widget_column_layout_2, View.GONE);
        views.setViewVisibility(R.id.widget_column_layout_3, View.GONE);
        views.setViewVisibility(R.id.widget_error, View.GONE);
        views.setViewVisibility(R.id.widget_signin_button, View.VISIBLE);
        // The host re-applies these views on the live widget, where the button may still read
        // "Tap here to add a portfolio".
        views.setTextViewText(R.id.widget_signin_button, context.getString(R.string.signin));

        Intent signInIntent = new Intent(context, LandingActivity.class);
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signInIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Boolean extra that LandingActivity is started with under this key.
        signInIntent.putExtra("startLoginActivityOnCreate", true);

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating a new
        // one, so copies already handed out stop working.
        PendingIntent pendingSignInIntent = PendingIntent.getActivity(context, 0, signInIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_signin_button, pendingSignInIntent);

        Intent refreshIntent = new Intent(context, WidgetProvider.class);
        refreshIntent.setAction(WIDGET_ACTION_REFRESH);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_refresh_button, pendingRefreshIntent);

        // Pushes the same views to every id in one call, unlike the per-id loop in refreshWidget.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
    }

    /**
     * Same layout as the sign-in state, but the button opens FindYourBrokerageActivity and its
     * label is a literal string, not a resource.
     */
    private void showNoPortfolioButton(Context context, RemoteViews views, int[] appWidgetIds){
        views.setViewVisibility(R.id.widget_column_layout_2, View.GONE);
        views.setViewVisibility(R.id.widget_column_layout_3, View.GONE);
        views.setViewVisibility(R.id.widget_error, View.GONE);
        views.setViewVisibility(R.id.widget_signin_button, View.VISIBLE);
        views.setTextViewText(R.id.widget_signin_button, "Tap here to add a portfolio");

        Intent signInIntent = new Intent(context, FindYourBrokerageActivity.class);
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signInIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingSignInIntent = PendingIntent.getActivity(context, 0, signInIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_signin_button, pendingSignInIntent);

        Intent refreshIntent = new Intent(context, WidgetProvider.class);
        refreshIntent.setAction(WIDGET_ACTION_REFRESH);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_refresh_button, pendingRefreshIntent);

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
    }

    /**
     * Used when the account has data but no movers. Only the label is set on the button and no
     * click handler is attached to it here, while refresh still works.
     */
    private void showNoMovers(Context context, RemoteViews views, int[] appWidgetIds){
        views.setViewVisibility(R.id.widget_column_layout_2, View.GONE);
        views.setViewVisibility(R.id.widget_column_layout_3, View.GONE);
        views.setViewVisibility(R.id.widget_error, View.GONE);
        views.setViewVisibility(R.id.widget_signin_button, View.VISIBLE);
        views.setTextViewText(R.id.widget_signin_button, "No movers today");

        Intent refreshIntent = new Intent(context, WidgetProvider.class);
        refreshIntent.setAction(WIDGET_ACTION_REFRESH);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_refresh_button, pendingRefreshIntent);

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
    }

}
