/*
 * Lets a user ask for a password reset by entering a username and an email address. A button tap
 * or the email field's keyboard action hides the keyboard and validates both fields. If they pass,
 * a progress dialog is shown with the screen orientation locked, and a request goes out through
 * RestfulServiceHelper. The request id is kept so the shared finished-listener can act only on its
 * own result. On a finished request or a connection failure the dialog is closed, orientation is
 * unlocked and a toast reports the outcome; the screen finishes only on success.
 */
package com.rallerel.rallerel.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.utils.DataValidator;

@SuppressWarnings("deprecation")
public class ForgotPasswordActivity extends ActionBarActivity {

	// Views
	private EditText mUsernameEditText;
	private EditText mEmailEditText;
	private Button mResetButton;

    // Request Ids
	private int mForgotPasswordRequestId;

	// Services
	private RestfulServiceHelper mForgotPasswordService;

	// Progress Dialog
	private ProgressDialog mProgressDialog;

	// Activity Lifecycle =================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The guard skips the analytics event when no shared FlurryManager instance exists.
        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewForgotPassword");
        }

		setContentView(R.layout.activity_forgotpassword);

		// Initialize and update views
		initializeViews();
		setUpViews();

	}

	// OptionsMenu ================================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isEventHandled;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Hide the keyboard before leaving; CLEAR_TOP brings back an existing
				// LandingActivity in the task and closes the screens above it, including this one.
				closeSoftKeyboard();
				Intent intent = new Intent(this, LandingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				isEventHandled = true;
                break;

			default:
				isEventHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isEventHandled;
	}

	// Views =================================================================

	private void initializeViews() {
		mUsernameEditText = (EditText) findViewById(R.id.forgotpassword_username_field);
		// The username field is the first input, so the keyboard is forced open for it as soon as
		// the screen appears.
		DeviceInformationUtils.forceOpenSoftKeyboardForView(mUsernameEditText, this);

		mEmailEditText = (EditText) findViewById(R.id.forgotpassword_email_field);
		mResetButton = (Button) findViewById(R.id.forgotpassword_reset_button);
	}

	private void setUpViews() {
		// getActionBar() exists only from Honeycomb (API 11) on; older devices skip the title and
		// up-arrow setup.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Fonts
		mUsernameEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));

		mEmailEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
		// Any keyboard action on the email field (Done, Enter) submits the form like the reset
		// button; returning true marks the action as consumed.
		mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mEmailEditText.clearFocus();
				resetButtonTouched();
				return true;
			}
		});

		mResetButton.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
		mResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetButtonTouched();
			}
		});
	}

	// ProgressDialog ===============================================================
	private void showProgressDialog() {
		// Pinning the current orientation keeps a rotation from recreating the activity while the
		// request runs, which would lose the dialog and the stored request id.
		lockScreenOrientation();

		// A new dialog is built only when none is showing, so a second submit does not stack
		// dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, "Resetting password", "Please wait ... ");
			mProgressDialog.setIcon(R.drawable.ic_app_logo);
		}
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Unlocking sets sensor-driven orientation rather than restoring any earlier requested
		// setting.
		unlockScreenOrientation();
	}

	// Actions handling =============================================================

	private void resetButtonTouched() {
		closeSoftKeyboard();

		if (isUserDataValid() == true) {
			showProgressDialog();

			launchForgotPasswordRequest();
		}
	}

	// Data handling ============================================================

	private boolean isUserDataValid() {
		// Checks run in order and stop at the first failure, so only one toast appears: a
		// too-short username with a bad email shows only the username message.
		boolean isValid = false;

		if (DataValidator.isUsernameLengthValid(mUsernameEditText.getText().toString()) == false) {
			ToastHelper.showLongToast(this, "Your username should be at least 6 characters long.");
		}
		else if (DataValidator.isEmailAddressValid(mEmailEditText.getText().toString()) == false) {
			ToastHelper.showLongToast(this, "Invalid email address.");
		}
		else {
			isValid = true;
		}

		return isValid;
	}

	// Requests ===============================================================

	private void launchForgotPasswordRequest() {
		// The helper and its listener are set up once and reused, so repeated submits do not
		// register the listener again.
		if (mForgotPasswordService == null) {
			mForgotPasswordService = RestfulServiceHelper.from(getApplicationContext());
			mForgotPasswordService.addOnRequestFinishedListener(forgotPasswordRequestFinishedListener);
		}

		Bundle parameters = ServiceParameterWrapper.getParametersForForgotPassword(mUsernameEditText.getText().toString(),
		        mEmailEditText.getText().toString());
		// The worker type tells the service helper which worker handles this bundle of parameters.
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_FORGOT_PASSWORD);
		try {
			mForgotPasswordRequestId = mForgotPasswordService.launchRequest(parameters);
		}
		catch (NoInternetConnectionException noConnectionException) {
			// launchRequest threw, so no request is pending: close the dialog and unlock
			// orientation here, since no finished callback will do it for this attempt.
			closeProgressDialog();
			ToastHelper.showLongToast(this, noConnectionException.getMessage());
		}
	}

	// Listeners =================================================================

	private RestfulServiceHelper.OnRequestFinishedListener forgotPasswordRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {

		@Override
		public void onRequestFinished(int someRequestId, int resultCode, Bundle resultData) {
			// The dialog is closed for every finished request, before its id is checked.
			closeProgressDialog();
			if (someRequestId == mForgotPasswordRequestId) {
				// A resultCode of 0 leads to reading the account-level result from resultData; any
				// other value shows the error message extra instead.
				if (resultCode == 0) {
					// Bundle.getInt returns 0 when the key is absent, so a missing account result
					// takes the success branch.
					int account_result = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
					if (account_result == 0) {
						ToastHelper.showLongToast(ForgotPasswordActivity.this,
						        "Please check your email for your new password.");

						if (FlurryManager.getSharedInstance() != null) {
							FlurryManager.getSharedInstance().postEvent("resetPassword");
						}

						// Closing the screen on success returns the user to the screen that opened
						// it.
						finish();
					}
					else {
						ToastHelper.showLongToast(ForgotPasswordActivity.this,
						        resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
					}
				}
				else {
					ToastHelper.showLongToast(ForgotPasswordActivity.this,
					        resultData.getString("com.galleren.examples.restful.errorMessage"));
				}
			}
		}
	};

	// Utils ================================================================================

	private void lockScreenOrientation() {
		// Any orientation other than landscape, including undefined or square, is pinned as
		// portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void unlockScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Both fields share the activity window, so hiding through either token closes the keyboard;
	 * the null checks cover calls made before initializeViews has run.
	 */
	private void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mUsernameEditText != null) {
			imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
		}

		if (mEmailEditText != null) {
			imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
		}
	}
}
