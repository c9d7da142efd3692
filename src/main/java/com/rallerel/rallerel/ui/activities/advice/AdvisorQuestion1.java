/*
 * Shows a fixed multiple-choice question and sets a bold typeface on the question, each option and
 * the button, then wires navigation. The continue button opens the next screen without reading
 * which option, if any, is checked. Nothing from this screen is written to the shared advisor
 * data.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

/**
 * Questionnaire screen with one question, five radio options and a continue button, which opens
 * AdvisorQuestion3 (there is no question 2).
 */
public class AdvisorQuestion1 extends RalleRelActionBarActivity {

	private Button mGetStartedButton;
	private TextView mQuestionTextView;
	/**
	 * The five options are only styled here; this class never reads their checked state.
	 */
	private RadioButton mOption1, mOption2, mOption3, mOption4, mOption5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_question1);

		initViews();
		setupViews();
	}

	private void initViews() {
		mGetStartedButton = (Button) findViewById(R.id.advisor_question1_button);
		mQuestionTextView = (TextView) findViewById(R.id.advisor_question1_textview);
		mOption1 = (RadioButton) findViewById(R.id.advisor_question1_option1);
		mOption2 = (RadioButton) findViewById(R.id.advisor_question1_option2);
		mOption3 = (RadioButton) findViewById(R.id.advisor_question1_option3);
		mOption4 = (RadioButton) findViewById(R.id.advisor_question1_option4);
		mOption5 = (RadioButton) findViewById(R.id.advisor_question1_option5);
	}

	private void setupViews() {
		// Every view gets the same bold typeface, fetched through the application context once per
		// call.
		mQuestionTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOption1.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOption2.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOption3.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOption4.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mOption5.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mGetStartedButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// Continuing is allowed even when no option is selected.
		mGetStartedButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(AdvisorQuestion1.this, AdvisorQuestion3.class));
			}
		});

		AdvisorDataObject advisorDataObject = NonPersistentApplicationStore.currentAdvisorDataObject;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// Up finishes only this screen and returns to the previous step; true marks the item as
		// handled.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
