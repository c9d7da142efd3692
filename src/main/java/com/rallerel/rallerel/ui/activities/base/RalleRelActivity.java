/*
 * Simpler PIN-protected base for screens without the action bar. On each resume it syncs the
 * secure-window flag and opens PinActivity when the helper asks for it, and on pause it records
 * the shared pause time.
 */
package com.rallerel.rallerel.ui.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.PinCodeHelper;
import com.rallerel.rallerel.library.utils.WindowSecureHelper;
import com.rallerel.rallerel.ui.activities.PinActivity;

/**
 * Activity which in charge to manage PIN CODE.
 * Each activity that need to be protected by pin code should extend this Activity.
 */
public abstract class RalleRelActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(SharedPreferencesWrapper.isSecureMode()){
            WindowSecureHelper.setWindowFlagToSecure(this.getWindow());
        }else{
            WindowSecureHelper.clearSecureWindowFlag(this.getWindow());
        }


        // Unlike the action-bar base, there is no ByPassPIN extra here, so the helper's verdict
        // alone decides whether the PIN screen appears.
        if(PinCodeHelper.needToShowPinScreen(getApplicationContext())){
            Intent intent = new Intent(this, PinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The same static pause stamp used by the action-bar base, so time away is measured from
        // whichever screen paused last.
        NonPersistentApplicationStore.sActivityLastPauseTime = System.currentTimeMillis();
    }

}
