package com.rallerel.rallerel;

import android.os.Bundle;

import com.rallerel.backend.BackendState;
import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.utils.LogoutHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * The user the Home tests sign in: a synced portfolio (10 AAPL, 100 XOM, $1,000 cash), a manual one
 * (50 KO, $500 cash) and a watchlist with MSFT. At the market table's prices that is $19,639.80,
 * down $8.80 today.
 */
public final class HomeData {

    private HomeData() {
    }

    public static BackendState.User addUser(ReplacementBackend backend) {
        BackendState state = backend.state;
        BackendState.User user = state.addUser("jane_doe", "jane@mail.example", "secret1");
        BackendState.Portfolio synced = new BackendState.Portfolio(state.newId(), "Brokerage", "Investco", false);
        synced.cash = 1000;
        synced.holdings.add(new BackendState.Holding("NASDAQ:AAPL", 10, 5000));
        synced.holdings.add(new BackendState.Holding("NYSE:XOM", 100, 9000));
        BackendState.Portfolio manual = new BackendState.Portfolio(state.newId(), "Savings", "Manual", true);
        manual.cash = 500;
        manual.holdings.add(new BackendState.Holding("NYSE:KO", 50, 3500));
        user.portfolios.add(synced);
        user.portfolios.add(manual);
        BackendState.Watchlist watchlist = new BackendState.Watchlist(state.newId(), "Watchlist");
        watchlist.entries.add(new BackendState.Watched("NASDAQ:MSFT", "2012-05-01", 31.50));
        user.watchlists.add(watchlist);
        return user;
    }

    /** Forgets the previous test's user, then signs the user in as the sign-in screen does. */
    public static void signIn(String name, String password) throws Exception {
        LogoutHelper.processLogout(RuntimeEnvironment.getApplication());
        Bundle[] result = new Bundle[1];
        RestfulServiceHelper helper = RestfulServiceHelper.from(RuntimeEnvironment.getApplication());
        RestfulServiceHelper.OnRequestFinishedListener listener = (id, code, data) -> result[0] = data;
        helper.addOnRequestFinishedListener(listener);
        Bundle parameters = ServiceParameterWrapper.getParametersForSignIn(name, password);
        parameters.putInt("com.galleren.examples.restful.workerType", 12);
        helper.launchRequest(parameters);
        AppUnderTest.await(() -> result[0] != null);
        helper.removeOnRequestFinishedListener(listener);
        com.rallerel.rallerel.library.storage.SharedPreferencesWrapper.setCurrentUser(name);
    }
}
