/*
 * Asks whether the user has other assets, with a field for their value. No moves on without any
 * check. Yes moves on only once the value field is non-empty. The entered value is neither parsed
 * nor saved, so nothing from this screen reaches the shared advisor data.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.DialogHelper;

/**
 * Questionnaire screen asking about other assets, with a value field and yes/no buttons. Both
 * answers go on to AdvisorQuestion4.
 */
public class AdvisorQuestion3 extends RalleRelActionBarActivity {

	private Button mYesButton, mNoButton;
	private TextView mQuestionTextView, mSubtitleTextView;
	private EditText mValueOfAssets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_question3);

		initViews();
		setupViews();
	}

	private void initViews() {
		mQuestionTextView = (TextView) findViewById(R.id.advisor_question3_textview);
		mValueOfAssets = (EditText) findViewById(R.id.advisor_question3_value_assets);
		mSubtitleTextView = (TextView) findViewById(R.id.advisor_question3_subtitle_text);
		mYesButton = (Button) findViewById(R.id.advisor_question3_yes_button);
		mNoButton = (Button) findViewById(R.id.advisor_question3_no_button);
	}

	private void setupViews() {
		mQuestionTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mValueOfAssets.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mSubtitleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mYesButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mNoButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// No ignores the value field entirely, even if text was typed.
		mNoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(AdvisorQuestion3.this, AdvisorQuestion4.class));
			}
		});

		mYesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only emptiness is checked, so any non-empty text, even a single space, passes;
				// an empty field shows a warning dialog and the screen stays put.
				if (mValueOfAssets.getText().toString().length() > 0) {
					// Each pass opens a new AdvisorQuestion4 on top of this screen, so back
					// returns here.
					startActivity(new Intent(AdvisorQuestion3.this, AdvisorQuestion4.class));
				} else {
					DialogHelper.showCustomWarningDialog(AdvisorQuestion3.this, "Please enter the value of your other assets.");
				}

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// Up closes this step and returns to the previous one; true marks the item as handled.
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
