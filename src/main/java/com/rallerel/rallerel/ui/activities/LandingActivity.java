/*
 * Entry screen for signed-out users. onCreate posts an analytics event, may open sign-in at once
 * when the intent asks, and jumps to HomeActivity and finishes when a stored user token exists. It
 * also wires the four buttons and starts a background thread that caches JavaScript. Each button
 * starts a child screen for a result, and onActivityResult routes on the child's result code. A
 * pig logo animation replays when the window gains focus or the logo is tapped, and a Timer
 * re-enables tapping once it ends.
 */
package com.rallerel.rallerel.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.library.storage.SharedPreferencesManager;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;
import com.rallerel.rallerel.utils.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LandingActivity extends Activity {

	// Result codes
	public static final int RESULT_CODE_FOR_OPENING_HOME = 666;
	public static final int RESULT_CODE_FOR_OPENING_SIGN_UP = 777;

	// Views
	private Button mSignInButton;
	private Button mSignUpButton;
	private Button mHowItWorksButton;
	private Button mOurSecurityButton;
	private ImageView mPigImageView;
	private AnimationDrawable mPigAnimation;
	private Timer mAnimationTimer;

	// Activity Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (FlurryManager.getSharedInstance() != null) {
			FlurryManager.getSharedInstance().postEvent("viewLaunch");
		}

		setContentView(R.layout.activity_landing);

		if (getIntent() != null) {

			// When set, sign-in opens immediately and the "forcedLogOut" flag is passed on to it.
			boolean startLoginActivityOnCreate = getIntent().getBooleanExtra("startLoginActivityOnCreate", false);
			if (startLoginActivityOnCreate) {
				boolean forcedShouldShowYouAreLoggedOutMessageOnSignInActivity = getIntent().getBooleanExtra("forcedLogOut",
				        false);


				signInButtonTouched(forcedShouldShowYouAreLoggedOutMessageOnSignInActivity);
			}
		}

		// finish() inside this call does not end onCreate, so the views are still set up and the
		// script thread still starts afterwards.
		setUpApplicationData(0);

		// Initialize and update views
		initializeViews();
		setUpViews();

		startLoadingJavascriptFromAssetsInThread();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stopping the animation and cancelling the timer keeps a pending task from touching the
		// pig view after the activity is gone.
		if (mPigAnimation != null) {
			mPigAnimation.stop();
		}

		if (mAnimationTimer != null) {
			mAnimationTimer.cancel();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus arrives when the screen first appears and whenever it returns, so the animation
		// replays each time.
		if (hasFocus) {
			startPigAnimation();
		}
	}

	private void startPigAnimation() {
		if (mPigImageView != null) {
			if (mPigAnimation == null) {
				// The pig view's background must be an AnimationDrawable for this cast; it is
				// fetched once and cached.
				mPigAnimation = (AnimationDrawable) mPigImageView.getBackground();
			}

			mPigAnimation.start();
			mPigAnimation.setVisible(true, true);

			// Taps are blocked while the animation plays so it cannot be restarted midway.
			mPigImageView.setClickable(false);
			mPigImageView.setFocusable(false);
		}

		// Cancelling the previous timer keeps an earlier run from re-enabling taps before this run
		// ends.
		if (mAnimationTimer != null) {
			mAnimationTimer.cancel();
		}

		// The wait is 100 ms plus the sum of all frame durations: 10 frames of 50 ms give 600 ms.
		int animationDurationMs = 100;
		for (int i = 0; i < mPigAnimation.getNumberOfFrames(); i++) {
			animationDurationMs += mPigAnimation.getDuration(i);
		}

		// Make the pig clickable again once the animation has finished
		mAnimationTimer = new Timer();
		mAnimationTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view changes are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mPigImageView.setClickable(true);
						mPigImageView.setFocusable(true);
					}
				});
			}
		}, animationDurationMs);
	}

	private void startLoadingJavascriptFromAssetsInThread() {
		// Runs on its own thread so caching the script does not block onCreate.
		Thread loadJSFromAssetsThread = new Thread() {
			@Override
			public void run() {
				SharedPreferencesHelper.saveJavascriptToSharedPreferencesIfNeeded(LandingActivity.this);
			}
		};

		loadJSFromAssetsThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Routing uses the result code the child returned; the request code is the same for every
		// child, and other results such as a back press do nothing.
		switch (resultCode) {
			case RESULT_CODE_FOR_OPENING_HOME:

				// Go to Home Screen
				Intent homeScreenIntent = new Intent(this, HomeActivity.class);
				// After sign-in through this screen, the home screen is told to skip the PIN
				// check.
				homeScreenIntent.putExtra("ByPassPIN", true);
				startActivity(homeScreenIntent);

				finish();
				break;

			case RESULT_CODE_FOR_OPENING_SIGN_UP:

				Intent intentForPinScreen = new Intent(this, PinActivity.class);
				intentForPinScreen.putExtra(
						"com.rallerel.rallerel.activity_opened_for_pin_setup", true);

				Intent intentForWelcomeScreen = new Intent(this, WelcomeActivity.class);

				Intent intentForImportBrokerageScreen = new Intent(this, FindYourBrokerageActivity.class);
				Intent intentForHomeScreen = new Intent(this, HomeActivity.class);

				// startActivities needs API 11; on older versions the screens start one by one in
				// the same order, so the last one ends up on top.
				if (Build.VERSION.SDK_INT < 11) {
					startActivity(intentForHomeScreen);
					startActivity(intentForImportBrokerageScreen);
					startActivity(intentForPinScreen);
					startActivity(intentForWelcomeScreen);
				} else {
					// The array becomes the back stack: Welcome is shown first, and Back walks
					// through PIN setup, brokerage import, then Home.
					Intent[] taskStackBuilderIntents = {intentForHomeScreen, intentForImportBrokerageScreen, intentForPinScreen, intentForWelcomeScreen};
					startActivities(taskStackBuilderIntents);
				}
				// Finishing keeps the landing screen out of the back stack under the new screens.
				finish();
				break;
		}
	}

	private void setUpApplicationData(int unReadMessages) {
		// Resuming application from background.
		String token = SharedPreferencesManager.getSharedInstance().getString("com.rallerel.rallerel.storage.sp.user");

		// A stored user token means a session is being resumed, so the home screen is opened with
		// the PIN check kept on.
		if (token != null) {
			Intent i = new Intent(this, HomeActivity.class);
			i.putExtra("ByPassPIN", false);
			startActivity(i);
			finish();
		}
	}

	// Views =================================================================

	private void initializeViews() {
		mSignInButton = (Button) findViewById(R.id.landing_button_signin);
		mSignUpButton = (Button) findViewById(R.id.landing_button_signup);
		mHowItWorksButton = (Button) findViewById(R.id.landing_button_howitworks);
		mOurSecurityButton = (Button) findViewById(R.id.landing_button_oursecurity);
	}

	private void setUpViews() {
		mSignInButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mSignInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signInButtonTouched(false);
			}
		});

		mSignUpButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mSignUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUpButtonTouched();
			}
		});

		mHowItWorksButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mHowItWorksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				howItWorksButtonTouched();
			}
		});

		mOurSecurityButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOurSecurityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ourSecurityButtonTouched();
			}
		});

		TextView disclosureTextView = (TextView) findViewById(R.id.landing_text_view_disclosure);
		disclosureTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));

		// Tapping the pig logo replays its animation
		mPigImageView = (ImageView) findViewById(R.id.landing_top_image_pig);
		// Tapping the logo replays the animation, though taps are blocked while it plays.
		mPigImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startPigAnimation();
			}
		});

	}

	// Actions handling =============================================================

	private void signInButtonTouched(boolean shouldShowYouAreLoggedOutMessageOnSignInActivity) {
		Intent intent = new Intent(this, SignInActivity.class);
		intent.putExtra("forcedLogOut", shouldShowYouAreLoggedOutMessageOnSignInActivity);
		// The sign-in screen receives the flag under "forcedLogOut" and is started with the home
		// request code.
		startActivityForResult(intent, RESULT_CODE_FOR_OPENING_HOME);
	}

	private void signUpButtonTouched() {
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivityForResult(intent, RESULT_CODE_FOR_OPENING_HOME);
	}

	private void howItWorksButtonTouched() {
		Intent intent = new Intent(this, HowItWorksActivity.class);
		startActivityForResult(intent, RESULT_CODE_FOR_OPENING_HOME);
	}

	private void ourSecurityButtonTouched() {
		Intent intent = new Intent(this, OurSecurityActivity.class);
		startActivityForResult(intent, RESULT_CODE_FOR_OPENING_HOME);
	}

}
