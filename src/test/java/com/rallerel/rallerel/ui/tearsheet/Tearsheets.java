package com.rallerel.rallerel.ui.tearsheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.HomeData;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.LiveSearchWorker;
import com.rallerel.rallerel.library.restfulworkers.OverviewDataWorker;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** What the tearsheet tests share: HomeData's user signed in, and the steps Home takes before. */
final class Tearsheets {

    private Tearsheets() {
    }

    /** A fresh backend with HomeData's user signed in; no account cached, no refresh pending. */
    static ReplacementBackend start() throws Exception {
        ReplacementBackend backend = AppUnderTest.startBackend();
        HomeData.addUser(backend);
        HomeData.signIn("jane_doe", "secret1");
        NonPersistentApplicationStore.requestDataDownload = false;
        NonPersistentApplicationStore.refreshNeededOnHomeActivity = false;
        NonPersistentApplicationStore.sActivityLastPauseTime = Long.MAX_VALUE;
        return backend;
    }

    /** The account Home loads (worker 18) and caches before a tearsheet is opened from it. */
    static Account loadAccount() throws Exception {
        Bundle result = OverviewDataWorker.start(ServiceParameterWrapper.getParametersForOverviewData(false));
        Account account = result.getParcelable("com.rallerel.rallerel.library.extra_result_data");
        NonPersistentApplicationStore.dataManager.setAccount(account);
        return account;
    }

    /** The first live-search hit (worker 22) for the query, as Search hands it to the tearsheet. */
    static StockMarket searched(String query) throws Exception {
        Bundle result = LiveSearchWorker.start(ServiceParameterWrapper.getParametersForLiveSearch(query));
        ArrayList<StockMarket> stocks = result.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");
        return stocks.get(0);
    }

    /** Opens the stock's tearsheet as Home does (Home paused just before) and lets it load. */
    static ActivityController<TearsheetActivity> open(Parcelable stock) throws Exception {
        NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime = System.currentTimeMillis();
        ActivityController<TearsheetActivity> controller =
                Robolectric.buildActivity(TearsheetActivity.class, new Intent().putExtra("stockObj", stock)).setup();
        settle();
        return controller;
    }

    /** Runs the app until no request it launched is pending. */
    static void settle() throws Exception {
        com.rallerel.rallerel.HomeData.settle();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Title of the watch/unwatch action ("Watch" or "Unwatch"). */
    static String watchAction(Activity activity) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_watchunwatch_tearsheet).getTitle());
    }
}
