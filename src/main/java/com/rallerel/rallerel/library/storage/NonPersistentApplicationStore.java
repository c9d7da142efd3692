/*
 * Android Application subclass that holds process-wide state in static fields: chart images as
 * byte arrays, pause timestamps, the cookie store, advisor and portfolio data, refresh flags and
 * the DataManager that owns the current Account. None of these fields are written to disk, so they
 * start over at their initial values each time the process starts. onCreate runs first and
 * prepares the shared-preferences singleton and the cookie store that other classes read through
 * static access.
 */
package com.rallerel.rallerel.library.storage;

import android.app.Application;

import com.galleren.library.storage.SharedPreferencesManager;
import com.rallerel.rallerel.library.model.MyPortfolioObject;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.restfulclient.PersistentCookieStore;

import java.util.ArrayList;
import java.util.Random;

public class NonPersistentApplicationStore extends Application {
    private static final String preferencesFile = "com.rallerel.rallerel.storage.sharedpreferences";
    public static byte[] accountValueChartBitmap;
    public static byte[] assetAllocationChartBitmap;
    public static byte[] geographicAllocationChartBitmap;
    public static byte[] performanceChartBitmap;
    public static byte[] dividendsChartBitmap;
    public static byte[] riskChartBitmap;
    public static long sActivityLastPauseTime = 0;
    public static long sLastHomeOrTearsheetPauseTime = 0;
    public static PersistentCookieStore sCookieStore; //needs to be populated
    public static AdvisorDataObject currentAdvisorDataObject;
    public static String appVersion;
    public static ArrayList<MyPortfolioObject> myPortfolios;
    public static DataManager dataManager = new DataManager();
    public static boolean refreshNeededOnHomeActivity = false;
    public static boolean requestDataDownload = false;
    public static int adviceCounter = 2;
    private static Random randomHelper = new Random();
    /**
     * Computed once when the class loads, as the current time plus a random long, so each process
     * gets a different value; the long sum wraps on overflow instead of failing.
     */
    public static long session = System.currentTimeMillis() + randomHelper.nextLong();
    public static StockPortfolio sTearsheetStock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding the SharedPreferencesManager singleton to this context and preferencesFile here
        // has to happen before SharedPreferencesWrapper calls the no-argument getSharedInstance().
        SharedPreferencesManager.getSharedInstance(getApplicationContext(),
                                                   preferencesFile);
        // initializes the Cookie Persistence class
        sCookieStore = new PersistentCookieStore(this);
    }

    /**
     * Checks both the static DataManager and its Account, so a reassigned null dataManager gives
     * false instead of throwing.
     */
    public static boolean isUserDataAvailable() {
        return dataManager != null && dataManager.getAccount() != null;
    }
}
