/*
 * Shows the detail screen for one recommended option taken from an Advice passed in the launching
 * Intent: either a brokerage or a fund product, with brokerages chosen whenever the advice has
 * any. onCreate binds the views, applies a bold typeface, resolves the selected option, fills the
 * header, comparison list and buttons, then sends a tracking event with value 1. Tapping the
 * open-account button sends value 2 before opening the account URL in a web page. The list
 * compares the chosen option's details with the user's current ones, certain rows open an
 * explanatory dialog, and text that is cut off can be tapped to show it in full as a toast.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdviceOptionDetailAdapter;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ImageManager;
import com.rallerel.rallerel.utils.NavigationHelper;

import org.json.JSONArray;

public class AdviceOptionDetail extends RalleRelActionBarActivity {

    private ImageManager mImageManager;
    private TextView mProductLogoPlaceholder;
    private ImageView mLogoImageView;
    private TextView mPercentHeaderTextView;
    private TextView mPercentTextView;
    private TextView mPriceHeaderTextView;
    private TextView mPriceTextView;
    private TextView mListHeaderNameTextView;
    private TextView mListHeaderYourPriceTextView;
    private TextView mListHeaderBrokeragePriceTextView;
    private ListView mOptionListListView;
    private TextView mSpecialOfferTextView;
    private Button mRemindMeLaterButton;
    private Button mOpenAnAccountButton;

    /**
     * At most one of this field and mCurrentRecommendedProduct is set by initData, and every later
     * branch (views, title, tracking, account URL) checks the brokerage first.
     */
    private RecommendedBrokerage mCurrentRecommendedBrokerage;
    private Advice mCurrentAdvice;
    private AdviceOptionDetailAdapter mAdviceOptionDetailsAdapter;
    private RecommendedProducts mCurrentRecommendedProduct;

    // Required for Tracking data
    private RestfulServiceHelper mServiceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setupFont and initData dereference the view fields, so initViews must
        // run first, and sendTrackingData reads the option fields that initData sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_option_detail);
        initViews();
        setupFont();
        initData();
        sendTrackingData(1);
    }

    /**
     * Builds the tracking payload from whichever option was selected; if neither is set, paramArr
     * stays null and is still passed to the parameter wrapper. Any exception is printed and
     * swallowed, so a tracking problem does not stop the screen from opening or the account page
     * from launching.
     */
    private void sendTrackingData(int jetValue) {
        try {
            // The null array is handed to jetJsonForTracking as its starting value, and the array
            // it returns becomes the payload.
            JSONArray paramArr = null;
            if (mCurrentRecommendedBrokerage != null) {
                paramArr = mCurrentRecommendedBrokerage.getTrackingEvent().jetJsonForTracking(jetValue, NonPersistentApplicationStore.session, paramArr);
            } else if (mCurrentRecommendedProduct != null) {
                paramArr = mCurrentRecommendedProduct.getTrackingEvent().jetJsonForTracking(jetValue, NonPersistentApplicationStore.session, paramArr);
            }

            // The helper is created once, on the first call, and reused for later events such as
            // the value 2 sent from the open-account button.
            if (mServiceHelper == null) {
                mServiceHelper = RestfulServiceHelper.from(this);
            }
            Bundle params = ServiceParameterWrapper.getParametersForSendTrackingData(paramArr);
            // The worker type extra tells the service helper which kind of request to run for
            // these parameters.
            params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_TRACKING_DATA);
            mServiceHelper.launchRequest(params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // Requires the Intent extras to hold the Advice and an Integer option index; if the extras
        // are absent, getExtras() returns null and this line throws. The index picks from the
        // brokerage list when it is non-empty, otherwise from the product list. Example: an advice
        // with three brokerages and index 1 selects the second brokerage, and any products are
        // ignored.
        mCurrentAdvice = (Advice) this.getIntent().getExtras().get(AdviceOption.ADVICE_CURRENT_ID_INTENT_EXTRA_NAME);
        if (mCurrentAdvice.getRecommendedBrokerages() != null && mCurrentAdvice.getRecommendedBrokerages().size() > 0) {
            mCurrentRecommendedBrokerage = mCurrentAdvice.getRecommendedBrokerages().get((Integer) this.getIntent().getExtras().get(AdviceOption.ADVICE_OPTION_ID_INTENT_EXTRA_NAME));
        } else if (mCurrentAdvice.getRecommendedProducts() != null && mCurrentAdvice.getRecommendedProducts().size() > 0) {
            mCurrentRecommendedProduct = mCurrentAdvice.getRecommendedProducts().get((Integer) this.getIntent().getExtras().get(AdviceOption.ADVICE_OPTION_ID_INTENT_EXTRA_NAME));
        }

        // The placeholder drawable is shown for brokerage logos until the image loads; product
        // screens hide the image view entirely.
        mImageManager = new ImageManager(this, R.drawable.brokerage_logo_placeholder, true);

        // The adapter receives the recommended option's details and the details of the user's
        // current brokerage or product, so each row can show both values side by side. If neither
        // option was resolved, no adapter, title or views are set up.
        if (mCurrentRecommendedBrokerage != null) {
            mAdviceOptionDetailsAdapter = new AdviceOptionDetailAdapter(this, mCurrentRecommendedBrokerage.getAdviceDetails(), mCurrentAdvice.getCurrentRecommendedBrokerage().getAdviceDetails());
            setTitle("Switch to " + mCurrentRecommendedBrokerage.getName());
            setupBrokerageViews();
        } else if (mCurrentRecommendedProduct != null) {
            mAdviceOptionDetailsAdapter = new AdviceOptionDetailAdapter(this, mCurrentRecommendedProduct.getAdviceDetails(), mCurrentAdvice.getCurrentRecommendedProduct().getAdviceDetails());
            setTitle("Switch to " + mCurrentRecommendedProduct.getTicker());
            setupProductViews();
        }

    }

    /**
     * Each cast must match the view type declared for that id in activity_advice_option_detail, or
     * this throws ClassCastException.
     */
    private void initViews() {
        mLogoImageView = (ImageView) findViewById(R.id.advice_option_detail_header_logo_image);
        mProductLogoPlaceholder = (TextView) findViewById(R.id.advice_option_detail_header_text_view);

        mPercentHeaderTextView = (TextView) findViewById(R.id.advice_option_detail_percent_header);
        mPercentTextView = (TextView) findViewById(R.id.advice_option_detail_percent);
        mPriceHeaderTextView = (TextView) findViewById(R.id.advice_option_detail_price_header);
        mPriceTextView = (TextView) findViewById(R.id.advice_option_detail_price);

        mListHeaderNameTextView = (TextView) findViewById(R.id.advice_option_detail_brokerage_name_header);
        mListHeaderYourPriceTextView = (TextView) findViewById(R.id.advice_option_detail_your_brokerage_header);
        mListHeaderBrokeragePriceTextView = (TextView) findViewById(R.id.advice_option_detail_brokerage_price_header);
        mOptionListListView = (ListView) findViewById(R.id.advice_option_detail_listView);
        mSpecialOfferTextView = (TextView) findViewById(R.id.advice_option_detail_special_offer_textview);
        mRemindMeLaterButton = (Button) findViewById(R.id.advice_option_detail_remind_me_later_button);
        mOpenAnAccountButton = (Button) findViewById(R.id.advice_option_detail_open_account_button);

    }

    /**
     * Every text view and button gets the same bold typeface; a view added to the screen needs a
     * line here to match.
     */
    private void setupFont() {
        mProductLogoPlaceholder.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mPercentHeaderTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mPercentTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mPriceHeaderTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mPriceTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mListHeaderNameTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mListHeaderYourPriceTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mListHeaderBrokeragePriceTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mSpecialOfferTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mRemindMeLaterButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mOpenAnAccountButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
    }

    /**
     * Products have no logo image, so the ticker text takes the logo's place and also heads the
     * recommended column. The percent header and value are not set here and keep whatever the
     * layout gives them.
     */
    private void setupProductViews() {
        mListHeaderYourPriceTextView.setText("Your Fund");
        mLogoImageView.setVisibility(View.GONE);
        mProductLogoPlaceholder.setVisibility(View.VISIBLE);

        mProductLogoPlaceholder.setText(mCurrentRecommendedProduct.getTicker());
        mProductLogoPlaceholder.setOnClickListener(showToastWhenEllipsized);

        mPriceHeaderTextView.setText(mCurrentRecommendedProduct.getHighlightLabel());
        mPriceTextView.setText(mCurrentRecommendedProduct.getHighlight());

        mListHeaderBrokeragePriceTextView.setText(mCurrentRecommendedProduct.getTicker());

        // The special offer is shown only when it is non-empty and not the literal text "null";
        // otherwise the view keeps its layout visibility.
        if ( mCurrentRecommendedProduct.getSpecialOffers()!=null &&  mCurrentRecommendedProduct.getSpecialOffers().length()>0 && !mCurrentRecommendedProduct.getSpecialOffers().equals("null")) {
            mSpecialOfferTextView.setText(""+mCurrentRecommendedProduct.getSpecialOffers());
            mSpecialOfferTextView.setVisibility(View.VISIBLE);
        }
        // The button label is overwritten after the shared setup, so products read "Swap Funds"
        // while brokerages keep the layout's label; the button may already be invisible if no
        // account URL exists.
        setupIndependentComponents();       
        mOpenAnAccountButton.setText("Swap Funds");

    }

    private void setupBrokerageViews() {
        // The logo URL is set as the view's tag before the image manager loads that URL into it.
        mLogoImageView.setTag(mCurrentRecommendedBrokerage.getLogoUrl());
        mLogoImageView.setVisibility(View.VISIBLE);
        mProductLogoPlaceholder.setVisibility(View.GONE);

        mImageManager.displayImage(mCurrentRecommendedBrokerage.getLogoUrl(), this, mLogoImageView, true);

        mPercentHeaderTextView.setText(mCurrentRecommendedBrokerage.getHighlightLabel());
        mPercentTextView.setText(mCurrentRecommendedBrokerage.getHighlight());
        mPriceHeaderTextView.setText(mCurrentRecommendedBrokerage.getSecondaryLabel());
        // The secondary value is parsed as HTML so any markup in it is rendered as styled text
        // rather than shown literally.
        mPriceTextView.setText(Html.fromHtml(mCurrentRecommendedBrokerage.getSecondary()));

        mListHeaderBrokeragePriceTextView.setText(mCurrentRecommendedBrokerage.getName());

        if (mCurrentRecommendedBrokerage.getSpecialOffers() != null && mCurrentRecommendedBrokerage.getSpecialOffers().length() > 0 && !mCurrentRecommendedBrokerage.getSpecialOffers().equals("null")) {
            mSpecialOfferTextView.setText("" + mCurrentRecommendedBrokerage.getSpecialOffers());
            mSpecialOfferTextView.setVisibility(View.VISIBLE);
        }
        setupIndependentComponents();
    }

    /**
     * Wiring shared by both option kinds; it must run after initData has created the adapter,
     * since the list and click handler read it.
     */
    private void setupIndependentComponents() {
        mOptionListListView.setAdapter(mAdviceOptionDetailsAdapter);

        mOptionListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are matched by their exact label text, and any other row does nothing. The
                // score row passes its whole text as the title with a null message, so only one
                // text block appears; the Sharpe row passes a title and a message, which also
                // reveals the chart image.
                String title = ((AdviceDetailObject) mAdviceOptionDetailsAdapter.getItem(position)).getLabel();
                if (title.equals("RalleRel Score")) {
                    showCustomWarningDialog(AdviceOptionDetail.this,
                            "RalleRel Score\n\nAt Rallerel we believe over longer periods, owning funds with lower fees is beneficial. At the same time, we don't ignore fund managers that post good returns without exposing you to excess risk.\n\nWe reflect this belief in the RalleRel score by combining risk, return and fees.\n\nWe rank the results from highest to lowest and the top ranked fund in the category is assigned a RalleRel Score of 100 and the bottom score is 0. A score of 75 implies that this fund ranks higher than 75% of the funds in the category.", null);
                } else if (title.equals("Sharpe Ratio")) {
                    showCustomWarningDialog(AdviceOptionDetail.this,
                            "Sharpe Ratio - Risk vs Reward",
                            "The Sharpe Ratio is a widely-used measure of a fund\ufffds return vs risk. In the example above, Fund B delivers the same return as Fund A with less risk and, therefore, has a higher Sharpe Ratio.");
                }
            }
        });

        mRemindMeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.openCalendarEvent(AdviceOptionDetail.this, null);
            }
        });
        
        // Shares the truncation-toast listener with the product ticker placeholder.
        mSpecialOfferTextView.setOnClickListener(showToastWhenEllipsized);

        // INVISIBLE keeps the button's layout space so the neighbouring button does not shift, and
        // no click listener is attached in that case.
        if (getOpenAccountURL() == null) {
            mOpenAnAccountButton.setVisibility(View.INVISIBLE);
        } else
            mOpenAnAccountButton.setOnClickListener(openAccountClickListener);
    }

    private View.OnClickListener openAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tracking is sent before navigation; the URL is resolved again at click time through
            // getOpenAccountURL.
            sendTrackingData(2);
            NavigationHelper.openWebPageWithUrl(AdviceOptionDetail.this, getOpenAccountURL(), "RalleRel");
        }

    };

    private View.OnClickListener showToastWhenEllipsized = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tapping does nothing when the full text already fits; only a truncated view shows
            // its complete text in a long toast.
            if (isTextEllipsizedInTextView((TextView) view)) {
                ToastHelper.showLongToast(AdviceOptionDetail.this, ((TextView) view).getText().toString());
            }
        }
    };

    /**
     * Picks the brokerage's own account-open URL when it is non-empty, else the advice-wide
     * brokerage URL, else null; empty strings count as missing. On a product screen the first
     * branch never matches because no brokerage is selected, so only the advice URL can apply.
     */
    private String getOpenAccountURL() {
        if (mCurrentRecommendedBrokerage != null && mCurrentRecommendedBrokerage.getAccountOpenUrl() != null && mCurrentRecommendedBrokerage.getAccountOpenUrl().length() > 0)
            return mCurrentRecommendedBrokerage.getAccountOpenUrl();
        else if (mCurrentAdvice.getBrokerageURL() != null && mCurrentAdvice.getBrokerageURL().length() > 0)
            return mCurrentAdvice.getBrokerageURL();
        else
            return null;
    }

    private boolean isTextEllipsizedInTextView(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Inflates the dialog layout with no parent; the title always goes in the first bold text
     * view, and the second text view and chart image are made visible only when a message is
     * given. The dialog closes on back press or a touch outside it.
     */
    private void showCustomWarningDialog(Context context, String title, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_simple_text_with_chart, null);
        ((TextView) layout.findViewById(R.id.dialog_simple_text_message1)).setTypeface(TypeFacesManager.getIcsRobotoBold(context));
        ((TextView) layout.findViewById(R.id.dialog_simple_text_message1)).setText(title);
        if (message != null) {
	        ((TextView) layout.findViewById(R.id.dialog_simple_text_message2)).setTypeface(TypeFacesManager.getIcsRobotoBold(context));
	        ((TextView) layout.findViewById(R.id.dialog_simple_text_message2)).setText(message);
	        ((TextView) layout.findViewById(R.id.dialog_simple_text_message2)).setVisibility(View.VISIBLE);
	        ((ImageView) layout.findViewById(R.id.dialog_simple_text_chart)).setVisibility(View.VISIBLE);
	        
        }
        Dialog dialog = new Dialog(context, R.style.DialogSimpleText);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home button finishes this screen and returns to the previous one; every
        // other item goes to the base activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
