/*
 * Explains how the app works and offers a button that opens sign-up. Sign-up is started for a
 * result; when it reports the sign-up result code, this screen forwards that same code to its
 * caller and finishes. The up arrow returns to the landing screen with CLEAR_TOP.
 */
package com.rallerel.rallerel.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarActivity;

public class HowItWorksActivity extends ActionBarActivity {

	// Views
	private Button mStartNowButton;


	// Activity Lifecycle =================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_howitworks);

		// Initialize and update views
		initializeViews();
		setUpViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only the sign-up code is relayed back to LandingActivity, which builds the post-sign-up
		// screens; any other result leaves the user on this screen.
		if(resultCode == LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP){
	        setResult(LandingActivity.RESULT_CODE_FOR_OPENING_SIGN_UP);
	        finish();
		}
	}

	// OptionsMenu ================================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isEventHandled;

		switch (item.getItemId()) {
			case android.R.id.home:
				
				// CLEAR_TOP brings back the existing LandingActivity and closes this screen above
				// it.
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
		mStartNowButton = (Button) findViewById(R.id.howitworks_startnow_button);
	}

	/**
	 * The SDK check in the method guards the Honeycomb-only getActionBar() calls that the lint
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	private void setUpViews() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		


		mStartNowButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mStartNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNowButtonTouched();
			}
		});
	}

	// Actions handling =============================================================

	/**
	 * Opens the sign-up screen. This screen has no text input, so no virtual keyboard needs
	 * closing.
	 */
	private void startNowButtonTouched() {
		Intent intent = new Intent(this, SignUpActivity.class);
		// The landing screen's home constant serves only as the request code; onActivityResult
		// here checks only the result code.
		startActivityForResult(intent, LandingActivity.RESULT_CODE_FOR_OPENING_HOME);
	}

}
