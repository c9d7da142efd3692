/*
 * Base activity that runs PIN-lock and data-refresh logic on every lifecycle pass for the screens
 * extending it. A one-shot "ByPassPIN" intent extra, read in onCreate and onNewIntent and cleared
 * at the end of onResume, suppresses the PIN screen for a single resume. onPause stamps static
 * pause times in NonPersistentApplicationStore, and onResume compares the current time against
 * them to decide whether HomeActivity or TearsheetActivity should reload. It also keeps the
 * secure-window flag in step with the stored preference and caches the app version in the shared
 * store.
 */
package com.rallerel.rallerel.ui.activities.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.PinCodeHelper;
import com.rallerel.rallerel.library.utils.WindowSecureHelper;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.PinActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;

public class RalleRelActionBarActivity extends ActionBarActivity {

    private static final long REFRESH_TIME_LIMIT = 10000; // if 10 seconds passed - refresh data

    /**
     * Set true in onCreate and false in onDestroy, so it reads true only while this activity
     * instance is alive.
     */
    protected boolean mEnableServiceRequestListener;
    /**
     * One-shot PIN bypass: onCreate or onNewIntent set it from the intent, and it is reset at the
     * end of every onResume.
     */
    protected boolean mIsByPassPIN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnableServiceRequestListener = true;
        getAppVersionNumber();
        enableActionbarFeaturesWhenNeed();

        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            // The extra must be read before needToShowPinActivity() below, so that a bypassed
            // launch also counts as "no PIN needed".
            mIsByPassPIN = bundleExtra.getBoolean("ByPassPIN", false);
        }

        if (!needToShowPinActivity())
            NonPersistentApplicationStore.sActivityLastPauseTime = Long.MAX_VALUE;  // keeps the elapsed time from ever reaching the PIN timeout
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so a change to the secure-mode preference takes effect as
        // soon as the user returns to any screen.
        if (SharedPreferencesWrapper.isSecureMode())
            WindowSecureHelper.setWindowFlagToSecure(this.getWindow());
        else
            WindowSecureHelper.clearSecureWindowFlag(this.getWindow());

        // The refresh check below still runs after the PIN activity is started; starting the PIN
        // screen does not stop the refresh.
        if (needToShowPinActivity()) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // only 2 activity can be refreshable:  Home & Tearsheet
        if (shouldRefreshActivity())
            refreshActivity();

        // Clearing the flag here limits the bypass to this one resume; a later resume of the same
        // instance is PIN-checked again.
        mIsByPassPIN = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        NonPersistentApplicationStore.sActivityLastPauseTime = System.currentTimeMillis();
        if (isActivityRefreshable()) {
            // Only Home and Tearsheet stamp this time, so it holds the last pause of whichever of
            // the two was paused most recently.
            NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a single-top activity that is reused, onNewIntent runs before onResume, so a bypass
        // extra on the new intent applies to the resume that follows.
        Bundle bundleExtra = intent.getExtras();
        if (bundleExtra != null) {
            mIsByPassPIN = bundleExtra.getBoolean("ByPassPIN", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEnableServiceRequestListener = false;
    }

    protected void lockScreenOrientation() {
        // Pins the current orientation; any value other than landscape, including an undefined
        // one, locks to portrait.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void enableActionbarFeaturesWhenNeed() {
        // getActionBar() is only available from API 11, so older devices skip the title and
        // up-button setup.
        if (Build.VERSION.SDK_INT >= 11) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getAppVersionNumber() {
        // Resolved once per process and cached in the static store; later activities reuse it. On
        // any lookup failure it falls back to "0.0".
        if (NonPersistentApplicationStore.appVersion == null)
            try {
                NonPersistentApplicationStore.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                NonPersistentApplicationStore.appVersion = "0.0";
                e.printStackTrace();
            } catch (Exception e) {
                NonPersistentApplicationStore.appVersion = "0.0";
                e.printStackTrace();
            }
    }

    private boolean isActivityRefreshable() {
        return this instanceof HomeActivity || this instanceof TearsheetActivity;
    }

    private boolean shouldRefreshActivity() {
        boolean shouldRefresh = false;
        if (isActivityRefreshable()) {
            long currentTime = System.currentTimeMillis();
            // Example: Home pauses at t=50000 and Tearsheet resumes at t=62000; 62000 − 50000 =
            // 12000 ≥ 10000, so it refreshes. At t=55000 the gap is 5000 and it does not.
            if ((currentTime - NonPersistentApplicationStore.sLastHomeOrTearsheetPauseTime) >= REFRESH_TIME_LIMIT) {
                shouldRefresh = true;
            }
        }
        return shouldRefresh;
    }

    private void refreshActivity() {
        // Called only when isActivityRefreshable() is true, so the else branch is always a
        // TearsheetActivity and the cast holds.
        if (this instanceof HomeActivity)
            ((HomeActivity) this).launchOverviewDataRequest();
        else {
            ((TearsheetActivity) this).launchHoldingsDataRequest();
            // After a Tearsheet reload, this raises the store's refreshNeededOnHomeActivity flag.
            NonPersistentApplicationStore.refreshNeededOnHomeActivity = true;
        }
    }

    private boolean needToShowPinActivity() {
        // A pending bypass overrides the helper's verdict, so a PIN is required only when the
        // helper asks for one and no bypass is set.
        return PinCodeHelper.needToShowPinScreen(getApplicationContext()) && !mIsByPassPIN;
    }
}
