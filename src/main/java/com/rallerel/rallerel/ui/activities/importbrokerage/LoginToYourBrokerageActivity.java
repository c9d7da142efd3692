/*
 * Shows a login form for the brokerage passed in the "current_brokerage" intent extra, checks that
 * the credentials are filled in, sends them through RestfulServiceHelper and picks the next screen
 * from the response. onCreate loads the brokerage, initViews finds the widgets, and setupViews
 * fills in hints, fonts and click handlers. Both the connect button and the password field's Go
 * action end in connectButtonClick, which either shows a toast listing empty fields or starts the
 * request behind a progress dialog. The shared request listener closes the dialog and handles only
 * results whose id matches mLoginBrokerageRequestId; onDestroy detaches it.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.model.SigInToBrokerageSucceed;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ImageManager;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

public class LoginToYourBrokerageActivity extends RalleRelActionBarActivity {
	private View mBrokerageHeaderNameAndLogo;
	private ImageView mLogoImageView;
	private ImageManager mImageManager;
	private TextView mBrokerageName;
	private EditText mUsername;
	private EditText mPassword;
	private EditText mAccountNumber;
	private Button mNeedHelp;
	private Button mConnect;
	private Button mLearnMore;
	/**
	 * Read from the intent extra in onCreate and used for labels, the request id and the choice of
	 * success path; several calls in setupViews and the callback dereference it without a null
	 * check, so the extra must be present.
	 */
	private Brokerage mCurrentBrokerage;
	private Button mTapToSeeTips;
	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;
	private RestfulServiceHelper mLoginToBrokerageService;
	/**
	 * Id returned by launchRequest; the callback ignores finished requests with any other id. It
	 * changes only when a launch succeeds.
	 */
	private int mLoginBrokerageRequestId;
	/**
	 * Key under which the failure message travels to LoginToYourBrokerageFailedActivity, which
	 * reads it back with this same constant.
	 */
	public static final String LOGIN_RESPONSE_MESSAGE_INTENT_EXTRA_NAME = "response_message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(FlurryManager.getSharedInstance() != null) {
		FlurryManager.getSharedInstance().postEvent("viewedBrokerageLogin");
        }
		setContentView(R.layout.activity_logintoyourbrokerage);
		// getExtras() is dereferenced directly, so this activity must be started with extras.
		mCurrentBrokerage = (Brokerage)getIntent().getExtras().get("current_brokerage");
		mImageManager = new ImageManager(this, R.drawable.brokerage_logo_placeholder,
				true);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		setupViews();
	}

	/**
	 * Orientation stays locked while the dialog is up and is unlocked in closeProgressDialog, so
	 * the two calls must be paired. A new dialog is created only when none is showing, so repeated
	 * submits do not stack dialogs.
	 */
	private void showPrgoressDialog() {
		lockScreenOrientation();
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, "Please wait ... ",
					"Logging in to your brokerage.");
			mProgressDialog.setIcon(R.drawable.ic_app_logo);
		}
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Unlocks even if no dialog was showing, so it is also safe to call on the launch-failure
		// path.
		unlockScreenOrientation();
	}

	@Override
	public void onDestroy() {
		// The helper is created from the application context, so the listener is removed here;
		// otherwise a late result would call back into this finished activity. The null check
		// covers the case where the user never submitted.
		if (mLoginToBrokerageService != null) {
			mLoginToBrokerageService.removeOnRequestFinishedListener(loggingInToBrokerageFinishedCallback);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The keyboard is forced open in initViews, so it is hidden before leaving.
				closeSoftKeyboard();
				this.finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initViews() {
		mBrokerageHeaderNameAndLogo = findViewById(R.id.login_brokerage_logo_name_header);
		// The logo and name views are looked up only inside the header; without it they stay null
		// and setupViews skips them.
		if (mBrokerageHeaderNameAndLogo != null) {
			mLogoImageView = (ImageView) findViewById(R.id.view_header_brokerage_brokerage_logo_imageview);
			mBrokerageName = (TextView) findViewById(R.id.view_header_brokerage_brokeragename_textview);
			}
		mUsername = (EditText) findViewById(R.id.login_brokerage_username_edittext);
		// Opens the keyboard on the username field as soon as the screen appears.
		DeviceInformationUtils.forceOpenSoftKeyboardForView(mUsername, this);
		mPassword = (EditText) findViewById(R.id.login_brokerage_password_edittext);
		mAccountNumber = (EditText) findViewById(R.id.login_brokerage_account_number_edittext);
		mNeedHelp = (Button) findViewById(R.id.login_brokerage_needhelp_button);
		mConnect = (Button) findViewById(R.id.login_brokerage_connect_button);
		mLearnMore = (Button) findViewById(R.id.login_brokerage_learnmore_button);
		mTapToSeeTips = (Button) findViewById(R.id.tap_to_see_tips_button);
	}

	private void setupViews() {
		if (mBrokerageName != null) {
			mBrokerageName.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mBrokerageName.setText(mCurrentBrokerage.getName());
		}
		// The tips button is wired only when the brokerage has a non-empty tip; otherwise it is
		// hidden.
		if(mTapToSeeTips!=null 
				&&mCurrentBrokerage!=null 
				&&mCurrentBrokerage.getTip()!=null
				&&mCurrentBrokerage.getTip().length()>0)
		{
			mTapToSeeTips.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mTapToSeeTips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCurrentBrokerage.getTip() != null){
						// Inflated with no parent because the Dialog below becomes its container.
						View v2 = mInflater.inflate(R.layout.dialog_simple_text, null);
						((TextView)v2.findViewById(R.id.dialog_simple_text_message)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
						((TextView)v2.findViewById(R.id.dialog_simple_text_message)).setText(mCurrentBrokerage.getTip());
						Dialog d = new Dialog(LoginToYourBrokerageActivity.this, R.style.DialogSimpleText);
						d.setContentView(v2);
						d.setCancelable(true);
						// The tip dialog closes on back or on a touch outside it.
						d.setCanceledOnTouchOutside(true);
						d.show();

                        if(FlurryManager.getSharedInstance() != null) {
						            FlurryManager.getSharedInstance().postEvent("viewsBrokerageTips");
                        }
					
					}				
				}
			});
		}else{
			mTapToSeeTips.setVisibility(View.GONE);
		}
		// Alias hints replace the layout hints only when non-empty. connectButtonClick builds its
		// messages from these hints; for example, an alias "Login ID" on an empty field produces
		// "Login ID too short. ".
		if(mUsername!=null 
				&&mCurrentBrokerage!=null 
				&&mCurrentBrokerage.getUsernameAlias()!=null
				&&mCurrentBrokerage.getUsernameAlias().length()>0)
		{
			mUsername.setHint(mCurrentBrokerage.getUsernameAlias());
		}
		if(mPassword!=null 
				&&mCurrentBrokerage!=null 
				&&mCurrentBrokerage.getPasswordAlias()!=null
				&&mCurrentBrokerage.getPasswordAlias().length()>0)
		{
			mPassword.setHint(mCurrentBrokerage.getPasswordAlias());
		}
		if(mAccountNumber!=null 
				&&mCurrentBrokerage!=null 
				&&mCurrentBrokerage.getAccountNumberAlias()!=null
				&&mCurrentBrokerage.getAccountNumberAlias().length()>0)
		{
			mAccountNumber.setHint(mCurrentBrokerage.getAccountNumberAlias());
		}else if(mAccountNumber!=null
				&&mPassword!=null){
			mAccountNumber.setVisibility(View.GONE);
			mPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
			mPassword.setOnEditorActionListener(new EditText.OnEditorActionListener(){
	
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Any editor action on the password field submits, and returning true consumes
					// it.
					connectButtonClick();
					return true;
				}
				
			});
		}
		
		if (mNeedHelp != null) {
			mNeedHelp.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mNeedHelp.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					NavigationHelper.openWebPageWithUrl(LoginToYourBrokerageActivity.this,
											"http://support.portfolioapp.example","Support");
                    if(FlurryManager.getSharedInstance() != null) {
					FlurryManager.getSharedInstance().postEvent("needsHelpForBrokerage");
                    }
				}
			});
		}
		if (mConnect != null) {
			mConnect.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mConnect.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					connectButtonClick();
				}
			});
		}

		if (mLearnMore != null) {
			mLearnMore.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mLearnMore.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					NavigationHelper.openWebPageWithUrl(LoginToYourBrokerageActivity.this,
                            "http://www.portfolioapp.example/security","Security");
				}
			});
		}

		// The view is tagged with the graphic value before it is passed to displayImage along with
		// that same value.
		if(mLogoImageView != null)
		{
			mLogoImageView.setTag(mCurrentBrokerage.getGraphic());
			mImageManager.displayImage(
					mCurrentBrokerage.getGraphic(),
					this,
					mLogoImageView,
	                true);
		}
		((TextView)findViewById(R.id.safeguarded_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		((TextView)findViewById(R.id.noonecanaccess_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		((TextView)findViewById(R.id.security_message_part1_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		((TextView)findViewById(R.id.security_message_part3_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
	}

	private void connectButtonClick() {
		// Does nothing unless all three fields were found. A hidden account field is not checked
		// and its empty text is still sent.
		if(mUsername != null && mPassword != null && mAccountNumber != null){
			String message="";
			 if(mUsername.getText().length() <=0){
				message+=mUsername.getHint()+" too short. ";
			}
			
			if(mPassword.getText().length() <=0){
				message+=mPassword.getHint()+" too short. ";
			}
			
			if(mAccountNumber.getVisibility() == View.VISIBLE && mAccountNumber.getText().length() <=0){
				message+=mAccountNumber.getHint()+" too short. ";
			}

			// An empty message means every checked field had text. For example, an empty username
			// and a filled password with the account field hidden gives the toast "<username hint>
			// too short. ".
			if(message.length() == 0){
				sendConnectionRequestToServer(
						mCurrentBrokerage.getId(),
						mUsername.getText().toString(),
						mPassword.getText().toString(), 
						mAccountNumber.getText().toString());
			}else{
				ToastHelper.showLongToast(this, message);
			}
		}
	}
	
	private RestfulServiceHelper.OnRequestFinishedListener loggingInToBrokerageFinishedCallback = new RestfulServiceHelper.OnRequestFinishedListener() {

		@Override
		public void onRequestFinished(int requestId, int resultCode,
				Bundle resultData) {
			// Runs before the id check, so any finished request on this helper dismisses the
			// dialog and unlocks orientation.
			closeProgressDialog();
			if(requestId == mLoginBrokerageRequestId){
				// Cached portfolios are cleared for every result of this request, success or
				// failure.
				NonPersistentApplicationStore.myPortfolios = null;
				
				// An outer code of 0 means a reply arrived; the nested extra result code then
				// separates a successful login (0) from a rejected one.
				if(resultCode == 0){
					
					if(resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0){
						// For an update, the caller gets result code -665 with the original intent
						// back, and the keyboard is hidden before finishing.
						if(mCurrentBrokerage.isUpdate()){
							Intent i = getIntent();
							setResult(-665, i);
							InputMethodManager imm = (InputMethodManager)getSystemService(
								      INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
							LoginToYourBrokerageActivity.this.finish();
						}else if(mCurrentBrokerage.isBeta()){
							Intent i1=new Intent(LoginToYourBrokerageActivity.this,BetaBrokerageOutroActivity.class);
							startActivity(i1);
							LoginToYourBrokerageActivity.this.finish();
						}
						else{
							// On a normal first login, the parcelable sign-in result and the
							// brokerage are forwarded under the keys "brokerageObj" and "sitbs".
							SigInToBrokerageSucceed signInResult = resultData.getParcelable("com.rallerel.rallerel.library.extra_result_data");
							
							Intent i = new Intent(LoginToYourBrokerageActivity.this, BuildingPortfolioActivity.class);
							i.putExtra("brokerageObj", mCurrentBrokerage);
							i.putExtra("sitbs", signInResult);
							startActivity(i);
							LoginToYourBrokerageActivity.this.finish();
						}
					}else{
						// On a rejected login this activity is not finished, so the failure
						// screen's back button returns here for another attempt.
						Intent i = new Intent(LoginToYourBrokerageActivity.this, 
								LoginToYourBrokerageFailedActivity.class);
						i.putExtra("current_brokerage", mCurrentBrokerage);
						i.putExtra(LOGIN_RESPONSE_MESSAGE_INTENT_EXTRA_NAME, resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
						startActivity(i);
					}
				}else{
					// Reached when the outer code is non-zero; the helper's error message is shown
					// as a toast.
					RalleRelToastHelper.showLongToast(LoginToYourBrokerageActivity.this, resultData.getString("com.galleren.examples.restful.errorMessage"));
				}
			}
		}
		
	};
	
	private void sendConnectionRequestToServer(String brokerageID,
			String username, String password, String accountNumber) {
		// The dialog is shown before launching; startLoginToBrokerage closes it again if the
		// launch throws.
		showPrgoressDialog();
			startLoginToBrokerage(brokerageID,username,password,accountNumber);
	}
	
	private void startLoginToBrokerage(String brokerageID,
			String username, String password, String accountNumber){
		// The helper is created and the listener registered once, on the first submit.
		if (mLoginToBrokerageService == null) {
			mLoginToBrokerageService = RestfulServiceHelper.from(getApplicationContext());
			mLoginToBrokerageService.addOnRequestFinishedListener(loggingInToBrokerageFinishedCallback);
			}
		
		Bundle params;
		// The update flag chooses both the boolean passed to the parameter builder and the worker
		// type: EXTRA_SERVICE_HELPER_WORKER_TYPE_UPDATE_BROKERAGE for an update,
		// EXTRA_SERVICE_HELPER_WORKER_TYPE_LOGIN_BROKERAGE otherwise.
		if(mCurrentBrokerage.isUpdate()){
			params = ServiceParameterWrapper.getParametersForLoginToBrokerage(brokerageID, username, password, accountNumber,true);
			params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_UPDATE_BROKERAGE);
			
		}else{
			params = ServiceParameterWrapper.getParametersForLoginToBrokerage(brokerageID, username, password, accountNumber,false);
			params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LOGIN_BROKERAGE);		}
		
		try {
			// If there is no connection, the dialog is closed and the exception's message is
			// toasted; mLoginBrokerageRequestId keeps its earlier value.
			mLoginBrokerageRequestId = mLoginToBrokerageService.launchRequest(params);
		} catch (NoInternetConnectionException e) {
			closeProgressDialog();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}
	
	/**
	 * Hides the keyboard using each field's window token, skipping fields that were not found.
	 */
	private void closeSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if(mUsername != null){
			imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
		}
		
		if(mPassword != null){
			imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		}
		if(mAccountNumber != null){
			imm.hideSoftInputFromWindow(mAccountNumber.getWindowToken(), 0);
		}
	}
}
