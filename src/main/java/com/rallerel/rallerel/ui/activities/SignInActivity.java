/*
 * Sign-in runs in a fixed order: signInButtonTouched validates both fields, locks orientation,
 * hides the keyboard, shows a progress dialog and clears the old session, then launchSignInRequest
 * sends the request and stores its id. signInRequestFinishedCallback closes the dialog, which also
 * unlocks orientation, and acts only on the stored id. On success it records the current user and
 * sets up push notifications, then branches on whether a PIN is already stored for the typed
 * username. A forced-logout flag from the launching intent makes onResume show a cancelable notice
 * until the user cancels it.
 */
package com.rallerel.rallerel.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.security.AdvancedCryptoException;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.utils.LogoutHelper;
import com.rallerel.rallerel.utils.NotificationsHelper;

/**
 * Sign-in screen: validates input, clears the previous session, sends the sign-in request, then
 * routes to PIN setup on first sign-in or returns result
 * LandingActivity.RESULT_CODE_FOR_OPENING_HOME to the caller.
 */
public class SignInActivity extends ActionBarActivity {

    /**
     * Key under which onSaveInstanceState stores the forced-logout flag.
     */
    private static final String SAVE_EXTRA_FORCED_LOGOUT    = "forcedLogoutState";

    /**
     * Set from the "forcedLogOut" intent extra and cleared only when the notice dialog is
     * cancelled or the state is restored.
     */
    private boolean mForcedLogout;

    private ProgressDialog mProgressDialog;

    private Dialog mForcedLogoutDialog;

    private Button mSignInButton;
    private Button mForgotPasswordButton;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    private RestfulServiceHelper mSignInService;
    /**
     * Holds only the latest request's id; it starts at 0 before any request is launched.
     */
    private int mSignInRequestId;

    private RestfulServiceHelper.OnRequestFinishedListener signInRequestFinishedCallback = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            // The dialog is closed for any finished request, before the id check, so orientation
            // is unlocked even for unrelated results.
            closeProgressDialog();
            if (requestId == mSignInRequestId) {
                // There are two levels of success: resultCode 0 means the request itself
                // completed, and the endpoint's own code inside resultData must also be 0.
                if (resultCode == 0) {
                    int endpointResultCode = resultData
                            .getInt("com.rallerel.rallerel.library.extra_result_code");
                    if (endpointResultCode == 0) {

                        // check if first time sign in. If yes, then need to do PIN setup

                        String existingPin = null;
                        // An AdvancedCryptoException skips the rest of this block; if
                        // getPinForUser throws, existingPin stays null and the user is sent to PIN
                        // setup.
                        try {
                            // The stored PIN is looked up by the typed username before that user
                            // is made current.
                            existingPin = SharedPreferencesWrapper.getPinForUser(mUsernameEditText.getText().toString());

                            SharedPreferencesWrapper.setCurrentUser(mUsernameEditText.getText().toString());
                            String obfuscatedUserId = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
                            // The id is stored only when the response carries one, so a missing
                            // value leaves the previously stored id in place.
                            if (obfuscatedUserId != null) {
                                SharedPreferencesWrapper.setObfuscatedUserId(obfuscatedUserId);
                            }

                            NotificationsHelper.setupPushNotification();

                        } catch (AdvancedCryptoException e) {
                            e.printStackTrace();
                        }

                        // A null PIN means this user has none stored, which the code treats as a
                        // first sign-in that needs PIN setup.
                        if (existingPin == null) {

                            Intent pinIntent = new Intent(SignInActivity.this, PinActivity
                                    .class);
                            pinIntent.putExtra("com.rallerel.rallerel.activity_opened_for_pin_setup", true);
                            // PinActivity is started for result, then WelcomeActivity is started
                            // on top of it; when the PIN activity returns result code
                            // PinActivity.RESULT_CODE_PIN, onActivityResult finishes this screen
                            // with LandingActivity.RESULT_CODE_FOR_OPENING_HOME.
                            startActivityForResult(pinIntent, 1234);

                            // Started after PinActivity, so WelcomeActivity sits on top and
                            // PinActivity is shown once it closes.
                            Intent intent1 = new Intent(SignInActivity.this, WelcomeActivity.class);
                            intent1.putExtra("postLogin", true);
                            startActivity(intent1);

                        }else{
                            // A PIN already exists, so the caller receives the open-home result
                            // straight away.
                            setResult(LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
                            finish();
                        }

                        // Post event to flurry
                        if (FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("signedIn");
                        }
                    } else {
                        // On endpoint failure, extra_result_data holds the message to show rather
                        // than a user id.
                        ToastHelper.showCenteredLongToast(
                                SignInActivity.this,
                                resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
                        // Post event to flurry
                        if (FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("signInFailed");
                        }
                    }
                } else {
                    // The request itself failed; the helper's error message is shown and no Flurry
                    // event is posted.
                    ToastHelper.showCenteredLongToast(SignInActivity.this, resultData.getString("com.galleren.examples.restful.errorMessage"));
                }
            }
        }
    };

    /***********************************************************************************************
     * ActionBarActivity overrides
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Post event to flurry
        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewSignIn");
        }

        setContentView(R.layout.activity_signin);
        initializeViews();
        setUpViews();
        // mForcedLogout defaults to false when the extra is absent.
        if (getIntent() != null) {
            mForcedLogout = getIntent().getBooleanExtra("forcedLogOut", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until it is cancelled, the dialog is shown again on a resume that finds it closed.
        if (mForcedLogout && (mForcedLogoutDialog == null || !mForcedLogoutDialog.isShowing())) {
            displayForcedLogoutDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value is always false. After a recreation, onRestoreInstanceState runs after
        // onCreate and clears the flag read from the intent, so the notice is not shown again.
        outState.putBoolean(SAVE_EXTRA_FORCED_LOGOUT, false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current flag is the fallback only when the key is missing from the bundle.
        mForcedLogout = savedInstanceState.getBoolean(SAVE_EXTRA_FORCED_LOGOUT, mForcedLogout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child activity returning RESULT_CODE_PIN
        // finishes this screen.
        if (resultCode == PinActivity.RESULT_CODE_PIN){
            setResult(LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {

            case android.R.id.home:

                closeSoftKeyboard();

                Intent intent = new Intent(SignInActivity.this, LandingActivity.class);
                // CLEAR_TOP finishes the activities above an existing LandingActivity, including
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                retValue = true;

                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /***********************************************************************************************
     * Member functions
     **********************************************************************************************/

    private void showProgressDialog() {
        // With orientation fixed, a rotation cannot recreate the activity while the dialog is up
        // and the request is in flight.
        lockScreenOrientation();
        // Prevents a second dialog if a sign-in is triggered again while one is showing.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, "Signing in", "Please wait ... ");
            mProgressDialog.setIcon(R.drawable.ic_app_logo);
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Unlocking happens even when no dialog was showing, so every close path restores sensor
        // rotation.
        unlockScreenOrientation();
    }

    private void initializeViews() {
        mUsernameEditText = (EditText) findViewById(R.id.signin_username_field);
        // Focus and the keyboard go to the username field as soon as the screen opens.
        DeviceInformationUtils.forceOpenSoftKeyboardForView(mUsernameEditText, this);

        mPasswordEditText = (EditText) findViewById(R.id.signin_password_field);

        mSignInButton = (Button) findViewById(R.id.signin_signin_button);

        mForgotPasswordButton = (Button) findViewById(R.id.signin_forgotpassword_button);
    }

    private void setUpViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mUsernameEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        mPasswordEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));

        mPasswordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mPasswordEditText.clearFocus();
                signInButtonTouched();
                // Any editor action, whatever its id, submits the form, and returning true
                // consumes the event.
                return true;
            }
        });
        mSignInButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInButtonTouched();
            }
        });
        mForgotPasswordButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordButtonTouched();
            }
        });

    }

    private void signInButtonTouched() {

        // The both-empty case is tested first so it gets its own message; whitespace-only input
        // has a length above 0 and passes.
        if (mUsernameEditText.getText().toString().length() <= 0 && mPasswordEditText.getText().toString().length() <= 0) {
            ToastHelper.showCenteredLongToast(this, "Please enter username and password.");
        } else if (mUsernameEditText.getText().toString().length() <= 0) {
            ToastHelper.showCenteredLongToast(this, "Please enter a username.");
        } else if (mPasswordEditText.getText().toString().length() <= 0) {
            ToastHelper.showCenteredLongToast(this, "Please enter a password.");
        } else {

            // Orientation is locked here and again in showProgressDialog; closeProgressDialog
            // undoes both, since setting a requested orientation is not counted.
            lockScreenOrientation();

            // Close keyboard
            closeSoftKeyboard();

            //Show ProgressDialog
            showProgressDialog();

            // Clear the previous session first.
            LogoutHelper.processLogout(getApplicationContext());

            launchSignInRequest();
        }
    }

    private void forgotPasswordButtonTouched() {

        Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);

        startActivity(intent);
    }

    private void displayForcedLogoutDialog() {
        // Inflated with a null parent because the Dialog's setContentView attaches the view.
        final View dialogContent = getLayoutInflater().inflate(R.layout.dialog_simple_text, null);

        ((TextView) dialogContent.findViewById(R.id.dialog_simple_text_message)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView) dialogContent.findViewById(R.id.dialog_simple_text_message)).setText(R.string.forced_logout);

        final Dialog dialog = new Dialog(SignInActivity.this, R.style.DialogSimpleText);
        dialog.setContentView(dialogContent);
        // The dialog can be cancelled by back or an outside touch, and both of these fire the
        // cancel listener below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a cancel clears the flag; a dismissal that is not a cancel leaves it set,
                // and the next onResume shows the notice again.
                mForcedLogout = false;
            }
        });
        // The reference is kept so onResume can tell whether the notice is already on screen.
        mForcedLogoutDialog = dialog;
        dialog.show();
    }

    private void launchSignInRequest() {
        // get service
        if (mSignInService == null) {
            // The application context is used for the helper, and the listener is registered only
            // once for later retries.
            mSignInService = RestfulServiceHelper.from(getApplicationContext());
            mSignInService.addOnRequestFinishedListener(signInRequestFinishedCallback);
        }

        // launch request
        Bundle parameters = ServiceParameterWrapper.getParametersForSignIn(mUsernameEditText
                .getText().toString(), mPasswordEditText.getText().toString().replace("&", "%26"));

        // The parameters above carry the password with each "&" replaced by "%26", so "a&b" is
        // sent as "a%26b"; the username is passed unchanged.
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNIN);
        try {
            // If there is no connection, the id keeps its old value, and the dialog is closed here
            // because no callback will arrive.
            mSignInRequestId = mSignInService.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            closeProgressDialog();
            ToastHelper.showCenteredLongToast(this, e.getMessage());
        }
    }

    /**
     * Locks the screen to its current orientation.
     * unlockScreenOrientation() hands the orientation back to the sensor.
     */
    private void lockScreenOrientation() {
        // Any orientation other than landscape, including an undefined one, is locked to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Lets the sensor decide the screen orientation again.
     */
    private void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Tries to close the soft keyboard safely.
     */
    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field is checked for null because this can run from the menu before the views have
        // been found.
        if (mUsernameEditText != null) {
            imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
        }
        if (mPasswordEditText != null) {
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        }
    }
}
