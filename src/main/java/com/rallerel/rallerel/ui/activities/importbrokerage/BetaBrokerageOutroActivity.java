/*
 * Closing screen of the beta brokerage flow that offers two exits. "Go to portfolio" marks cached
 * portfolios stale, asks for a data download and returns to HomeActivity with a one-time PIN
 * bypass. "Add another account" clears the cached portfolios, closes this screen to return to the
 * previous one and logs an analytics event.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class BetaBrokerageOutroActivity extends RalleRelActionBarActivity {

	private Button mGoToPortfolioButton;
	private Button mAddAnotherAccountButton;
	private TextView mHeaderTextView;
	private TextView mSubHeaderTextView;
	private TextView mHaveMoreAccountTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_brokerage_outro);

		initViews();
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
                finish();
                    break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initViews(){
		mGoToPortfolioButton = (Button)findViewById(R.id.beta_brokerage_outro_go_to_portfolio);
		mAddAnotherAccountButton = (Button)findViewById(R.id.beta_brokerage_outro_add_another_account);

		// The header views use ids with the intro screen's prefix; they must match the ids in
		// activity_beta_brokerage_outro.
		mHeaderTextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_sync_hard_work_textview);
		mSubHeaderTextView = (TextView)findViewById(R.id.beta_brokerage_intro_beta_sync_duration_textview);
		mHaveMoreAccountTextView = (TextView)findViewById(R.id.beta_brokerage_outro_have_more_then_account_textview);
	}

	private void setupViews(){
		mGoToPortfolioButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mAddAnotherAccountButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mHeaderTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mSubHeaderTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mHaveMoreAccountTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

		mGoToPortfolioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleGoToPortfolioClick();
			}
		});
		mAddAnotherAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleAddAnotherAccount();
			}
		});
	}

	private void handleGoToPortfolioClick(){
		// Sets the download request and drops the cached portfolio list before Home starts, so
		// Home cannot show the stale list.
		NonPersistentApplicationStore.requestDataDownload = true;
		NonPersistentApplicationStore.myPortfolios = null;
		Intent intent = new Intent(BetaBrokerageOutroActivity.this,HomeActivity.class);
		// Read by the base class in onCreate or onNewIntent, so Home skips the PIN screen on this
		// one arrival.
		intent.putExtra("ByPassPIN", true);
		// With CLEAR_TOP, if a HomeActivity already exists in the task, the activities above it,
		// this one included, are removed rather than a new Home being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void handleAddAnotherAccount(){
		// The cached portfolios are cleared here as well, so they are not reused after another
		// account is added.
		NonPersistentApplicationStore.myPortfolios = null;
		finish();
		// The shared analytics instance may be absent; the event is posted only when it exists,
		// and closing the screen does not depend on it.
		if(FlurryManager.getSharedInstance() != null)
		FlurryManager.getSharedInstance().postEvent("choosesToAddAnotherBrokerage");
	}

}
