/*
 * Shows an intro screen with bold-styled texts, a "don't show" checkbox and a button that leads on
 * to AdviceDetails. onCreate inflates the layout, logs a "viewAdviceProdIntro" event, then fills
 * the view fields before styling them and attaching the button's listener. Pressing the button
 * forwards the "current_advice" parcelable from the launching intent to AdviceDetails, turns the
 * advice fund info setting off if the box is checked, and closes this screen.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class AdviceFundsIntro extends RalleRelActionBarActivity {
	
	private Advice mCurrentAdvice;

	private TextView mTitleText, mSubtitleText,
	mBottomTitleText, mBottomSubtitleText;
	
	private CheckBox mDontShowCheckBox;
	
	private Button mSeeSuggestedFundsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_advice_funds_info);
		
		FlurryManager.getSharedInstance().postEvent("viewAdviceProdIntro");
		
		// initViews must run first, since setupFontStyle and setupViews dereference the fields it
		// assigns and would throw NullPointerException if called before it.
		initViews();
		setupFontStyle();
		setupViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:

			// Home closes the screen, yet control still reaches super, whose result is returned.
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initViews(){
		mTitleText = (TextView) findViewById(R.id.advice_funds_info_title);
		mSubtitleText = (TextView) findViewById(R.id.advice_funds_info_subtitle);
		mBottomTitleText = (TextView) findViewById(R.id.advice_funds_info_bottom_title);
		mBottomSubtitleText = (TextView) findViewById(R.id.advice_funds_info_bottom_subtitle);
		mDontShowCheckBox = (CheckBox) findViewById(R.id.advice_funds_info_dontshow_checkbox);
		mSeeSuggestedFundsButton = (Button) findViewById(R.id.advice_funds_info_see_suggested_funds_button);
	}
	
	private void setupFontStyle(){
		mTitleText.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mSubtitleText.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mBottomTitleText.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mBottomSubtitleText.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mDontShowCheckBox.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mSeeSuggestedFundsButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
	}
	
	private void setupViews(){
		mSeeSuggestedFundsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The advice is read at click time rather than in onCreate, and forwarded
				// unchanged under the same key.
				mCurrentAdvice = (Advice) getIntent().getExtras().getParcelable("current_advice");

				Intent i = new Intent(AdviceFundsIntro.this, AdviceDetails.class);
				i.putExtra("current_advice", mCurrentAdvice);
				startActivity(i);
				
				// The setting is only ever turned off here; with the box unchecked the stored
				// value is left as it was.
				if (mDontShowCheckBox.isChecked()){
					SharedPreferencesWrapper.setAdviceFundInfoEnabled(false);
				}

				
				// Finishing after starting AdviceDetails takes this intro out of the back stack,
				// so Back from the details screen does not return here.
				finish();

			}
		});
	}


}
