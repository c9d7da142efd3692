/*
 * Shows one advice item passed in the intent as a Parcelable under "current_advice". It fills a
 * header with headline and button text and renders the description and chart HTML in two WebViews.
 * A single loading indicator stays up until each WebView that was given content reports its page
 * finished; two boolean flags coordinate this. After setup it sends a tracking request through
 * RestfulServiceHelper. The "see my options" button opens a dialog offering the in-app advisor
 * questions, a calendar reminder or a phone call, and the disclosure button opens a web page.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.StringHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * This class represents the Advisor Detail view.
 * 
 *  
 */
public class AdvisorDetail extends RalleRelActionBarActivity {

    // Activity member data
    private Advice mCurrentAdvice;

    // Views
    private TextView mHeadline;
    /**
     * Shows the advice's button text, not a second headline, and gets a background chosen by
     * recommendation type.
     */
    private TextView mSubheading;

    private WebView mChartWebView;
    private WebView mAdviceDetail;

    /**
     * One indicator shared by both WebViews; it is hidden only when neither of them is still
     * loading.
     */
    private View mLoadingIndicator;
    /**
     * True from the start of the description load until its onPageFinished; the chart callback
     * reads it to decide whether to hide the indicator.
     */
    private boolean mDescriptionLoading;
    /**
     * Mirror of mDescriptionLoading for the chart WebView; the description callback reads it.
     */
    private boolean mChartLoading;
    private View headerView;
    private View disclosureView;

    // Buttons
    private Button mSeeMyOptionsButton;
    private Button mAdviceDisclosureButton;
    /**
     * Created lazily on the first tracking send.
     */
    private RestfulServiceHelper mServiceHelper;
    /**
     * Assigned only when the choice dialog is first shown.
     */
    private LayoutInflater mInflater;
    
    // ////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_detail);
        //Set UI controls
        initViews();
        //Setup UI
        setupViews();
        //Initialize with data
        initViewWithData();
        // Runs last because it dereferences mCurrentAdvice, which initViewWithData sets.
        sendTrackingData();

    }

    private void sendTrackingData() {
        // Null is passed as the starting array, so the tracking JSON is built from the advice's
        // tracking event and the session alone.
        JSONArray trackingEvents = null;
        try {
            trackingEvents = mCurrentAdvice.getTrackingEvent().jetJsonForTracking(1,
                    NonPersistentApplicationStore.session, trackingEvents);
            if (mServiceHelper == null) {
                mServiceHelper = RestfulServiceHelper.from(this);
            }
            Bundle bundle = ServiceParameterWrapper.getParametersForSendTrackingData(trackingEvents);
            // The worker type is placed in the same bundle under a string key, so the helper knows
            // which request this is.
            bundle.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_TRACKING_DATA);
            mServiceHelper.launchRequest(bundle);
        } catch (Exception e) {
            // Any failure while building or launching the request is only printed; the screen
            // still opens.
            e.printStackTrace();
        }
    }

    private void showChoiceDialog() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = mInflater.inflate(R.layout.dialog_advisor_schedule, null);

        //set different fonts
        ((TextView)dialogLayout.findViewById(R.id.advisor_dialog_header)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((Button)dialogLayout.findViewById(R.id.advisor_dialog_in_the_app_button)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView)dialogLayout.findViewById(R.id.advisor_dialog_remind_me_header_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView)dialogLayout.findViewById(R.id.advisor_dialog_remind_me_footer_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView)dialogLayout.findViewById(R.id.advisor_dialog_call_us_header_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView)dialogLayout.findViewById(R.id.advisor_dialog_call_us_footer_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

        //CLICK LISTENERS FOR THESE BUTTONS OR INNER LAYOUTS
        ((Button)dialogLayout.findViewById(R.id.advisor_dialog_in_the_app_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new AdvisorDataObject replaces whatever the static store held, then the
                // current advice's problem id and type are copied into it before AdvisorQuestion0
                // starts.
                NonPersistentApplicationStore.currentAdvisorDataObject = new AdvisorDataObject();
                NonPersistentApplicationStore.currentAdvisorDataObject.setProblemId(mCurrentAdvice.getProblemId());
                NonPersistentApplicationStore.currentAdvisorDataObject.setProblemType(mCurrentAdvice.getProblemType());

                Intent i = new Intent(AdvisorDetail.this, AdvisorQuestion0.class); 
                startActivity(i);
                   
            }
        });

        ((LinearLayout)dialogLayout.findViewById(R.id.advisor_dialog_remind_me_linearlayout)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Opens a calendar event with null as the second argument.
                NavigationHelper.openCalendarEvent(AdvisorDetail.this, null);
            }
        });
        
        ((LinearLayout)dialogLayout.findViewById(R.id.advisor_dialog_call_us_linearlayout)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // ACTION_CALL places the call to this fixed number directly instead of opening the
                // dialer first.
                String phone = "tel:+15555550100";
                Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse(phone));
                startActivity(intent); 
            }
        });

        // The dialog is created after all listeners are attached; none of those listeners
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////
    // Views Init
    // ////////////////////////////////////////////////////////////////////////////////////

    private void initViews() {
        headerView = findViewById(R.id.advice_detail_header_view);
        // The header reuses a feed item layout and is made non-clickable on this screen.
        headerView.setClickable(false);
        
        mHeadline = (TextView) headerView.findViewById(R.id.feed_advice_title);
        mSubheading = (TextView) headerView.findViewById(R.id.feed_advice_info);

        mChartWebView = ((WebView) findViewById(R.id.advice_detail_chart_webview));
        mAdviceDetail = ((WebView) findViewById(R.id.advice_detail_webview));
        
        mSeeMyOptionsButton = (Button) findViewById(R.id.advice_detail_seemyoptions_button);

        mLoadingIndicator = findViewById(R.id.advice_detail_loading);
    }

    private void setupViews() {

        // Set TypeFaces
        mHeadline.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mSubheading.setTypeface(TypeFacesManager.getIcsRobotoBold(this));

        // setupWebView configures and returns the same instance, so the reassignment keeps the
        // field unchanged.
        mChartWebView = setupWebView(mChartWebView);
        mAdviceDetail = setupWebView(mAdviceDetail);

        mSeeMyOptionsButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mSeeMyOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog opens only once mCurrentAdvice is loaded; its listeners read the
                // advice's problem id and type.
                if(mCurrentAdvice != null) {
                    showChoiceDialog();
                }
            }
        });

        disclosureView = findViewById(R.id.advice_disclosure);
        mAdviceDisclosureButton = (Button) disclosureView.findViewById(R.id.advice_disclosure_button);
        mAdviceDisclosureButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mAdviceDisclosureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens a fixed disclosure URL with the page title "Advice Disclosure".
                NavigationHelper.openWebPageWithUrl(AdvisorDetail.this, "https://www.company.example/advice",
                        "Advice Disclosure");
            }
        });
    }

    private void initViewWithData() {
        // Set data for views
        mCurrentAdvice = (Advice) getIntent().getExtras().getParcelable("current_advice");
        // Advice without an advisor solution hides the button, so the choice dialog can't be
        // opened.
        if (!mCurrentAdvice.isHasAdvisorSolution()) {
            mSeeMyOptionsButton.setVisibility(View.GONE);
        }
        mHeadline.setText(mCurrentAdvice.getHeadline());
        mSubheading.setText(mCurrentAdvice.getButton());

        // Set background
        mSubheading.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(mCurrentAdvice.getRecommendationType(), this));

        // Set up loading indicator
        ((TextView)mLoadingIndicator.findViewById(R.id.loading_text_indicator)).setTypeface(TypeFacesManager.getIcsRobotoBold(this));

        // setup advice detail web view
        mAdviceDetail.setWebViewClient(new WebViewClient() {

            // Clears this WebView's flag, then hides the shared indicator only if the chart is not
            // still loading, and finally reveals the description.
            @Override
            public void onPageFinished(WebView view, String url) {
                mDescriptionLoading = false;
                if (!mChartLoading) {
                    mLoadingIndicator.setVisibility(View.GONE);
                }
                mAdviceDetail.setVisibility(View.VISIBLE);
            }
        });
        try {
            // A description counts as present only if it is non-null, non-empty and not the
            // literal text "null"; otherwise the WebView is hidden.
            if (mCurrentAdvice.getDescription() != null
                    && mCurrentAdvice.getDescription().length() > 0
                    && !mCurrentAdvice.getDescription().equals("null")) {
                
                // The advice's HTML is wrapped in a page whose inline stylesheet sets a bold 14px
                // font, page colors and list padding, and hides .hover-area elements.
                String data = "<html><head><style type='text/css'>body {font-family: " 
                        +    "sans-serif,Arial Black" 
                        +    "; font-weight: bold; background-color: #EEE7E4; text-color: #25130A; " 
                        +    "font-size: " 
                        +    "14px" 
                        +    "} " 
                        +    "ul {padding-left:20; margin-left: 0;} em {font-style: normal; color: #8D7067; } .hover-area { display:none; } " 
                        +    "</style></head><body>" 
                        +    mCurrentAdvice.getDescription()
                        +    "</body></html>";
                
                // URLEncoder turns spaces into '+' and a literal '+' into %2B, so replacing '+'
                // with a space restores the spaces. For example "a b+c" encodes to "a+b%2Bc" and
                // becomes "a b%2Bc".
                mAdviceDetail.loadData(URLEncoder.encode(data, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
                // The indicator is shown after loading starts, and is hidden once every started
                // page has finished.
                mDescriptionLoading = true;
                // The flag is set after loadData has been called; the indicator is shown until the
                // callback clears it.
                mLoadingIndicator.setVisibility(View.VISIBLE);
            } else {
                mAdviceDetail.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            
        }

        // Setup advice chart web view
        mChartWebView.setWebViewClient(new WebViewClient() {

            // Same as the description callback, but for the chart: clears mChartLoading and checks
            // mDescriptionLoading.
            @Override
            public void onPageFinished(WebView view, String url) {
                mChartLoading = false;
                if (!mDescriptionLoading) {
                    mLoadingIndicator.setVisibility(View.GONE);
                }
                mChartWebView.setVisibility(View.VISIBLE);
            }
        });
        try {
            if (mCurrentAdvice.getChart() != null && mCurrentAdvice.getChart().length() > 0
                    && !mCurrentAdvice.getChart().equals("null")) {
                // The stylesheet hides div.label. The inline script then makes visible the first
                // span inside every element whose class list contains fake-label-cell, and it
                // needs JavaScript, which setupWebView enables.
                String data = "<html><head><style type='text/css'>body {font-family: "
                        +    "sans-serif,Arial Black"
                        +    "; font-weight: bold; text-color: #25130A; " 
                        +    "font-size: "
                        +    "14px"
                        +    "} " 
                        +    ".logo-cell img {width:70px;} div.bar {background: #8D7067; } div.label { visibility: hidden; } " 
                        +    "</style></head><body>"
                        +    mCurrentAdvice.getChart()
                        +    "<script type='text/javascript'>function replaceContentInContainer(matchClass)"
                        +    "{"
                        +    "    var elems = document.getElementsByTagName('*'),i;"
                        +    "    for (i in elems)"
                        +    "    {"
                        +    "        if((' '+elems[i].className+' ').indexOf(' '+matchClass+' ') > -1)"
                        +    "        {"
                        +    "            var spanTag = elems[i].getElementsByTagName('span')[0];"
                        +    "            spanTag.style.visibility = 'visible';"
                        +    "        }"
                        +    "    }"
                        +    "}"
                        +    "replaceContentInContainer('fake-label-cell');"
                        +    "</script></body></html>";
                // Encoded the same way as the description, so spaces survive and a literal '+'
                // stays %2B.
                mChartWebView.loadData(URLEncoder.encode(data, "utf-8").replaceAll("\\+", " "), "text/html",
                        "utf-8");
                mChartLoading = true;
                mLoadingIndicator.setVisibility(View.VISIBLE);
            } else {
                // A missing chart, whether null, empty or the text "null", hides this WebView and
                // leaves mChartLoading false.
                mChartWebView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // The activity title is the advice tagline after capitalizeString.
        setTitle(StringHelper.capitalizeString(mCurrentAdvice.getTagline()));
    }

    private WebView setupWebView(WebView wv) {
        // JavaScript is needed for the chart page's inline script.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Content is loaded fresh rather than from cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setAppCacheEnabled(true);
        // Not focusable, so the WebViews do not take focus from the rest of the screen.
        wv.setFocusable(false);
        return wv;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and returns true without calling the superclass; other items
        // go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
