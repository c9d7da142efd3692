/*
 * Shows one recommended brokerage or one recommended product as a scrolling list of label/value
 * detail rows with a summary header above them. onCreate runs three steps in a fixed order.
 * initializeData reads the Parcelable from the launching intent, records its type code (9 or 10),
 * builds the adapter rows and posts an analytics event. initializeViews inflates and attaches the
 * matching header. setUpViews sets the action bar title, shows or hides the special-offer text and
 * binds the adapter. Tapping a row may open a dismissible image dialog for that row's label.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.TearsheetDataAdapter;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;
import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ImageManager;

import java.util.ArrayList;

/**
 * This class represents the Advice Tearsheet page
 * 
 * 
 */
public class AdviceTearsheet extends RalleRelActionBarActivity implements AdapterView.OnItemClickListener{

    // Activity member data
    private Object mRecommandedObject;
    // 9 = recommended brokerage, 10 = recommended product
    private int mRecommandedObjectType;

    // Views
    private TearsheetDataAdapter mListAdapter;
    /**
     * Gets one header view added before its adapter is set, so list positions are shifted by one
     * relative to adapter indexes.
     */
    private ListView mListView;
    private View mListViewHeader;

    /**
     * Used only by brokerages: it is hidden for products and when a brokerage has no usable
     * special offer.
     */
    private TextView mSpecialOfferTextView;

    /**
     * Obtained in initializeData and reused later to inflate both the list header and the image
     * dialog layout.
     */
    private LayoutInflater mInflater;

    // ////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_tearsheet);

        // Must run first: initializeViews chooses the header layout from the type code and object
        // set here, and setUpViews binds the adapter built here.
        initializeData();
        initializeViews();
        // Runs after the header is attached, so the adapter is set on a ListView that already has
        // its header.
        setUpViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For the home item the activity finishes but still falls through to the superclass
        // handler and returns its result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Views Init
    // ////////////////////////////////////////////////////////////////////////////////////

    private void initializeData() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ArrayList<ParcelableNameValuePair> listItems = new ArrayList<ParcelableNameValuePair>();
            // The first adapter row is always this "section"/"Details" pair, placed ahead of the
            // object's own detail rows.
            listItems.add(new ParcelableNameValuePair("section", "Details"));

            // The brokerage key is checked first, so an intent carrying both keys is shown as a
            // brokerage.
            if (extras.containsKey("current_recommended_brokerage_advice")) {
                mRecommandedObjectType = 9;
                mRecommandedObject = extras.getParcelable("current_recommended_brokerage_advice");

                // Each AdviceDetailObject becomes one name/value row, in the order the object
                // returns them.
                for (AdviceDetailObject adviceDetailObject : ((RecommendedBrokerage) mRecommandedObject)
                        .getAdviceDetails()) {
                    listItems.add(new ParcelableNameValuePair(adviceDetailObject.getLabel(), adviceDetailObject.getValue()));
                }

                // Analytics event for viewing a brokerage choice; the product branch posts its own
                // event name.
                FlurryManager.getSharedInstance().postEvent("viewAdviceBrokChoice"); //TODO let's make these strings constants
            } else if (extras.containsKey("current_recommended_product_advice")) {
                mRecommandedObjectType = 10;
                mRecommandedObject = extras.getParcelable("current_recommended_product_advice");

                for (AdviceDetailObject adviceDetailObject : ((RecommendedProducts) mRecommandedObject).getAdviceDetails()) {
                    listItems.add(new ParcelableNameValuePair(adviceDetailObject.getLabel(), adviceDetailObject.getValue()));
                }

                FlurryManager.getSharedInstance().postEvent("viewAdviceProdChoice"); //TODO let's make these strings constants
            }
            // The adapter is created only when extras exist; without extras mListAdapter stays
            // null.
            mListAdapter = new TearsheetDataAdapter(this, listItems);
        }
    }

    private void initializeViews() {
        mListView = (ListView) findViewById(R.id.advice_tearsheet_listview);
        mSpecialOfferTextView = (TextView) findViewById(R.id.advice_tearsheet_special_offer);
        // Needs mListView to be found first, because the header is attached to it at the end.
        initializeListViewHeader();
    }

    private void initializeListViewHeader() {
        // One bold typeface instance is reused for every header text view set below.
        Typeface robotoBold = TypeFacesManager.getIcsRobotoBold(getApplicationContext());
        if (mRecommandedObjectType == 9) {
            mSpecialOfferTextView.setTypeface(robotoBold);

            // Inflated with no parent because ListView.addHeaderView attaches it afterwards.
            mListViewHeader = mInflater.inflate(R.layout.view_advice_tearsheet_header, null);

            ImageView brokerageLogoImageView = (ImageView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_brokerage_logo);

            // The logo URL is stored as the view's tag before displayImage is called on the same
            // view.
            brokerageLogoImageView.setTag(((RecommendedBrokerage) mRecommandedObject).getLogoUrl());

            ImageManager imageManager = new ImageManager(this, -1, true);
            imageManager.displayImage(((RecommendedBrokerage) mRecommandedObject).getLogoUrl(), this,
                    brokerageLogoImageView, true);

            TextView brokerageDetailLabel2 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_label2));
            brokerageDetailLabel2.setTypeface(robotoBold);
            TextView brokerageDetailValue2 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_value2));
            brokerageDetailValue2.setTypeface(robotoBold);
            // With two or more main entries the header can show two label/value pairs; with
            // exactly one, only the second row is filled. Index 0 is read in every branch, so
            // getAdviceMain must hold at least one entry.
            if (((RecommendedBrokerage) mRecommandedObject).getAdviceMain().size() > 1) {
                // For the current brokerage only the first main entry is shown, in the second row,
                // and the first row keeps its layout visibility.
                if (((RecommendedBrokerage) mRecommandedObject).isCurrent()) {
                    brokerageDetailLabel2.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(0).getLabel());
                    brokerageDetailValue2.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(0).getValue());
                } else {
                    ((LinearLayout) mListViewHeader.findViewById(R.id.advice_tearsheet_detail_1)).setVisibility(View.VISIBLE);
                    TextView brokerageDetailLabel1 = (TextView) mListViewHeader
                            .findViewById(R.id.advice_tearsheet_detail_label1);
                    brokerageDetailLabel1.setTypeface(robotoBold);
                    TextView brokerageDetailValue1 = (TextView) mListViewHeader
                            .findViewById(R.id.advice_tearsheet_detail_value1);
                    brokerageDetailValue1.setTypeface(robotoBold);

                    brokerageDetailLabel1.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(0).getLabel());
                    brokerageDetailValue1.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(0).getValue());

                    brokerageDetailLabel2.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(1).getLabel());
                    brokerageDetailValue2.setText(((RecommendedBrokerage) mRecommandedObject)
                            .getAdviceMain().get(1).getValue());
                    // In the non-current case the second entry's value, shown in the second row,
                    // is colored green, while the first entry appears in the now-visible first
                    // row. With entries A and B, row 1 shows A and row 2 shows B in green.
                    brokerageDetailValue2.setTextColor(getResources().getColor(R.color.overall_green_text_color));
                }
            } else {
                brokerageDetailLabel2.setText(((RecommendedBrokerage) mRecommandedObject)
                        .getAdviceMain().get(0).getLabel());
                brokerageDetailValue2.setText(((RecommendedBrokerage) mRecommandedObject)
                        .getAdviceMain().get(0).getValue());
            }
        } else {
            // Any type other than 9 takes this branch and casts to RecommendedProducts. The header
            // shows ticker and product name, then the first main label and value.
            mListViewHeader = mInflater.inflate(R.layout.view_advice_tearsheet_header_products, null);

            TextView brokerageDetailLabel1 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_label1));
            brokerageDetailLabel1.setTypeface(robotoBold);
            brokerageDetailLabel1.setText(((RecommendedProducts) mRecommandedObject).getTicker());
            TextView brokerageDetailValue1 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_value1));
            brokerageDetailValue1.setTypeface(robotoBold);
            brokerageDetailValue1.setText(((RecommendedProducts) mRecommandedObject).getProductName());
            TextView brokerageDetailLabel2 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_label2));
            brokerageDetailLabel2.setTypeface(robotoBold);
            brokerageDetailLabel2.setText(((RecommendedProducts) mRecommandedObject)
                    .getAdviceMain().get(0).getLabel());
            TextView brokerageDetailValue2 = ((TextView) mListViewHeader
                    .findViewById(R.id.advice_tearsheet_detail_value2));
            brokerageDetailValue2.setTypeface(robotoBold);
            brokerageDetailValue2.setText(((RecommendedProducts) mRecommandedObject)
                    .getAdviceMain().get(0).getValue());
        }
        // The header is added as not selectable, so taps on position 0 do not reach onItemClick.
        mListView.addHeaderView(mListViewHeader, null, false);
    }

    private void setUpViews() {

        if (mRecommandedObject != null) {
            if (mRecommandedObjectType == 9) {
                RecommendedBrokerage currentBrokerage = (RecommendedBrokerage) mRecommandedObject;
                if (!currentBrokerage.isCurrent()) {
                    // A brokerage that is not current is titled as a switch target, for example
                    // "Switch to " followed by its name.
                    getActionBarHelper().setActionBarTitle("Switch to " + currentBrokerage.getName());
                } else {
                    getActionBarHelper().setActionBarTitle("Your Brokerage");
                }
                String specialOffer = ((RecommendedBrokerage) mRecommandedObject).getSpecialOffers();
                // A special offer that is null, the literal text "null" (any case) or empty hides
                // the view; otherwise its text is shown.
                if (specialOffer == null || specialOffer.equalsIgnoreCase("null") || specialOffer.equalsIgnoreCase("")) {
                    mSpecialOfferTextView.setVisibility(View.GONE);
                } else {
                    mSpecialOfferTextView.setText(specialOffer);
                }

            } else {
                RecommendedProducts currentProduct = (RecommendedProducts) mRecommandedObject;
                if (!currentProduct.isCurrent()) {
                    getActionBarHelper().setActionBarTitle("Switch to " + currentProduct.getTicker());
                } else {
                    getActionBarHelper().setActionBarTitle("Your Fund");
                }
                // Products never show the special-offer view.
                mSpecialOfferTextView.setVisibility(View.GONE);
            }
        }
        // The adapter is set after addHeaderView, the order older ListView versions require.
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        showImageDialog (mListAdapter.getItem(position-1).getName());
    }

    /**
     * Only "RalleRel Score" and "Sharpe Ratio", compared case-insensitively, have an image. Any
     * other name returns before setContentView, so the dialog is built but never shown.
     */
    private void showImageDialog (final String dialogType) {
        // Built with the simple-text dialog style. The image view below gets a click listener that
        // dismisses this same dialog, hence the final local.
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        View dialogLayout = mInflater.inflate(R.layout.dialog_simple_image, null);
        ImageView dialogImageView = (ImageView) dialogLayout.findViewById(R.id.dialog_simple_image_view);

        dialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // The name is compared without regard to case, so "sharpe ratio" also selects the Sharpe
        // Ratio image.
        if (dialogType.equalsIgnoreCase("RalleRel Score")) {
            dialogImageView.setImageResource(R.drawable.image_advice_tearsheet_rallerel_score);
        } else if (dialogType.equalsIgnoreCase("Sharpe Ratio")) {
            dialogImageView.setImageResource(R.drawable.image_advice_tearsheet_sharpe_ratio);
        } else {
            return;
        }

        // The content is set only after an image resource has been chosen.
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        // The dialog can be closed with back, by tapping outside, or by tapping the image.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
}
