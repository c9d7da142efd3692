/*
 * Shows one advisor's details passed in by the previous screen: the name, the applicable fee, and
 * a list filled by an adapter built from the advisor's list elements and fact sheet address.
 * onCreate binds the views, then reads the advisor from the intent, then fills the views. That
 * order matters because setupViews reads both the views and the advisor. The schedule button opens
 * ScheduleConsultation for a result, and a special result code from that screen closes this one
 * too.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdvisorDetailsAdapter;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

public class AdvisorDetails extends RalleRelActionBarActivity {

	private Button mScheduleConsultationButton;
	private TextView mAdvisorTitle, mFee, mFeeBps, mAdvisorDetailHeader;
	private ListView mContainerListView;

	private AdviserObject mAdviceStatusDetail;
	private AdvisorDetailsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_details);

		initViews();
		initData();
		setupViews();
	}

	private void initViews() {
		mScheduleConsultationButton = (Button) findViewById(R.id.advisor_details_schedule_consultation);
		mAdvisorTitle = (TextView) findViewById(R.id.advisor_details_title);
		mFee = (TextView) findViewById(R.id.advisor_details_fee_header);
		mFeeBps = (TextView) findViewById(R.id.advisor_details_bps);
		mAdvisorDetailHeader = (TextView) findViewById(R.id.advisor_details_header);
		mContainerListView = (ListView) findViewById(R.id.advisor_details_listview);
	}

	private void initData() {
		// The extras must hold an AdviserObject under "advisor_details"; the same object feeds the
		// adapter and every text set in setupViews.
		mAdviceStatusDetail = (AdviserObject) (getIntent().getExtras().get("advisor_details"));
		mAdapter = new AdvisorDetailsAdapter(this, mAdviceStatusDetail.getListElements(), mAdviceStatusDetail.getFactsheetUrl());
	}

	private void setupViews() {
		mAdvisorTitle.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mAdvisorTitle.setText(mAdviceStatusDetail.getName());

		mFee.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mFeeBps.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// The formatter gives the fee one decimal place and a literal percent sign is appended, so
		// the stored value is shown as is, with no scaling to a percentage.
		mFeeBps.setText(NumberFormatterUtils.formatDoubleForDecimals(mAdviceStatusDetail.getApplicableFee(), 1) + "%");

		mAdvisorDetailHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

		mContainerListView.setAdapter(mAdapter);

		mScheduleConsultationButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mScheduleConsultationButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(AdvisorDetails.this, ScheduleConsultation.class);
				i.putExtra("schedule_consultation", mAdviceStatusDetail);
				// Request code 0 is never checked in onActivityResult, so the child's result code
				// alone decides whether this screen closes.
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code used by child screens to close this one as well
		if (resultCode == -666) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// The action bar Up button finishes this screen and returns true, so the event counts as
		// handled; other items go to the base class.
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
