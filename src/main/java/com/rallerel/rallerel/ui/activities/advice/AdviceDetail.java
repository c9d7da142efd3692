/*
 * Shows one advice item passed in the launching intent: a header with headline and a subheading
 * coloured by recommendation type, an HTML description and an HTML chart in two WebViews, and
 * buttons leading to the options screen and a disclosure page. onCreate must keep its order:
 * setupViews uses the views found by initViews, and sendTrackingData reads mCurrentAdvice, which
 * initViewWithData sets. Both WebViews share one loading indicator, coordinated through two
 * loading flags. The home action closes the screen.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galleren.library.utils.StringHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.net.URLEncoder;

import org.json.JSONArray;

public class AdviceDetail extends RalleRelActionBarActivity {

	//VARS
	private View headerView, disclosureView, mLoadingIndicator;
	/**
	 * Each flag is true while its WebView has a page load pending; whichever load finishes second
	 * hides the shared indicator.
	 */
	private boolean mDescriptionLoading, mChartLoading;
	private TextView mHeadline, mSubheading;
	private WebView mChartWebView, mAdviceDetail;
	private Button mSeeMyOptionsButton, mAdviceDisclosureButton;
    private RestfulServiceHelper mServiceHelper;
	private Advice mCurrentAdvice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_detail);
		
		initViews();
		setupViews();
		initViewWithData();
        sendTrackingData();
	}

	/**
	 * Builds the tracking events from the current advice's tracking event and the session, wraps
	 * them in a request Bundle and launches it through the service helper. Any exception is caught
	 * and printed, so a tracking failure does not stop the screen from opening.
	 */
	private void sendTrackingData() {
		JSONArray trackingEvents = null;
		try {
			trackingEvents = mCurrentAdvice.getTrackingEvent().jetJsonForTracking(
					1, NonPersistentApplicationStore.session,trackingEvents);
			// The helper is created on first use and reused afterwards.
			if (mServiceHelper == null)
				mServiceHelper = RestfulServiceHelper.from(this);

			Bundle parameters = ServiceParameterWrapper.getParametersForSendTrackingData(trackingEvents);
			// Worker type that handles the tracking request
			parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_TRACKING_DATA);

			mServiceHelper.launchRequest(parameters);
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	private void initViews() {
		
		// HEADER
		headerView = findViewById(R.id.advice_detail_header_view);
		// The header is display-only on this screen.
		headerView.setClickable(false);
		mHeadline = (TextView) headerView.findViewById(R.id.feed_advice_title);
		mSubheading = (TextView) headerView.findViewById(R.id.feed_advice_info);
		
		// WEBVIEWS & BUTTON
		mChartWebView = (WebView) findViewById(R.id.advice_detail_chart_webview);
		mAdviceDetail = (WebView) findViewById(R.id.advice_detail_webview);
		mSeeMyOptionsButton = (Button) findViewById(R.id.advice_detail_seemyoptions_button);
		
		// LOADING INDICATOR
		mLoadingIndicator = findViewById(R.id.advice_detail_loading);
	}

	private void setupViews() {
		mHeadline.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mSubheading.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		
		// setupWebView returns the same instance it receives, so these assignments keep the same
		// references.
		mChartWebView = setupWebView(mChartWebView);
		mAdviceDetail = setupWebView(mAdviceDetail);		
		
		mSeeMyOptionsButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mSeeMyOptionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click before the advice is loaded does nothing.
				if (mCurrentAdvice!=null) {
					Intent i = new Intent(AdviceDetail.this, AdviceOption.class);
					// AdviceOption receives the advice under the same "current_advice" key this
					// screen reads it from.
					i.putExtra("current_advice", mCurrentAdvice);
					startActivity(i);
				}
			}
		});
		
		// The disclosure button opens a fixed URL in a web page screen titled "Advice Disclosure".
		disclosureView = findViewById(R.id.advice_disclosure);
		mAdviceDisclosureButton = (Button) disclosureView.findViewById(R.id.advice_disclosure_button);
		mAdviceDisclosureButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mAdviceDisclosureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NavigationHelper.openWebPageWithUrl(AdviceDetail.this, "https://www.advice-portal.example/advice", "Advice Disclosure");
			}
		});
		
	}
	
	private void initViewWithData() {
		// Expects an Advice parcelable under "current_advice" in the intent extras.
		mCurrentAdvice = (Advice) getIntent().getExtras().getParcelable("current_advice");
		mHeadline.setText(mCurrentAdvice.getHeadline());
		mSubheading.setText(mCurrentAdvice.getButton());
		mSubheading.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(mCurrentAdvice.getRecommendationType(), this));
		((TextView) mLoadingIndicator.findViewById(R.id.loading_text_indicator)).setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		
		//WEBVIEWS
		
		mAdviceDetail.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Clears the description flag; the indicator is hidden only if the chart is not
				// still loading, while this WebView is shown either way.
				mDescriptionLoading = false;
				if (!mChartLoading) {
					mLoadingIndicator.setVisibility(View.GONE);
				}
				mAdviceDetail.setVisibility(View.VISIBLE);
			}
		});
		try {			
			// A description counts as missing when it is null, empty or the literal text "null".
			if (mCurrentAdvice.getDescription()!=null && mCurrentAdvice.getDescription().length()>0 && !mCurrentAdvice.getDescription().equals("null")) {
				//If description is present content loads. Else content is just hidden so WebView doesn't take up room.
				System.err.println("Description: " + mCurrentAdvice.getDescription());
				
				String htmlWithCss = "<html><head><style type='text/css'>"							
										+"body {"
										+ "font-family: sans-serif,Arial Black; "
										+ "font-weight: bold; "
										+ "background-color: #EEE7E4; "
										+ "text-color: #25130A; "
										+ "font-size: 14px} " 
										+ "ul {padding-left:20; margin-left: 0;} "
										+ "em {font-style: normal; color: #8D7067; }"
										+ " .hover-area { display:none; } "
									+ "</style></head><body>"
									+ mCurrentAdvice.getDescription()
									+ "</body></html>";
				// loadData takes URL-encoded content. URLEncoder turns spaces into '+', and
				// replaceAll turns them back into spaces so the page does not show plus signs: "a
				// b" becomes "a+b", then "a b" again. A literal '+' in the content is encoded as
				// %2B, so the replacement leaves it alone.
				mAdviceDetail.loadData(URLEncoder.encode(htmlWithCss, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");	
				
				// The indicator is shared by both WebViews; it is hidden once every started page
				// has finished.
				mDescriptionLoading = true;
				// The flag and the indicator are set right after the load starts; onPageFinished
				// clears the flag again.
				mLoadingIndicator.setVisibility(View.VISIBLE);
			} else {
				mAdviceDetail.setVisibility(View.GONE);
			}
        } catch (Exception ex) {
        }

		mChartWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Mirrors the description callback: the indicator is hidden only once the
				// description has also finished.
				mChartLoading = false;
				if (!mDescriptionLoading) {
					mLoadingIndicator.setVisibility(View.GONE);
				}
				mChartWebView.setVisibility(View.VISIBLE);
			}
		});
		try {			
            // Uses the same missing-content rule as the description: null, empty or "null".
            if (mCurrentAdvice.getChart()!=null && mCurrentAdvice.getChart().length()>0 && !mCurrentAdvice.getChart().equals("null")) {
				//If chart is present chart loads. Else chart is just hidden so WebView doesn't take up room.
				String htmlWithCss = "<html><head><style type='text/css'>"							
										+"body {"
										+ "font-family: sans-serif,Arial Black; "
										+ "font-weight: bold; "
										+ "text-color: #25130A; "
										+ "font-size: 14px} "
										+ ".logo-cell img {width:70px;}"
										+ " div.bar {background: #8D7067; } "								
										+"div.label { visibility: hidden; } "
									+ "</style>"
									+ "</head><body>"
									+ mCurrentAdvice.getChart()
									// Makes the first span of every 'fake-label-cell' element visible again
									+"<script type='text/javascript'>" 
									+ "function replaceContentInContainer(matchClass){"
									+ "    var elems = document.getElementsByTagName('*'),i;"
									+ "    for (i in elems)"
									+ "    {"
									+ "        if((' '+elems[i].className+' ').indexOf(' '+matchClass+' ') > -1)"
									+ "        {"
									+ "            var spanTag = elems[i].getElementsByTagName('span')[0];" //This is only getting the first one
									+ "            spanTag.style.visibility = 'visible';"
									+ "        }"
									+ "    }"
									+ "}"
									+ "replaceContentInContainer('fake-label-cell');"
									+"</script>"		
									+ "</body></html>";
				// Uses the same encoding as the description, with '+' turned back into spaces.
				mChartWebView.loadData(URLEncoder.encode(htmlWithCss, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");	
				
				// If neither branch sets a loading flag, the indicator is never made visible here.
				mChartLoading = true;
				mLoadingIndicator.setVisibility(View.VISIBLE);
			} else {
				mChartWebView.setVisibility(View.GONE);
			}
        } catch (Exception ex) {
        }

        // The activity title is the advice tagline, capitalized.
        setTitle(StringHelper.capitalizeString(mCurrentAdvice.getTagline()));
	}

	/**
	 * Applies the same settings to both WebViews and returns the WebView it was given. JavaScript
	 * must be on for the chart's inline script, which makes the first span of each
	 * 'fake-label-cell' element visible again.
	 */
	private WebView setupWebView(WebView wv) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// With no caching, each load renders the supplied HTML fresh.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setAppCacheEnabled(true);			

		// The WebViews cannot take focus.
		wv.setFocusable(false);
		return wv;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home action finishes this activity; other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
