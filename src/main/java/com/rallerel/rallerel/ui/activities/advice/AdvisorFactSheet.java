/*
 * Shows an advisor's fact sheet in a WebView and lets the user ask to be contacted by phone or by
 * email. Both buttons open the same dialog, and the shared field mChoice, set just before the
 * dialog opens, decides the input type, length limit, labels, validation and analytics event.
 * Submitting stores the entered text as contact info on the app-wide advisor data object, then
 * launches a request whose parameters are built from that object, so the store must be updated
 * first. The dialog switches to a thank-you state only when the request was launched without a
 * connection error.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.StringHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.utils.DataValidator;
import com.rallerel.rallerel.library.utils.analytics.RalleRelWebViewClient;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class AdvisorFactSheet extends RalleRelActionBarActivity {

	private WebView mainWebView;
	private Button mCallMeButton;
	private Button mEmailMeButton;
	private LayoutInflater mInflater;

	private RestfulServiceHelper mServiceHelper;
	/**
	 * Set by sendContactDetails: true only when launchRequest returned without throwing
	 * NoInternetConnectionException; sendContactRequest reads it right after that call.
	 */
	private boolean mContactRequestSent;

	private AdviserObject currentAdvisorObject;
	private int CHOICE_CALLME = 0;
	private int CHOICE_EMAILME = 1;
	private int mChoice = CHOICE_CALLME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_fact_sheet);

		FlurryManager.getSharedInstance().postEvent("viewAdviceAdvisorChoice");

		initializeData();
		initializeViews();
		setUpViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the screen, but unlike the other advice screens the item is still passed to
		// the base class and its result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initializeData() {
		// May yield null; setUpViews then skips loading the fact sheet and setting the title.
		currentAdvisorObject = (AdviserObject) (getIntent().getExtras().getParcelable("advisor_details"));
		mInflater = getLayoutInflater();
	}

	private void initializeViews() {
		mainWebView = (WebView) findViewById(R.id.advisor_fact_sheet_webview);
		mCallMeButton = (Button) findViewById(R.id.advisor_fact_sheet_callme_button);
		mEmailMeButton = (Button) findViewById(R.id.advisor_fact_sheet_emailme_button);
	}

	private void setUpViews() {
		if (currentAdvisorObject != null) {

			System.err.println("Loading url: ");
			mainWebView.setWebViewClient(new RalleRelWebViewClient());
			mainWebView.getSettings().setJavaScriptEnabled(true); // enable
																	// javascript
			mainWebView.getSettings().setBuiltInZoomControls(true);
			mainWebView.getSettings().setSupportZoom(true);
			// The page address is the constant prefix with the advisor's fact sheet value appended
			// directly, with no separator or encoding.
			mainWebView.loadUrl(ServerConstants.URL_SERVICE_GOOGLE_DOCS + currentAdvisorObject.getFactsheetUrl());
		}

		mCallMeButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mCallMeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mChoice must be set before showCallMeDialog runs, because it reads mChoice to
				// configure the dialog.
				mChoice = CHOICE_CALLME;
				showCallMeDialog();
			}
		});

		mEmailMeButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mEmailMeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChoice = CHOICE_EMAILME;
				showCallMeDialog();
			}
		});

		if (currentAdvisorObject != null && currentAdvisorObject.getName() != null) {
			setTitle(StringHelper.capitalizeString(currentAdvisorObject.getName()));
		}
	}

	private void showCallMeDialog() {

		final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
		// A new dialog is inflated on each tap, so each tap gets fresh views and the thank-you
		// state from an earlier request does not carry over.
		View dialogContent = mInflater.inflate(R.layout.dialog_change_zip_code, null);

		final Button negativeButton = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_negative);
		final Button posButton = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_positive);
		final TextView header = (TextView) dialogContent.findViewById(R.id.dialog_with_edit_field_label);
		header.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		final EditText phoneNumber = (EditText) dialogContent.findViewById(R.id.dialog_with_edit_field_input);
		phoneNumber.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		DeviceInformationUtils.forceOpenSoftKeyboardForView(phoneNumber, this);

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				hideKeyboard(phoneNumber);
			}
		});

		// Any editor action, whatever its id, submits the request and is reported as handled, the
		// same as tapping the positive button.
		phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				sendContactRequest(phoneNumber, posButton, negativeButton, header);
				return true;
			}
		});

		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendContactRequest(phoneNumber, posButton, negativeButton, header);
			}
		});

		// The one text field takes either an email address of up to 256 characters or a phone
		// number of up to 20, depending on mChoice.
		InputFilter[] FilterArray = new InputFilter[1];
		if (mChoice == CHOICE_EMAILME) {
			FilterArray[0] = new InputFilter.LengthFilter(256);
			phoneNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			header.setText("Set up a free portfolio review by email.");
			posButton.setText("Email me");
		} else {
			FilterArray[0] = new InputFilter.LengthFilter(20);
			phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			header.setText("Set up a free portfolio review with a quick 5 minute call.");
			posButton.setText("Call me");
		}

		phoneNumber.setFilters(FilterArray);

		dialog.setContentView(dialogContent);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void sendContactRequest(EditText phoneNumber, Button posButton, Button negativeButton, TextView header) {
		// verify email address
		if (mChoice == CHOICE_EMAILME && !DataValidator.isEmailAddressValid(phoneNumber.getText().toString())) {
			ToastHelper.showCenteredLongToast(this, "Invalid email address.");
		} else {
			// The request parameters are built from this shared object, so the contact info has to
			// be set before sendContactDetails runs.
			NonPersistentApplicationStore.currentAdvisorDataObject.setContactInfo(phoneNumber.getText().toString());
			// send contact details to server
			sendContactDetails();
			// On a connection error a toast has already been shown; the dialog stays open and
			// editable so the user can try again.
			if (!mContactRequestSent) {
				return;
			}

			// Switch the dialog to its confirmation state: the send button disappears, the field
			// is locked, and the cancel button becomes the way to close.
			posButton.setVisibility(View.GONE);
			phoneNumber.setEnabled(false);
			negativeButton.setText("Ok");
			header.setText("Thank you. We will contact you within 24 hours.");
			hideKeyboard(phoneNumber);

			// FLURRY
			FlurryManager.getSharedInstance().postEvent("remindMeOnProd");
			if (mChoice == CHOICE_EMAILME) {
				FlurryManager.getSharedInstance().postEvent("emailToScheduleAdvisor");
			} else {
				FlurryManager.getSharedInstance().postEvent("callToScheduleAdvisor");
			}
		}
	}

	private void hideKeyboard(TextView tv) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
	}

	/*--------------------------------*/
	/*---------- Service call --------*/
	/*--------------------------------*/

	private void sendContactDetails() {
		if (mServiceHelper == null) {
			mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
		}

		Bundle parameters = ServiceParameterWrapper.getParametersForSendAdvisorDetails(NonPersistentApplicationStore.currentAdvisorDataObject);
		parameters.putInt("com.galleren.examples.restful.workerType", 46);
		// Reset before each attempt, so a failure after an earlier success still reads as not
		// sent.
		mContactRequestSent = false;
		try {
			mServiceHelper.launchRequest(parameters);
			mContactRequestSent = true;
		} catch (NoInternetConnectionException e) {
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}
}
