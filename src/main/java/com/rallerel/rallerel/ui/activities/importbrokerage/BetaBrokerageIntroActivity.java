/*
 * Intro screen shown before logging in to a brokerage marked as beta. It reads the brokerage from
 * the "current_brokerage" extra and puts its name in the header, bolds the text views, and on
 * Continue hands the same brokerage to LoginToYourBrokerageActivity.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class BetaBrokerageIntroActivity extends RalleRelActionBarActivity {

	/**
	 * Stays null when the launching intent has no extras; the header text and the login hand-off
	 * both cope with that.
	 */
	private Brokerage mBrokerageToLogin;

	private TextView mBrokerageIsBetaTextView;
	private TextView mBetaAboutTextView;
	private TextView mBetaAboutText1TextView;
	private TextView mBetaAboutText2TextView;
	private TextView mBetaAboutText3TextView;

    private Button mContinueButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_brokerage_intro);

		if(getIntent().getExtras() != null){
			// The extra is cast straight to Brokerage, so whatever the caller puts under this key
			// must be a Brokerage.
			mBrokerageToLogin = (Brokerage) getIntent().getExtras().get("current_brokerage");
		}

		initViews();
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled by the base class closes this screen; the switch then still
			// falls through to the superclass handler.
			case android.R.id.home:
                finish();
                    break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run after setContentView, since findViewById looks up views in the inflated layout.
	 */
	private void initViews(){
        mContinueButton = (Button)findViewById(R.id.beta_brokerage_intro_continue_button);
		mBrokerageIsBetaTextView = (TextView)findViewById(R.id.beta_brokerage_intro_brokerage_name_is_beta_textview);
		mBetaAboutTextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_support_textview);
		mBetaAboutText1TextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_support_txt1_textview);
		mBetaAboutText2TextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_support_txt2_textview);
		mBetaAboutText3TextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_support_txt3_textview);
	}

	private void setupViews(){
        mContinueButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mBrokerageIsBetaTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// Without a brokerage, the header keeps whatever text the layout gives it.
		if(mBrokerageToLogin!=null){
			mBrokerageIsBetaTextView.setText(mBrokerageToLogin.getName()+" "+getResources().getString(R.string.is_currently_in_beta));
		}
		mBetaAboutTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mBetaAboutText1TextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mBetaAboutText2TextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mBetaAboutText3TextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinueClick();
            }
        });
	}

    private void handleContinueClick(){
        // Forwards the brokerage under the same key, possibly as null. finish() takes the intro
        // off the back stack, so Back from the login screen skips it.
        Intent i = new Intent(this, LoginToYourBrokerageActivity.class);
        i.putExtra("current_brokerage", mBrokerageToLogin);
        startActivity(i);
        finish();
    }

}
