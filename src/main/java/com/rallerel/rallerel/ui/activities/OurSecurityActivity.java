package com.rallerel.rallerel.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;
import com.rallerel.rallerel.library.constants.RallerelWebLinkConstants;
import com.rallerel.rallerel.utils.NavigationHelper;

/**
 * Information screen opened from LandingActivity about how the account is kept safe. It links to
 * the security FAQ and leads to sign-up.
 */
public class OurSecurityActivity extends ActionBarActivity {

	// Views
	private Button mFaqButton;
	private Button mStartNowButton;


	// Activity Lifecycle =================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (FlurryManager.getSharedInstance() != null) {
			FlurryManager.getSharedInstance().postEvent("viewOurSecurity");
		}

		setContentView(R.layout.activity_oursecurity);

		// Initialize and update views
		initializeViews();
		setUpViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Sign-up's result is passed up to LandingActivity: 777 opens the post-sign-up screens,
		// 666 opens Home. Any other result leaves this screen open.
		if (resultCode == LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP
				|| resultCode == LandingActivity.RESULT_CODE_FOR_OPENING_HOME) {
			setResult(resultCode);
			finish();
		}
	}

	// OptionsMenu ================================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isEventHandled;

		switch (item.getItemId()) {
			case android.R.id.home:

				// Up navigation returns to LandingActivity without setting a result.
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
		mFaqButton = (Button) findViewById(R.id.oursecurity_faq_button);
		mStartNowButton = (Button) findViewById(R.id.oursecurity_startnow_button);
	}

	/**
	 * The NewApi warning is suppressed because getActionBar() sits behind the SDK version check.
	 */
	@SuppressLint("NewApi")
	private void setUpViews() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mFaqButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mFaqButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqButtonTouched();
			}
		});

		mStartNowButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mStartNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNowButtonTouched();
			}
		});
	}

	// Actions handling =============================================================

	private void faqButtonTouched() {
		NavigationHelper.openWebPageWithUrl(this, RallerelWebLinkConstants.WEB_LINK_FAQ,
				getString(R.string.security_faq));
	}

	/**
	 * Opens the sign-up screen; its result comes back through onActivityResult.
	 */
	private void startNowButtonTouched() {
		Intent intent = new Intent(this, SignUpActivity.class);
		// The request code is only a tag. onActivityResult here checks the result code alone.
		startActivityForResult(intent, LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
	}

}
