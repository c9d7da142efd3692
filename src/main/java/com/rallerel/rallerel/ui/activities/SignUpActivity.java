/*
 * Collects a username, email and password, checks them locally, and sends a sign-up request
 * through RestfulServiceHelper, then finishes with a result code for LandingActivity. A tap on the
 * sign-up button or the password field's editor action runs signUpButtonTouched. That method
 * checks the terms box and isUserDataValid before it shows a progress dialog and calls
 * launchSignUpRequest. The request id is kept in mSignUpRequestId so that
 * signUpRequestFinishedListener handles only its own reply. That listener closes the dialog, then
 * either stores the user and closes the screen or shows the server's message. Screen orientation
 * is locked while the dialog shows and released when it closes.
 */
package com.rallerel.rallerel.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.CheckBox;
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
import com.rallerel.rallerel.library.utils.DataValidator;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.NotificationsHelper;

public class SignUpActivity extends ActionBarActivity {

    private EditText mUsernameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private CheckBox mTermsAndConditionsCheckBox;
    private TextView mTermsButton;
    private Button mSignUpButton;

    /**
     * Id returned by launchRequest; the listener ignores finished requests whose id differs. It
     * holds 0 until the first launch.
     */
    private int mSignUpRequestId;
    /**
     * Created on the first launch and reused after that, so the listener is registered only once
     * per activity instance.
     */
    private RestfulServiceHelper mSignUpService;

    private ProgressDialog mProgressDialog;

    /**
     * Set true in setupViews and cleared after the first correction, so the email field is
     * rewritten at most once; a later loss of focus leaves whatever the user typed.
     */
    private boolean mCanCorrectMisspells;

    /**
     * Runs for every request the helper finishes, not just this one, hence the id check. A
     * resultCode of 0 means the call went through; an inner extra_result_code of 0 means the
     * server accepted the sign-up.
     */
    private RestfulServiceHelper.OnRequestFinishedListener signUpRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
        @Override
        public void onRequestFinished(int id, int resultCode, Bundle data) {

            // Runs before the id check, so any finished request dismisses the dialog and unlocks
            // orientation.
            closeProgressDialog();

            if (id == mSignUpRequestId) {
                if (resultCode == 0) {

                    if (data.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {

                        // Both branches finish the activity. The caller can tell a stored user
                        // (LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP) from a failure to store
                        // it (LandingActivity.RESULT_CODE_FOR_OPENING_HOME).
                        try {

                            //Save the username
                            SharedPreferencesWrapper.setCurrentUser(mUsernameEditText.getText().toString());
                            // Push registration follows storing the user; if setCurrentUser
                            // throws, this is skipped and the catch path runs instead.
                            NotificationsHelper.setupPushNotification();

                            setResult(LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP);
                            finish();
                        } catch (AdvancedCryptoException e) {

                            e.printStackTrace();

                            setResult(LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
                            finish();
                        }

                        //Track flurry event
                        if (FlurryManager.getSharedInstance() != null) {
                            // Posted after either branch of the try, so "signedUp" is tracked even
                            // when storing the user failed.
                            FlurryManager.getSharedInstance().postEvent("signedUp");
                        }
                    } else {
                        // The server rejected the sign-up: this shows the message it sent in
                        // extra_result_data and keeps the form open for another try.
                        ToastHelper.showLongToast(SignUpActivity.this,
                                data.getString("com.rallerel.rallerel.library.extra_result_data"));

                        //Track flurry event
                        if (FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("signUpFailed");
                        }
                    }
                } else  {
                    // Failure at the transport level; the text comes from the helper's
                    // errorMessage extra instead of the server's result data.
                    ToastHelper.showLongToast(SignUpActivity.this,
                            data.getString("com.galleren.examples.restful.errorMessage"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Track flurry event
        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewSignUp");
        }

        setContentView(R.layout.activity_signup);

        // initViews must run first, because setupViews sets typefaces and listeners on the views
        // it looks up.
        initViews();
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A child returning PinActivity.RESULT_CODE_PIN closes this screen too, with the same
        // LandingActivity.RESULT_CODE_FOR_OPENING_HOME code as the storage failure.
        if (resultCode == PinActivity.RESULT_CODE_PIN) {
            setResult(LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            // Up navigation returns to LandingActivity. FLAG_ACTIVITY_CLEAR_TOP brings back an
            // existing instance and clears the activities above it, this one included, instead of
            // stacking a new copy.
            case android.R.id.home:
                closeSoftKeyboard();
                Intent landingIntent = new Intent(this, LandingActivity.class);
                landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(landingIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showProgressDialog() {

        // Locking first stops a rotation from recreating the activity while the dialog is up.
        lockScreenOrientation();

        // A dialog that is already showing is kept, so repeated taps don't stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, "Signing up", "Please wait ... ");
            mProgressDialog.setIcon(R.drawable.ic_app_logo);
        }
    }

    private void closeProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Orientation is released even when no dialog was showing, as after a
        // NoInternetConnectionException.
        unlockScreenOrientation();
    }

    private void initViews() {

        mUsernameEditText = (EditText)findViewById(R.id.signup_username_edittext);

        //Force opening soft keyboard
        DeviceInformationUtils.forceOpenSoftKeyboardForView(mUsernameEditText, this);

        mEmailEditText = (EditText)findViewById(R.id.signup_email_edittext);
        mPasswordEditText = (EditText)findViewById(R.id.signup_password_edittext);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's action on the password field submits the form just as the button
                // does; returning true consumes the action.
                mPasswordEditText.clearFocus();
                signUpButtonTouched();

                return true;
            }
        });
        mTermsAndConditionsCheckBox = (CheckBox)findViewById(R.id.signup_iagree_checkbox);
        mTermsButton = (TextView)findViewById(R.id.signup_terms_button);
        mSignUpButton = (Button)findViewById(R.id.signup_signup_button);
    }

    private void setupViews() {

        //Configure the action bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Typefaces
        mUsernameEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        mEmailEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        mPasswordEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
        mTermsAndConditionsCheckBox.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mTermsButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsButtonTouched();
            }
        });
        mSignUpButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpButtonTouched();
            }
        });

        mCanCorrectMisspells = true;

        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {

                    if (DataValidator.isEmailAddressValid(mEmailEditText.getText().toString()))
                        if (mCanCorrectMisspells) {

                            String email = mEmailEditText.getText().toString();
                            String correctEmail = email.replace("@gnail", "@gmail").replace("@yajoo", "@yahoo")
                                    .replaceAll("\\.con$", ".com");

                            mEmailEditText.setText(correctEmail);
                            mCanCorrectMisspells = false;
                        }
                }
            }
        });
    }

    private void termsButtonTouched() {
        NavigationHelper.openWebPageWithUrl(this, "http://www.portfolio-app.example/terms", "Terms of Service");
    }

    private void signUpButtonTouched() {

        closeSoftKeyboard();

        // The terms box is checked before the fields, so an unchecked box shows its toast even
        // when the fields are invalid.
        if (!mTermsAndConditionsCheckBox.isChecked())
            ToastHelper.showLongToast(this, "You need to agree to the Terms before you register.");
        else  {

            if (isUserDataValid()) {

                //Show progress dialog
                showProgressDialog();

                launchSignUpRequest();
            }
        }
    }

    /**
     * The checks run in order: lengths, then username characters, then email. The first failure
     * shows its toast and skips the rest, so the method returns true only when all three pass.
     */
    private boolean isUserDataValid() {

        boolean result = false;

        if (!DataValidator.isUsernameLengthValid(mUsernameEditText.getText().toString()) ||
                !DataValidator.isPasswordLengthValid(mPasswordEditText.getText().toString()))
            ToastHelper.showLongToast(this, "Your username and password should be at least 6 characters long.");
        else {
            if (!DataValidator.isUsernameValid(mUsernameEditText.getText().toString()))
                ToastHelper.showLongToast(this, "Special characters not allowed in the username.");
            else {
                if (!DataValidator.isEmailAddressValid(mEmailEditText.getText().toString()))
                    ToastHelper.showLongToast(this, "Invalid email address.");
                else {
                    result = true;
                }
            }
        }

        return result;
    }

    private void launchSignUpRequest() {

        if (mSignUpService == null) {
            mSignUpService = RestfulServiceHelper.from(getApplicationContext());
            mSignUpService.addOnRequestFinishedListener(signUpRequestFinishedListener);
        }

        //Encode the & sign in the password
        Bundle extras = ServiceParameterWrapper.getParametersForSignUp(mUsernameEditText.getText().toString(),
                mEmailEditText.getText().toString(), mPasswordEditText.getText().toString().replace("&", "%26"));
        // The worker type tells RestfulServiceHelper which request to run with these parameters.
        extras.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNUP);

        // With no connection the request isn't sent. The dialog opened by signUpButtonTouched is
        // closed here, and mSignUpRequestId keeps its old value.
        try {
            mSignUpRequestId = mSignUpService.launchRequest(extras);
        } catch (NoInternetConnectionException e) {
            closeProgressDialog();
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

    private void lockScreenOrientation() {
        // Pins the current orientation: landscape stays landscape, and any other orientation is
        // held in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void unlockScreenOrientation() {
        // SCREEN_ORIENTATION_SENSOR lets the device sensor choose the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void closeSoftKeyboard() {

        // Hides the keyboard through each field's window token; the null checks cover a call made
        // before initViews has run.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mUsernameEditText != null)
            imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);

        if (mEmailEditText != null)
            imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);

        if (mPasswordEditText != null)
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
    }
}
