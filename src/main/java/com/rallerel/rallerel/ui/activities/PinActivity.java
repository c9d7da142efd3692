package com.rallerel.rallerel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.security.AdvancedCryptoException;
import com.galleren.utilslibrary.security.AdvancedCryptoManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;
import com.rallerel.rallerel.library.constants.ErrorMessageConstants;
import com.rallerel.rallerel.library.constants.MessageConstants;
import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.utils.LogoutHelper;
import com.rallerel.rallerel.utils.MainNonPersistentApplicationStore;

/**
 * 4-digit PIN screen. With no extras it locks the app until the stored PIN is entered; with
 * "activity_opened_for_pin_setup" it asks for a new PIN twice and stores it, or lets the user skip.
 * It extends the plain ActionBarActivity, because the RalleRel bases would start this screen again
 * on resume.
 */
public class PinActivity extends ActionBarActivity {

    /**
     * Result code SignInActivity and SettingsActivity test; Settings also reads "pin_skip".
     */
    public static final int RESULT_CODE_PIN = 1234;

    /**
     * Codes that tell setSkipPinActionItemTitle which label to show.
     */
    public static final int HEADER_BUTTON_TYPE_SKIP = 984;
    public static final int HEADER_BUTTON_TYPE_CANCEL = 832;

    /**
     * Wrong PINs in a row (counted process-wide) after which the user is logged out.
     */
    public static final int MAX_WRONG_PIN_ATTEMPTS = 5;

    private static final int PIN_LENGTH = 4;

    private static final int[] NUMBER_BUTTON_IDS = {R.id.pin_number_button_0, R.id.pin_number_button_1,
            R.id.pin_number_button_2, R.id.pin_number_button_3, R.id.pin_number_button_4,
            R.id.pin_number_button_5, R.id.pin_number_button_6, R.id.pin_number_button_7,
            R.id.pin_number_button_8, R.id.pin_number_button_9};

    private boolean mIsPinSetup;
    private boolean mIsOpenedFromSettings;

    // Setup only: the first entry, waiting for its confirmation
    private String mFirstPin;
    private StringBuilder mEnteredPin = new StringBuilder();

    // Views
    private TextView mInstructionTextView;
    private TextView mTriesLeftTextView;
    private EditText[] mPinEditTexts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsPinSetup = getIntent().getBooleanExtra("com.rallerel.rallerel.activity_opened_for_pin_setup", false);
        mIsOpenedFromSettings = getIntent().getBooleanExtra("com.rallerel.rallerel.activity_opened_from_settings", false);

        if (mIsPinSetup && FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewPIN");
        }

        setContentView(R.layout.activity_pin);

        initializeViews();
        setUpViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin, menu);
        boolean retValue = super.onCreateOptionsMenu(menu);

        // The helper's setters work only once super has handed it the menu.
        getActionBarHelper().setSkipPinActionItemVisibility(mIsPinSetup);
        if (mIsPinSetup) {
            getActionBarHelper().setSkipPinActionItemTitle(
                    mIsOpenedFromSettings ? HEADER_BUTTON_TYPE_CANCEL : HEADER_BUTTON_TYPE_SKIP);
        }
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_skip_pin && mIsPinSetup) {
            skipPinSetup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsPinSetup) {
                // Back must not reveal the locked screen below: the whole task goes to the
                // background and this screen stays on top of it.
                moveTaskToBack(true);
            } else if (mFirstPin != null) {
                // From the confirmation step Back returns to the first entry.
                mFirstPin = null;
                clearEnteredPin();
                updateInstructionText();
            } else {
                // Same as Skip/Cancel, so the caller always gets its result code.
                skipPinSetup();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Views =================================================================

    private void initializeViews() {
        mInstructionTextView = (TextView) findViewById(R.id.pin_instruction_text);
        mTriesLeftTextView = (TextView) findViewById(R.id.pin_you_left_try_before_logout_text);
        mPinEditTexts = new EditText[]{(EditText) findViewById(R.id.pin_pin_edit_text_1),
                (EditText) findViewById(R.id.pin_pin_edit_text_2),
                (EditText) findViewById(R.id.pin_pin_edit_text_3),
                (EditText) findViewById(R.id.pin_pin_edit_text_4)};
    }

    private void setUpViews() {
        mInstructionTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mTriesLeftTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));

        for (int i = 0; i < NUMBER_BUTTON_IDS.length; i++) {
            final int digit = i;
            Button numberButton = (Button) findViewById(NUMBER_BUTTON_IDS[i]);
            numberButton.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
            numberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberButtonTouched(digit);
                }
            });
        }

        findViewById(R.id.pin_backspace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backspaceButtonTouched();
            }
        });

        updateInstructionText();
        updateTriesLeftText();
        updatePinEditTexts();
    }

    private void updateInstructionText() {
        int textId;
        if (!mIsPinSetup) {
            textId = R.string.pin_text_instruction;
        } else if (mFirstPin != null) {
            textId = R.string.pin_text_confirm;
        } else if (mIsOpenedFromSettings) {
            textId = R.string.pin_text_instruction_opened_from_settings;
        } else {
            textId = R.string.pin_text_setup;
        }
        mInstructionTextView.setText(textId);
    }

    /**
     * Shown only when unlocking, once a wrong PIN has been entered.
     */
    private void updateTriesLeftText() {
        int wrongPins = MainNonPersistentApplicationStore.getWrongPinCounter();
        if (mIsPinSetup || wrongPins <= 0) {
            mTriesLeftTextView.setVisibility(View.GONE);
        } else {
            int triesLeft = MAX_WRONG_PIN_ATTEMPTS - wrongPins;
            mTriesLeftTextView.setText("You have " + triesLeft + (triesLeft == 1 ? " try" : " tries")
                    + " left before you are logged out.");
            mTriesLeftTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePinEditTexts() {
        for (int i = 0; i < mPinEditTexts.length; i++) {
            mPinEditTexts[i].setText(i < mEnteredPin.length() ? String.valueOf(mEnteredPin.charAt(i)) : "");
        }
    }

    private void clearEnteredPin() {
        mEnteredPin.setLength(0);
        updatePinEditTexts();
    }

    // Actions handling =============================================================

    private void numberButtonTouched(int digit) {
        if (mEnteredPin.length() < PIN_LENGTH) {
            mEnteredPin.append(digit);
            updatePinEditTexts();
            if (mEnteredPin.length() == PIN_LENGTH) {
                String pin = mEnteredPin.toString();
                clearEnteredPin();
                if (mIsPinSetup) {
                    pinEnteredForSetup(pin);
                } else {
                    pinEnteredForUnlock(pin);
                }
            }
        }
    }

    private void backspaceButtonTouched() {
        if (mEnteredPin.length() > 0) {
            mEnteredPin.deleteCharAt(mEnteredPin.length() - 1);
            updatePinEditTexts();
        }
    }

    /**
     * The first entry is kept and asked for again; a mismatch starts the setup over.
     */
    private void pinEnteredForSetup(String pin) {
        if (mFirstPin == null) {
            mFirstPin = pin;
        } else if (mFirstPin.equals(pin)) {
            try {
                SharedPreferencesWrapper.setPinForCurrentUser(pin);
                MainNonPersistentApplicationStore.resetWrongPinCounter();
                ToastHelper.showCenteredLongToast(this, MessageConstants.MESSAGE_PIN_SUCCESS);
                if (FlurryManager.getSharedInstance() != null) {
                    FlurryManager.getSharedInstance().postEvent("createPIN");
                }
                finishPinScreen(false);
                return;
            } catch (AdvancedCryptoException e) {
                e.printStackTrace();
                ToastHelper.showCenteredLongToast(this, ErrorMessageConstants.ERROR_PIN_ENCRYPTION);
                mFirstPin = null;
            }
        } else {
            ToastHelper.showCenteredLongToast(this, ErrorMessageConstants.ERROR_PIN_CONFIRMATION);
            mFirstPin = null;
        }
        updateInstructionText();
    }

    /**
     * The entry is hashed as SharedPreferencesWrapper stores it. Each wrong PIN counts towards
     * MAX_WRONG_PIN_ATTEMPTS.
     */
    private void pinEnteredForUnlock(String pin) {
        String enteredPinHash = null;
        try {
            enteredPinHash = AdvancedCryptoManager.getHash(pin, "");
        } catch (AdvancedCryptoException e) {
            e.printStackTrace();
            ToastHelper.showCenteredLongToast(this, ErrorMessageConstants.ERROR_PIN_ENCRYPTION);
            return;
        }

        if (enteredPinHash.equals(SharedPreferencesWrapper.getPinForCurrentUser())) {
            MainNonPersistentApplicationStore.resetWrongPinCounter();
            finishPinScreen(false);
        } else {
            MainNonPersistentApplicationStore.increaseWrongPinCounter();
            if (MainNonPersistentApplicationStore.getWrongPinCounter() >= MAX_WRONG_PIN_ATTEMPTS) {
                logoutAfterTooManyWrongPins();
            } else {
                ToastHelper.showCenteredLongToast(this, ErrorMessageConstants.ERROR_PIN_WRONG);
                updateTriesLeftText();
            }
        }
    }

    /**
     * Stores the "skipped" status, so sign-in does not offer the setup again.
     */
    private void skipPinSetup() {
        SharedPreferencesWrapper.setPinStatusForCurrentUser(StorageConstants.SP_TAG_PIN_VALUE_SKIPPED);
        if (!mIsOpenedFromSettings && FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("skipPINCreation");
        }
        finishPinScreen(true);
    }

    private void finishPinScreen(boolean isSkipped) {
        Intent data = new Intent();
        data.putExtra("pin_skip", isSkipped);
        setResult(RESULT_CODE_PIN, data);

        // Counts as activity just now, so the screen below does not ask for the PIN again
        // however long the entry took.
        NonPersistentApplicationStore.sActivityLastPauseTime = System.currentTimeMillis();
        finish();
    }

    /**
     * Clears the session and restarts the app at sign-in, which shows the "logged out" notice.
     * Landing is the root, so a new sign-in still leads on to Home; CLEAR_TASK drops the locked
     * screens (API 11 and up).
     */
    private void logoutAfterTooManyWrongPins() {
        MainNonPersistentApplicationStore.resetWrongPinCounter();
        LogoutHelper.processLogout(getApplicationContext());

        Intent intent = new Intent(this, LandingActivity.class);
        intent.putExtra("startLoginActivityOnCreate", true);
        intent.putExtra("forcedLogOut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | IntentCompat.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
