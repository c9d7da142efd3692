/*
 * Shows a failed brokerage login: a header with the brokerage's logo and name, a title naming it,
 * a list of reason rows and a button that finishes back to the login screen. onCreate reads the
 * "current_brokerage" extra and the response message stored under LoginToYourBrokerageActivity's
 * key, then initViews finds the widgets and setupViews fills them. Each entry in mPossibleReasones
 * becomes one inflated row in the reasons container.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ImageManager;

import java.util.ArrayList;

public class LoginToYourBrokerageFailedActivity extends
		RalleRelActionBarActivity {
	private View mBrokerageHeaderNameAndLogo;
	private ImageView mLogoImageView;
	private ImageManager mImageManager;
	private TextView mBrokerageName;
	private Brokerage mCurrentBrokerage;
	private TextView mHeaderMessage;
	private TextView mSomeReasonMessage;
	private LinearLayout mPosibbleReasonesContainer;
	private Button mGoBackAndRelogin;
	
	/**
	 * Filled once in onCreate and read only by setupViews.
	 */
	private ArrayList<String> mPossibleReasones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(FlurryManager.getSharedInstance() != null) {
		FlurryManager.getSharedInstance().postEvent("credentialsToBrokerageFailed");
        }
		setContentView(R.layout.activity_logintoyourbrokeragefailed);
		mCurrentBrokerage = (Brokerage)getIntent().getExtras().get("current_brokerage");
		mImageManager = new ImageManager(this, R.drawable.brokerage_logo_placeholder,
				true);
		mPossibleReasones = new ArrayList<String>();
		// The loop body runs exactly once, so the list holds a single entry: the message extra,
		// which is null if the sender left it out.
		for(int i =0 ;i<1;i++){
			mPossibleReasones.add((String)getIntent().getExtras().get(LoginToYourBrokerageActivity.LOGIN_RESPONSE_MESSAGE_INTENT_EXTRA_NAME));
		}
		initViews();
		setupViews();
	}

	private void initViews() {
		mBrokerageHeaderNameAndLogo = findViewById(R.id.login_brokerage_unsuccess_header);
		// The logo and name are searched for only when the header exists; otherwise they stay null
		// and setupViews skips them.
		if(mBrokerageHeaderNameAndLogo != null){
			mLogoImageView = (ImageView) findViewById(R.id.view_header_brokerage_brokerage_logo_imageview);
			mBrokerageName = (TextView) findViewById(R.id.view_header_brokerage_brokeragename_textview);
			}
		mHeaderMessage = (TextView) findViewById(R.id.login_brokerage_unsuccess_header_message);
		mSomeReasonMessage = (TextView) findViewById(R.id.login_brokerage_unsuccess_some_reason_message);
		mPosibbleReasonesContainer = (LinearLayout) findViewById(R.id.login_brokerage_reasone_messages_container);
		mGoBackAndRelogin = (Button) findViewById(R.id.go_back_and_relogin_button);
	}

	private void setupViews() {
		if(mBrokerageName != null){
			mBrokerageName.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			// Unlike the header and reason texts below, this line does not check mCurrentBrokerage
			// for null, so the extra must be present.
			mBrokerageName.setText(mCurrentBrokerage.getName());
		}
		
		if(mLogoImageView != null)
		{
			mLogoImageView.setTag(mCurrentBrokerage.getGraphic());
			mImageManager.displayImage(
					mCurrentBrokerage.getGraphic(),
					LoginToYourBrokerageFailedActivity.this,
					mLogoImageView,
	                true);
		}
		
		if(mHeaderMessage != null
				&&mCurrentBrokerage != null){
			mHeaderMessage.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mHeaderMessage.setText("Unable to log in to "+mCurrentBrokerage.getName());
		}
		
		if(mSomeReasonMessage != null 
				&&mCurrentBrokerage != null){
			mSomeReasonMessage.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			mSomeReasonMessage.setText("Here are some possible reasons why we could not sync with "+mCurrentBrokerage.getName()+":");
		}
		
		if(mGoBackAndRelogin != null){
			mGoBackAndRelogin.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			// Finishing returns to the login screen, which stayed open when it started this one.
			mGoBackAndRelogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
		
		
		// Each reason gets its own inflated row, created with no parent and then appended, so rows
		// appear in list order.
		if(mPosibbleReasonesContainer != null
				&&mPossibleReasones != null
				&&mPossibleReasones.size() > 0){
			for(int i = 0;i<mPossibleReasones.size();i++){
				View temp = getLayoutInflater().inflate(R.layout.view_possible_reasone_why_we_could_not_sync, null);
				TextView tempTextView = (TextView)temp.findViewById(R.id.reasone_textview);
				tempTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
				tempTextView.setText(mPossibleReasones.get(i));
				mPosibbleReasonesContainer.addView(temp);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button finishes the screen, just like the go-back button.
			case android.R.id.home: {
				this.finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
