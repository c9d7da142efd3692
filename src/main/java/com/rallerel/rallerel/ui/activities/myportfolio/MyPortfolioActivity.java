/*
 * Shows the user's portfolios as a list with a "Portfolios" section header first and an
 * add-portfolio row last. It uses portfolios cached in NonPersistentApplicationStore when present
 * and downloads them otherwise. Each resume either rebuilds the list or starts a download. The
 * download listener stores the result in the shared store and rebuilds the list, or shows a toast
 * and closes the screen on failure. The list view, add row, adapter and feed list are static so
 * the static holdingDataLightDownloadingFinished can rebuild the list from outside while an
 * instance is registered.
 */
package com.rallerel.rallerel.ui.activities.myportfolio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.MyPortfolioAdapter;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.MyPortfolioObject;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;

import java.util.ArrayList;

public class MyPortfolioActivity extends RalleRelActionBarActivity {
	/**
	 * Id of the latest portfolio request; the listener ignores results for any other id, so an
	 * older response arriving after a refresh is dropped.
	 */
	private int mDownloadPortfolioRequestId;
	/**
	 * Created on the first download and reused afterwards, so the finished listener is registered
	 * only once.
	 */
	private RestfulServiceHelper mGetPortfoliosHelper;
	private View mLoadingIndicator;
	private static ListView mListView;
	private static View mAddPortfolioView;
	private Button mAddPortfolioButton;
	private static MyPortfolioAdapter mPortfolioAdapter;
	private LayoutInflater mInflater;
	private static ArrayList<Object> mFeedItems;
	/**
	 * Set in setupViews; the static entry point checks it for null to tell whether an instance is
	 * registered.
	 */
	private static Context activityContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_portfolio);
		this.initViews();
		this.setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateScreen();
	}

	@Override
	public void onDestroy() {
		// A newer instance may already have replaced these statics, and clearing them here would
		// leave that instance without its views.
		if(activityContext == this){
			activityContext = null;
			mListView = null;
			mAddPortfolioView = null;
			mPortfolioAdapter = null;
			mFeedItems = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_refresh_only, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void initViews(){
		mLoadingIndicator = findViewById(R.id.myportfolio_loading);
		mListView = (ListView)findViewById(R.id.myportfolio_listview);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so it can be placed in the feed list as an ordinary item.
		mAddPortfolioView = mInflater.inflate(R.layout.list_item_add_portfolio_button, null);
		mAddPortfolioButton = (Button)mAddPortfolioView.findViewById(R.id.add_portfolio_button);
	}
	
	private void setupViews(){
		// Registered here so that onDestroy and holdingDataLightDownloadingFinished can find this
		// instance.
		activityContext = MyPortfolioActivity.this;
		((TextView)mLoadingIndicator.findViewById(R.id.loading_text_indicator)).setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mAddPortfolioButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		
		mAddPortfolioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent importBrokerage = new Intent(MyPortfolioActivity.this, FindYourBrokerageActivity.class);
				startActivity(importBrokerage);
				if(FlurryManager.getSharedInstance()!=null)FlurryManager.getSharedInstance().postEvent("settingsPortfolioAdd");
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Only portfolio rows open the edit screen; the section header and the add-button
				// row do nothing when tapped.
				if(mPortfolioAdapter.getItem(position)!=null && mPortfolioAdapter.getItem(position) instanceof MyPortfolioObject){
					Intent editPortfolioPage = new Intent(MyPortfolioActivity.this, MyPortfolioEditDeleteActivity.class);
					// The chosen portfolio travels to the edit screen under "portfolio_object".
					editPortfolioPage.putExtra("portfolio_object", (MyPortfolioObject)mPortfolioAdapter.getItem(position));
					startActivity(editPortfolioPage);
				}
			}
		});
	}
	
	private void updateScreen(){
		// A null store means nothing has loaded yet, so a download starts and the spinner shows.
		// An empty list still counts as loaded and shows just the header and the add row.
		if(NonPersistentApplicationStore.myPortfolios!=null){
			mPortfolioAdapter = new MyPortfolioAdapter(this, getFeedItems(NonPersistentApplicationStore.myPortfolios, NonPersistentApplicationStore.dataManager.getAccount()));
			mListView.setAdapter(mPortfolioAdapter);
			mLoadingIndicator.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			startDownloadingPortfolioList();
			mLoadingIndicator.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	private static ArrayList<Object> getFeedItems(ArrayList<MyPortfolioObject> portfolios, Account account){
		// With two portfolios the result is [section, p1, p2, add view], four rows; with null or
		// none it is [section, add view].
		mFeedItems = new ArrayList<Object>();
		mFeedItems.add(new ListViewSection("Portfolios", false));
		if(portfolios!=null){
			if(portfolios.size()>0)mFeedItems.addAll(portfolios);
		}
		mFeedItems.add(mAddPortfolioView);
		return mFeedItems;
	}
	
	private void startDownloadingPortfolioList(){
		if(mGetPortfoliosHelper==null){
			mGetPortfoliosHelper = RestfulServiceHelper.from(this);
			mGetPortfoliosHelper.addOnRequestFinishedListener(gettingPortfolioListFinishedListener);
		}
		final Bundle parameters = ServiceParameterWrapper.getParametersForGettingMyPortfolios();
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MY_PORTFOLIO);
		try{
			mDownloadPortfolioRequestId = mGetPortfoliosHelper.launchRequest(parameters);
		}catch(final NoInternetConnectionException ex){
			ToastHelper.showLongToast(this, ex.getMessage());
			finish();
		}
	}
	
	private RestfulServiceHelper.OnRequestFinishedListener gettingPortfolioListFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
		
		public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
			// mEnableServiceRequestListener comes from the base class; results arriving while it
			// is false, or carrying a stale request id, are ignored.
			if(mEnableServiceRequestListener && requestId == mDownloadPortfolioRequestId){
				// Stops the refresh spinner started from the menu.
				getActionBarHelper().setRefreshActionItemState(false);;
				if (resultCode == 0) {
					// A successful result with no list under this key is still treated as an error
					// below.
					NonPersistentApplicationStore.myPortfolios = resultData.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");
					if(NonPersistentApplicationStore.myPortfolios!=null){
						updateScreen();
					}else{
						ToastHelper.showLongToast(MyPortfolioActivity.this, "An error occurred while processing your request. Please try again.");
						finish();
					}
				}else{
					ToastHelper.showLongToast(MyPortfolioActivity.this, "An error occurred while processing your request. Please try again.");
					finish();
				}
			}
		}
	};
	
	// Rebuilds the list after holding data has been downloaded; failures are ignored.
	public static void holdingDataLightDownloadingFinished(){
		if(activityContext!=null){
			try{
				// Uses the stored activity as the adapter's context because this method is static.
				mPortfolioAdapter = new MyPortfolioAdapter(activityContext, getFeedItems(NonPersistentApplicationStore.myPortfolios, NonPersistentApplicationStore.dataManager.getAccount()));
				mListView.setAdapter(mPortfolioAdapter);
			}catch(Exception ex){}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Shows the refresh spinner; the listener turns it off when the matching request
			// finishes.
			getActionBarHelper().setRefreshActionItemState(true);
			startDownloadingPortfolioList();
			return super.onOptionsItemSelected(item);
		// The home/up button closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
