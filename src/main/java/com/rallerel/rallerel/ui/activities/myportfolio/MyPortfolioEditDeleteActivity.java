/*
 * Screen for editing, deleting or resyncing the one portfolio passed in its launching intent.
 * onCreate binds the views, applies the bold font and lets updateScreen set up three buttons
 * according to whether the portfolio is manual and, if imported, whether its login is valid.
 * Delete and sync calls share one lazily created RestfulServiceHelper whose single listener routes
 * each result by comparing it against the stored request ids. A successful sync request starts
 * polling the sync status, with retries scheduled on a Timer until the server reports processed or
 * failed or the retry limit is reached. A successful delete edits the shared in-memory portfolio
 * list, flags a data download and finishes the screen.
 */
package com.rallerel.rallerel.ui.activities.myportfolio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.DateFormatterUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.model.BrokerageSyncStatus;
import com.rallerel.rallerel.library.model.MyPortfolioObject;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper.OnRequestFinishedListener;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.ImportManualPortfolioActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.LoginToYourBrokerageActivity;
import com.rallerel.rallerel.utils.ImageManager;

import java.util.Timer;
import java.util.TimerTask;

public class MyPortfolioEditDeleteActivity extends RalleRelActionBarActivity {
	
	/**
	 * Read from the intent in onCreate and used by every method below, so the launching intent
	 * must carry a MyPortfolioObject under "portfolio_object".
	 */
	private MyPortfolioObject mCurrentPortfolio;
	
	private ImageView mBrokerageLogoImageView;
	private TextView mPortfolioTitleTextView;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Holds the update header and footer; hidden unless the portfolio is imported with a valid
	 * login.
	 */
	private LinearLayout mButtonView1;
	private TextView mButtonView1Value;
	private TextView mButtonView1Label;
	
	private Button mButtonView2;
	private Button mButtonView3;

	private RestfulServiceHelper mManageServerConnectionHelper;
	/**
	 * Request ids returned by launchRequest; the listener compares each finished request against
	 * these to decide which branch handles it.
	 */
	private int mDeleteManualPortfolioRequestId;
	private int mDeleteImportedBrokerageRequestId;
	private int mSyncBrokerageRequestId;
	private int mCheckSyncRequestStatusId;
	/**
	 * Counts status polls for the current sync; reset to 0 when a sync request succeeds and
	 * checked against 10 in startSyncStatusWithTimer.
	 */
	private int mCheckSyncStatusRetryCounter;
	/**
	 * Holds the Timer for the pending status poll so it can be replaced by the next poll or
	 * cancelled in onDestroy.
	 */
	private Timer mSyncStatusTimer;
	/**
	 * Built once on the first poll and reused by every later poll.
	 */
	private Bundle mCheckSyncStatusParamters;
	
	private ImageManager mImageManager;
	
	private LayoutInflater mInflater;
	/**
	 * The confirmation dialog, which stays open while a delete runs; the listener dismisses it
	 * once the delete result arrives.
	 */
	private Dialog mDialog;
	
	private Button mYesButton;
	private Button mNoButton;
	private TextView mTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_portfolio_editdelete);
		mCurrentPortfolio = (MyPortfolioObject) getIntent().getExtras().get("portfolio_object");
		mImageManager = new ImageManager(this, -1, true);
		initViews();
		setupViews();
		updateScreen();
	}

	/**
	 * Locks the orientation and shows at most one progress dialog at a time. The dialog is not
	 * cancelable, so it stays up until a request outcome, or a request refused for want of a
	 * connection, calls closeProgressDialog.
	 */
	private void showPrgoressDialog(boolean delete) {
		lockScreenOrientation();
		if(mProgressDialog == null || !mProgressDialog.isShowing()) {
			if(delete) {
				
				// The message depends on the portfolio type, matching the wording of the
				// confirmation dialog.
				mProgressDialog = ProgressDialog.show(this, "Please wait ... ", mCurrentPortfolio.isManual() ? "Deleting your portfolio." : "Deleting your account.");
				mProgressDialog.setCancelable(false);
			} else {
				mProgressDialog = ProgressDialog.show(this, "Please wait ... ", "Syncing your account.");
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.setIcon(R.drawable.ic_app_logo);
		}
	}

	/**
	 * Unlocks the orientation even when no dialog is showing, undoing the lock taken in
	 * showPrgoressDialog.
	 */
	private void closeProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		unlockScreenOrientation();
	}

	private void initViews() {
		mButtonView1 = (LinearLayout) findViewById(R.id.first_button);
		// The header and footer are looked up only for an imported portfolio with a valid login;
		// in every other case they stay null, which is why setupViews null-checks them and why
		// only that case can reach syncBrokerage.
		if(!mCurrentPortfolio.isManual() && mCurrentPortfolio.isHasValidLogin()) {
			mButtonView1Label = (TextView) findViewById(R.id.first_button_header);
			mButtonView1Value = (TextView) findViewById(R.id.first_button_footer);
		}
		mButtonView2 = (Button) findViewById(R.id.second_button);
		mButtonView3 = (Button) findViewById(R.id.third_button);

		mPortfolioTitleTextView = (TextView) findViewById(R.id.portfolio_name_textview);
		mBrokerageLogoImageView = (ImageView) findViewById(R.id.brokerage_logo_image_view);
	}

	private void setupViews() {
		if(mButtonView1Label!=null) {
			mButtonView1Label.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		}
		if(mButtonView1Value!=null) {
			mButtonView1Value.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		}
		if(mButtonView2!=null) {
			mButtonView2.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		}
		if(mButtonView3!=null) {
			mButtonView3.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		}
		if(mPortfolioTitleTextView!=null) {
			mPortfolioTitleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		}
	}


	private void updateScreen() {

		// A manual portfolio shows its nickname and only the edit and delete buttons; an imported
		// one shows the brokerage logo, and shows the update button only when its login is valid.
		if(mCurrentPortfolio.isManual()) {

			mPortfolioTitleTextView.setText(mCurrentPortfolio.getNickName());
			mPortfolioTitleTextView.setVisibility(View.VISIBLE);
			mButtonView2.setText("Edit Your Portfolio");
			mButtonView3.setText("Delete Your Portfolio");

			mButtonView1.setVisibility(View.GONE);
			mButtonView2.setVisibility(View.VISIBLE);
			mButtonView3.setVisibility(View.VISIBLE);

			mButtonView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.err.println("----------------------LoginToYourBrokerageActivity");
					// Manual editing hands only the portfolio id to the import screen and expects
					// no result back.
					Intent i = new Intent(MyPortfolioEditDeleteActivity.this, ImportManualPortfolioActivity.class);
					i.putExtra("sourceId", mCurrentPortfolio.getmId());
					startActivity(i);
				}
			});

		} else {

			mBrokerageLogoImageView.setVisibility(View.VISIBLE);
			// A graphic value that already contains "http" is loaded as it is; any other value is
			// treated as a path and prefixed with the web host. The tag is set to the same URL
			// that is loaded.
			if(mCurrentPortfolio.getBrokerageGraphic().contains("http"))
			{
				mBrokerageLogoImageView.setTag(mCurrentPortfolio.getBrokerageGraphic());
				mImageManager.displayImage(mCurrentPortfolio.getBrokerageGraphic(), this, mBrokerageLogoImageView, true);
			}
			else
			{
				mBrokerageLogoImageView.setTag("http://www.portfolio-web.example" + mCurrentPortfolio.getBrokerageGraphic());
				mImageManager.displayImage("http://www.portfolio-web.example" + mCurrentPortfolio.getBrokerageGraphic(), this, mBrokerageLogoImageView, true);
			}

			if(mCurrentPortfolio.isHasValidLogin()) {

				mButtonView1Label.setText("Update");
				// The stored sync date is in seconds, and the formatter takes milliseconds; a
				// stored 90 becomes 90000.
				mButtonView1Value.setText(DateFormatterUtils.getTimePastStringFromDate(mCurrentPortfolio.getLastSyncDate()*1000L));
				mButtonView1Value.setVisibility(View.VISIBLE);
				mButtonView2.setText("Edit Your Login");
				mButtonView3.setText("Delete Your Account");

				mButtonView1.setVisibility(View.VISIBLE);
				mButtonView2.setVisibility(View.VISIBLE);
				mButtonView3.setVisibility(View.VISIBLE);

				mButtonView1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						syncBrokerage();
						//Flurry
						if (FlurryManager.getSharedInstance() != null) {
							FlurryManager.getSharedInstance().postEvent("settingsPortfolioEdit");
						}
					}
				});

			} else {
				mButtonView2.setText("Edit Your Login");
				mButtonView3.setText("Delete Your Account");

				mButtonView1.setVisibility(View.GONE);
				mButtonView2.setVisibility(View.VISIBLE);
				mButtonView3.setVisibility(View.VISIBLE);
			}

			// Login editing is started for a result (request code 0) so that onActivityResult can
			// refresh the screen and resync once the login is fixed.
			mButtonView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPortfolioEditDeleteActivity.this, LoginToYourBrokerageActivity.class);
					i.putExtra("current_brokerage", getBrokerageFromPortfolio());
					startActivityForResult(i, 0);
					//Flurry
					if (FlurryManager.getSharedInstance() != null) {
						FlurryManager.getSharedInstance().postEvent("settingsPortfolioEdit");
					}

				}
			});
		}

		// Set after both branches, so deleting works the same way for manual and imported
		// portfolios.
		mButtonView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showAreYuSureDialog(mCurrentPortfolio.isManual());
			}
		});
	}

	/**
	 * The request code is ignored; only result code -665 triggers any action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == -665) {
			//Imported account has a valid login now
			setValidLogin();
			// The views are bound again because initViews skipped the update header and footer
			// while the login was invalid, and syncBrokerage writes to the footer.
			initViews();
			setupViews();
			updateScreen();
			syncBrokerage();
		}
	}

	/**
	 * Copies the portfolio's id, nickname, graphic and username, password and account aliases into
	 * a new Brokerage and sets its update flag to true, so the login screen receives the current
	 * account.
	 */
	private Brokerage getBrokerageFromPortfolio() {
		Brokerage brokerage = new Brokerage();
		brokerage.setAccountNumberAlias(mCurrentPortfolio.getAccountNumberAlias());
		brokerage.setGraphic(mCurrentPortfolio.getBrokerageGraphic());
		brokerage.setPasswordAlias(mCurrentPortfolio.getPasswordAlias());
		brokerage.setUsernameAlias(mCurrentPortfolio.getUserNameAlias());
		brokerage.setId(mCurrentPortfolio.getmId());
		brokerage.setName(mCurrentPortfolio.getNickName());
		brokerage.setUpdate(true);
		return brokerage;
	}

	/**
	 * Builds a new dialog on each call and replaces mDialog. The Yes handler reads
	 * mCurrentPortfolio.isManual() again rather than this parameter, but both come from the same
	 * portfolio.
	 */
	private void showAreYuSureDialog(boolean isManual) {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = mInflater.inflate(R.layout.dialog_yes_no, null);
		mTextView = (TextView) dialogContent.findViewById(R.id.yes_no_dialog_header);
		mTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		if(isManual) {
			mTextView.setText("Are you sure you want to delete your portfolio?");
		} else {
			mTextView.setText("Do you want to delete this account?");
		}

		mYesButton = (Button) dialogContent.findViewById(R.id.yes_button);
		mNoButton = (Button) dialogContent.findViewById(R.id.no_button);

		mYesButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mNoButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

		mYesButton.setText(R.string.delete);
		mYesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mCurrentPortfolio.isManual()) {
					deleteManualPortfolio();
				} else {
					deleteImportedBrokerage();
				}
				//Flurry
				if (FlurryManager.getSharedInstance() != null) {
					FlurryManager.getSharedInstance().postEvent("settingsPortfolioDelete");
				}
			}
		});
		mNoButton.setText(R.string.cancel);
		mNoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the No button and cancelling close the dialog here; a confirmed delete
				// leaves it open until the listener handles the result.
				if(mDialog != null) {
					mDialog.dismiss();
				}

			}
		});

		mDialog = new Dialog(this, R.style.DialogSimpleText);
		mDialog.setContentView(dialogContent);
		// Back presses and touches outside the dialog dismiss it without deleting.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	/**
	 * The worker type tells the helper which request to run, and the stored id lets the listener
	 * send the result to the delete branch. If no connection is available, only the progress
	 * dialog closes and the confirmation dialog stays open.
	 */
	private void deleteImportedBrokerage() {
		initHelper();
		showPrgoressDialog(true);
		Bundle parameters = ServiceParameterWrapper.getParametersForDeletingImportedBrokerage(mCurrentPortfolio.getmId());
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_IMPORTED_BROKERAGE);

		try {
			mDeleteImportedBrokerageRequestId = mManageServerConnectionHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			closeProgressDialog();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	/**
	 * Creates the helper and registers the listener only once, so repeated delete, sync or poll
	 * calls never add the listener a second time.
	 */
	private void initHelper() {
		if (mManageServerConnectionHelper == null) {
			mManageServerConnectionHelper = RestfulServiceHelper.from(this);
			mManageServerConnectionHelper.addOnRequestFinishedListener(gettingPortfolioListFinishedListener);
		}
	}

	private void deleteManualPortfolio() {
		initHelper();
		showPrgoressDialog(true);
		Bundle parameters = ServiceParameterWrapper.getParametersForDeletingManualPortfolio(mCurrentPortfolio.getmId());
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_MANUAL_PORTFOLIO);

		try {
			mDeleteManualPortfolioRequestId = mManageServerConnectionHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			closeProgressDialog();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	/**
	 * Call synch request
	 */
	private void syncBrokerage() {
		initHelper();
		showPrgoressDialog(false);

		mButtonView1Value.setText("Updating...");
		Bundle parameters = ServiceParameterWrapper.getParametersForSyncingBrokerage(mCurrentPortfolio.getmId());
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SYBC_IMPORTED_BROKERAGE);

		try {
			mSyncBrokerageRequestId = mManageServerConnectionHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			closeProgressDialog();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	/**
	 * Asks the server for the current sync status of the brokerage
	 */
	private void startCheckSyncStatus() {
		// Polls by portfolio id from mCurrentPortfolio. A poll is called directly from the
		// listener for the first check, and later from a Timer thread.
		initHelper();
		if(mCheckSyncStatusParamters == null) {
			mCheckSyncStatusParamters = ServiceParameterWrapper.getParametersForSyncStatus(mCurrentPortfolio.getmId());
		}
		// Written again on every poll, which keeps the worker type in the bundle that is reused.
		mCheckSyncStatusParamters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHECK_SYNC_STATUS);

		try {
			mCheckSyncRequestStatusId = mManageServerConnectionHelper.launchRequest(mCheckSyncStatusParamters);
		} catch (final NoInternetConnectionException e) {
			// Polls run on a Timer thread, where a toast can't be made.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
					ToastHelper.showLongToast(MyPortfolioEditDeleteActivity.this, e.getMessage());
				}
			});
		}
	}

	/**
	 * A result counts as successful only when resultCode is 0 and the extra result code in the
	 * bundle is also 0; any other outcome takes the error branch for that request. The inherited
	 * mEnableServiceRequestListener flag turns all handling off.
	 */
	private OnRequestFinishedListener gettingPortfolioListFinishedListener = new OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
			if (mEnableServiceRequestListener) {
				if (requestId == mDeleteManualPortfolioRequestId || requestId == mDeleteImportedBrokerageRequestId) {

					if(resultCode == 0) {

						if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
							// The download flag is set and the cached list is updated before
							// finish(), so later screens see that the portfolio is gone.
							NonPersistentApplicationStore.requestDataDownload = true;
							removeCurrentElementFromMyPortfolioList();
							closeProgressDialog();
							mDialog.dismiss();
							finish();
						} else {
							closeProgressDialog();
							mDialog.dismiss();
							ToastHelper.showLongToast(MyPortfolioEditDeleteActivity.this, resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
						}
					} else {
						closeProgressDialog();
						mDialog.dismiss();
						ToastHelper.showLongToast(MyPortfolioEditDeleteActivity.this, "Oops! Something went wrong while processing your request.  Let us know at help@support-desk.example.");
					}
				} else if(requestId == mSyncBrokerageRequestId) {
					if(resultCode == 0) {
						if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
							// The first status check runs right away without a timer, starting
							// from 0. Each later reply of "processing", "new" or error adds 1
							// before a retry is scheduled, so ten such replies in a row bring the
							// counter to 10 and the tenth reply ends the sync as "Update Failed".
							mCheckSyncStatusRetryCounter = 0;
							startCheckSyncStatus();
						} else {
							closeProgressDialog();
							mButtonView1Value.setText("Update Failed");
							ToastHelper.showLongToast(MyPortfolioEditDeleteActivity.this, resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
						}
					} else {
						closeProgressDialog();
						mButtonView1Value.setText("Update Failed");
						ToastHelper.showLongToast(MyPortfolioEditDeleteActivity.this, "Oops! Something went wrong while processing your request.  Let us know at help@support-desk.example.");
					}

				} else if(requestId == mCheckSyncRequestStatusId) {
					if(resultCode == 0) {
						if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
							BrokerageSyncStatus status = (BrokerageSyncStatus) resultData.get("com.rallerel.rallerel.library.extra_result_data");
							processSyncStatusResponse(status);
						} else {
							// An error reply to a poll is retried the same way as a pending
							// status, and counts toward the same limit.
							mCheckSyncStatusRetryCounter++;
							startSyncStatusWithTimer(mCurrentPortfolio.getmId());
						}
					} else {
						mCheckSyncStatusRetryCounter++;
						startSyncStatusWithTimer(mCurrentPortfolio.getmId());
					}
				}
			}
		}
	};

	/**
	 * Removes the first entry whose id matches. If the list is null or contains no match, the
	 * whole list is set to null so it is reloaded from the server.
	 */
	private void removeCurrentElementFromMyPortfolioList() {
		boolean removed = false;
		if(NonPersistentApplicationStore.myPortfolios != null) {
			for (int i = 0; i < NonPersistentApplicationStore.myPortfolios.size(); i++) {
				if (NonPersistentApplicationStore.myPortfolios.get(i).getmId().equals(mCurrentPortfolio.getmId())) {
					NonPersistentApplicationStore.myPortfolios.remove(i);
					removed = true;
					break;
				}
			}
		}

		//Data is not here, let it come from the server
		if(!removed) {
			NonPersistentApplicationStore.myPortfolios = null;
		}
	}

	/**
	 * Stores the current time in whole seconds, the unit read back in updateScreen; 90500 ms is
	 * stored as 90. A missing list or entry clears the list in the same way as the removal above.
	 */
	private void setCurrentMillis() {
		boolean removed = false;

		if(NonPersistentApplicationStore.myPortfolios != null) {
			for (int i = 0; i < NonPersistentApplicationStore.myPortfolios.size(); i++) {
				if (NonPersistentApplicationStore.myPortfolios.get(i).getmId().equals(mCurrentPortfolio.getmId())) {
					NonPersistentApplicationStore.myPortfolios.get(i).setLastSyncDate(System.currentTimeMillis() / 1000);
					removed = true;
					break;
				}
			}
		}

		//Data is not here, let it come from the server
		if(!removed) {
			NonPersistentApplicationStore.myPortfolios = null;
		}
	}

	/**
	 * Changes only this screen's copy of the portfolio; onActivityResult then rebinds the views so
	 * the update button appears.
	 */
	private void setValidLogin() {
		mCurrentPortfolio.setHasValidLogin(true);
	}

	/**
	 * States are compared ignoring case. "processing" and "new" poll again, each poll counting
	 * against the limit in startSyncStatusWithTimer; "processed" records the sync time and flags a
	 * refresh, and "failed" shows the failure text.
	 */
	private void processSyncStatusResponse(BrokerageSyncStatus responseItem) {
		if(responseItem != null) {
			String status = responseItem.getSyncOverallState();
			// A null status object, or a state other than these four, leaves the progress dialog
			// open and starts no further poll.
			if("processing".equalsIgnoreCase(status) || "new".equalsIgnoreCase(status)) {
				mCheckSyncStatusRetryCounter++;
				startSyncStatusWithTimer(responseItem.getSourceId());
			} else if("processed".equalsIgnoreCase(status)) {
				closeProgressDialog();
				setCurrentMillis();
				NonPersistentApplicationStore.requestDataDownload = true;
				mButtonView1Value.setText("Just Now");
			} else if("failed".equalsIgnoreCase(status)) {
				closeProgressDialog();
				mButtonView1Value.setText("Update Failed");
			}
		}
	}

	private void startSyncStatusWithTimer(String sourceId) {
		// Allows 10 polls, counted from 0 to 9, each started 1000 ms after the previous result, so
		// about ten seconds of waiting in all. After that the sync is reported as failed. Each
		// poll uses a new Timer, and the previous one is cancelled.
		if(mCheckSyncStatusRetryCounter < 10) {
			if (mSyncStatusTimer != null) {
				mSyncStatusTimer.cancel();
			}
			mSyncStatusTimer = new Timer();
			mSyncStatusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					startCheckSyncStatus();
				}
			}, 1000);
		} else {
			// Reached once the counter hits 10, whether the polls reported pending states or
			// errors.
			closeProgressDialog();
			mButtonView1Value.setText("Update Failed");
		}
	}


	/**
	 * Cancelling the timer stops any pending poll from launching after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSyncStatusTimer != null) {
			mSyncStatusTimer.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// The Up button only closes this screen; every other item goes to the base class.
		switch (item.getItemId()) {
			case android.R.id.home:
			finish();
			result = true;
			break;
			
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}



}
