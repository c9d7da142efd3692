/*
 * Entry screen of the advice questionnaire: its only button opens AdvisorQuestion1, and the Up
 * button closes it.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class AdvisorQuestion0 extends RalleRelActionBarActivity {

	private Button mGetStartedButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_question0);

		initViews();
		setupViews();
	}

	private void initViews() {
		mGetStartedButton = (Button) findViewById(R.id.advisor_question0_button);
	}

	private void setupViews() {
		mGetStartedButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mGetStartedButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(AdvisorQuestion0.this, AdvisorQuestion1.class);
				// Plain startActivity keeps this screen on the back stack, so pressing back from
				// question 1 returns here.
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// Returning true marks Up as handled after finishing; other items go to the base class.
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
