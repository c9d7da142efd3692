/*
 * Collects a zip code as the last questionnaire step. The button checks the text length, stores a
 * five-character code on the app-wide advisor data object, and moves on. Any other length shows a
 * warning and keeps the user here. When the store already holds a zip code, the field is
 * pre-filled with it, so a user coming back sees their last stored entry.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.DialogHelper;

/**
 * Last questionnaire screen. It asks for a zip code and offers a restrict check box. A valid zip
 * code opens AdvisorList, which finds the advisors.
 */
public class AdvisorQuestion4 extends RalleRelActionBarActivity {

	private Button mImDoneButton;
	private TextView mQuestionTextView;
	private EditText mZipCodeEditText;
	/**
	 * The restrict check box is styled in setupViews, but its state is not read anywhere in this
	 * class.
	 */
	private CheckBox mRestrictCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_question4);

		initViews();
		setupViews();
	}

	private void initViews() {
		mQuestionTextView = (TextView) findViewById(R.id.advisor_question4_textview);
		mZipCodeEditText = (EditText) findViewById(R.id.advisor_question4_zip_code);
		mRestrictCheckBox = (CheckBox) findViewById(R.id.advisor_question4_restrict_check_box);
		mImDoneButton = (Button) findViewById(R.id.advisor_question4_button);

	}

	private void setupViews() {
		mQuestionTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mZipCodeEditText.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mRestrictCheckBox.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mImDoneButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mImDoneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empty input and a wrong length get different messages: "" shows "Please provide
				// your zip code.", while "1234" or "123456" shows the five-digit warning. This
				// code checks only the length, not that the characters are digits.
				if (mZipCodeEditText.getText().toString().length() > 0) {
					if (mZipCodeEditText.getText().toString().length() == 5) {
						// The advisor list searches with the shared advisor data.
						NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode(mZipCodeEditText.getText().toString());
						startActivity(new Intent(AdvisorQuestion4.this, AdvisorList.class));
					} else {
						DialogHelper.showCustomWarningDialog(AdvisorQuestion4.this, "Please provide a 5 digit zip code.");
					}
				} else {
					DialogHelper.showCustomWarningDialog(AdvisorQuestion4.this, "Please provide your zip code.");
				}
			}
		});

		// getZipCode must not return null here, since length() is called on it; an empty stored
		// code leaves the field as the layout sets it.
		if (NonPersistentApplicationStore.currentAdvisorDataObject.getZipCode().length() > 0) {
			mZipCodeEditText.setText(NonPersistentApplicationStore.currentAdvisorDataObject.getZipCode());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// Up finishes this screen without storing the typed zip code.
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
