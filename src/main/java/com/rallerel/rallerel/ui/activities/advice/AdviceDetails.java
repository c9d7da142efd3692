/*
 * Shows the details of one advice passed in through the intent as a single list, and lets the user
 * filter advisors, ask for a call or set a reminder. The list is rebuilt from scratch by
 * getAdapterItemsFromAdvice whenever the zip code, specialty or advisor response changes, and
 * handed to the adapter through updateItems. Advisor searches and contact requests both go through
 * one lazily created RestfulServiceHelper, whose single listener reacts only to the request id
 * saved by getBrokerages. Zip code, problem id and problem type are copied into the shared
 * NonPersistentApplicationStore.currentAdvisorDataObject before each request or before opening an
 * advisor fact sheet.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.StringHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdviceDetailsAdapter;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.advice.AdviceDetailsListObject;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.model.advice.AdvisorStatusDataObject;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.DialogHelper;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * Screen for one Advice. Its list layout depends on the advice's recommendation type: 2 gives the
 * advisor filter and results, 0 gives brokerages, and 1 gives products.
 */
public class AdviceDetails extends RalleRelActionBarActivity {

    /* Data */
    private Advice mCurrentAdvice;

    private ListView mMainListView;
    private AdviceDetailsAdapter mAdviceDetailsAdapter;
    private LayoutInflater mInflater;
    /**
     * Request helper shared by getBrokerages and sendContactDetails; it is created on first use,
     * which attaches the listener exactly once.
     */
    private RestfulServiceHelper mGetAdvisorFilteredData;
    /**
     * Id returned by the last advisor search; the listener ignores results whose id differs, so
     * replies to older searches or to contact requests are dropped.
     */
    private int mDownloadAdvisorFilteredDataRequestId;
    /**
     * Starts empty, so the first advisor search made from initData sends an empty zip code until
     * the user enters one.
     */
    private String mZipCode = "";
    /**
     * Specialty name shown in the Specialty row; the numeric value goes into the shared store
     * instead.
     */
    private String mSpecialties = "";
    private Button mAdviceDisclosureButton;
    private View disclosureView;
    /**
     * Last advisor search result. Null means a search is pending, which makes getAdvisorObjects
     * add the "Please wait ... " row.
     */
    private AdvisorStatusDataObject mAdviceStatusDetail;
    /**
     * Set by sendContactDetails. True only means the request was launched without a
     * NoInternetConnectionException, not that the server accepted it.
     */
    private boolean mContactDetailsSent;


    /**
     * Views must be found before setupViews uses them, and initData must build the adapter first,
     * because setupViews skips attaching a null adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_details);

        initViews();
        initData();
        setupViews();

    }

    /**
     * Handles the return from AdvisorSpecialties. Only result code 1666 with non-null data is
     * acted on. mAdviceStatusDetail is not cleared here, so the old advisor rows stay visible
     * until the new search result replaces them.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if(resultCode == 1666 && data != null) {

            final Bundle resultData = data.getExtras();
            if(resultData != null) {
                // The name is only displayed; the int value stored below is what getBrokerages
                // sends.
                mSpecialties = resultData.getString("advisorSpecialtiesName");
                System.out.println(mSpecialties);
                NonPersistentApplicationStore.currentAdvisorDataObject.setSpecialties(resultData
                                                                                              .getInt("advisorSpecialtiesValue"));
            }
            // The list is rebuilt even when the extras were null, and then a new search runs with
            // the current filters.
            mAdviceDetailsAdapter.updateItems(getAdapterItemsFromAdvice(mCurrentAdvice));

            getBrokerages();
        }
    }

    private void initViews() {
        mMainListView = (ListView) findViewById(R.id.advice_details_listview);
        disclosureView = findViewById(R.id.advice_disclosure);
        mAdviceDisclosureButton = (Button) disclosureView.findViewById(R.id.advice_disclosure_button);
    }

    /**
     * Replaces the shared advisor data object on each creation, so filters from an earlier advice
     * screen do not leak into this one's requests.
     */
    private void initData() {
        NonPersistentApplicationStore.currentAdvisorDataObject = new AdvisorDataObject();
        mInflater = getLayoutInflater();
        mCurrentAdvice = (Advice) getIntent().getExtras().getParcelable("current_advice");

        // Logs one analytics event per recommendation type; other types log nothing.
        if(mCurrentAdvice.getRecommendationType() == 2) {
            FlurryManager.getSharedInstance().postEvent("viewAdviceAdvisorDetail");
        }
        else if(mCurrentAdvice.getRecommendationType() == 0) {
            FlurryManager.getSharedInstance().postEvent("viewAdviceBrokDetail");
        }
        else if(mCurrentAdvice.getRecommendationType() == 1) {
            FlurryManager.getSharedInstance().postEvent("viewAdviceProdDetail");
        }

        if(mCurrentAdvice != null) {
            mAdviceDetailsAdapter = new AdviceDetailsAdapter(this, getAdapterItemsFromAdvice(mCurrentAdvice));

            // Advisor advice starts a search at once, with the empty zip code and no specialty,
            // while the list shows the wait row.
            if(mCurrentAdvice.getRecommendationType() == 2) {
                getBrokerages();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home (up) button closes this screen; the call still falls through to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                // call this to finish the current activity
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the adapter and routes row taps by view type. The type codes are the ones the
     * builders below pass to AdviceDetailsListObject: 5 is the Zip Code row, 6 is Specialty, and 4
     * is the button row.
     */
    private void setupViews() {
        if(mAdviceDetailsAdapter != null && mMainListView != null) {
            mMainListView.setAdapter(mAdviceDetailsAdapter);

            mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    System.out.println("Position: " + pos);

                    // This check is separate from the chain below, so a type 5 row opens the zip
                    // dialog and matches none of the other branches.
                    if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 5) {
                        showChangeZipDialog();
                    }

                    if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 4) {
                        showCallMeDialog();
                    }
                    else if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 10) {
                        // Type 10 rows are cast to RecommendedProducts and passed on to the
                        // tearsheet screen.
                        Intent i = new Intent(AdviceDetails.this, AdviceTearsheet.class);
                        i.putExtra("current_recommended_product_advice",
                                   (RecommendedProducts) AdviceDetails.this.mAdviceDetailsAdapter.getItem(pos));
                        startActivity(i);
                    }
                    else if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 6) {

                        Intent i = new Intent(AdviceDetails.this, AdvisorSpecialties.class);
                        // Request code 0 is not checked on return; onActivityResult filters on the
                        // result code instead.
                        startActivityForResult(i, 0);
                    }
                    else if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 7) {
                        // The advice's own row (its headline and button) opens its full page,
                        // whose "See my options" leads to the options or to the advisor questions.
                        Intent i = new Intent(AdviceDetails.this, mCurrentAdvice.getRecommendationType() == 2
                                ? AdvisorDetail.class : AdviceDetail.class);
                        i.putExtra("current_advice", mCurrentAdvice);
                        startActivity(i);
                    }
                    else if(AdviceDetails.this.mAdviceDetailsAdapter.getItemViewType(pos) == 14) {

                        // The tapped advisor goes in the intent, and the filters and problem data
                        // go through the shared store, which must be set before the fact sheet
                        // starts.
                        Intent i = new Intent(AdviceDetails.this, AdvisorFactSheet.class);
                        i.putExtra("advisor_details", (AdviserObject) AdviceDetails.this.mAdviceDetailsAdapter.getItem(pos));
                        NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode(mZipCode);
                        NonPersistentApplicationStore.currentAdvisorDataObject
                                .setProblemId(mCurrentAdvice.getProblemId());
                        NonPersistentApplicationStore.currentAdvisorDataObject
                                .setProblemType(mCurrentAdvice.getProblemType());
                        startActivity(i);
                    }

                }
            });
        }
        // The title is the tagline with its first letter capitalized; a null tagline keeps the
        // default title.
        if(mCurrentAdvice.getTagline() != null) {
            setTitle(StringHelper.capitalizeString(mCurrentAdvice
                                                           .getTagline()));
        }

        mAdviceDisclosureButton.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        // The disclosure button opens a fixed web page titled "Advice Disclosure" inside the app.
        mAdviceDisclosureButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NavigationHelper.openWebPageWithUrl(AdviceDetails.this, "https://www.advice-portal.example/advice", "Advice Disclosure");
            }
        });
    }

    /**
     * Shared click handler for the button row of every list variant. It logs an event per type and
     * then picks an action from the button's label text.
     */
    private View.OnClickListener mainButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(mCurrentAdvice.getRecommendationType() == 2) {
                FlurryManager.getSharedInstance().postEvent("callToScheduleAdvisor");
            }
            else if(mCurrentAdvice.getRecommendationType() == 0) {
                FlurryManager.getSharedInstance().postEvent("remindMeOnBrok");
            }
            else if(mCurrentAdvice.getRecommendationType() == 1) {
                FlurryManager.getSharedInstance().postEvent("remindMeOnProd");
            }

            // Only the label "Remind Me" opens a calendar event; any other label, such as "Please
            // Call Me" in the advisor list, opens the call-me dialog.
            if(((Button) view).getText().toString().equals("Remind Me")) {
                // Set before leaving for the calendar; the flag is inherited from the base
                // activity.
                mIsByPassPIN = true;
                NavigationHelper.openCalendarEvent(AdviceDetails.this, null);
            }
            else {
                showCallMeDialog();
            }
        }
    };

    /**
     * Dialog prefilled with the current zip code. Both the keyboard action and the positive button
     * submit it through filterWithZip, and cancel only hides the keyboard and dismisses.
     */
    private void showChangeZipDialog() {

        final Dialog dialog = new Dialog(AdviceDetails.this, R.style.DialogSimpleText);

        final View dialogContent = mInflater.inflate(R.layout.dialog_change_zip_code, null);

        TextView header = (TextView) dialogContent.findViewById(R.id.dialog_with_edit_field_label);
        header.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        final EditText newzip = (EditText) dialogContent.findViewById(R.id.dialog_with_edit_field_input);
        newzip.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        newzip.setText(mZipCode);

        // The keyboard is forced open so the user can type right away; each exit path hides it
        // again.
        DeviceInformationUtils.forceOpenSoftKeyboardForView(newzip, AdviceDetails.this);

        Button negativeButton =  (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_negative);

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard(newzip);
                dialog.dismiss();
            }
        });
        newzip.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                filterWithZip(newzip, dialog);
                // Returning true consumes every editor action, so any IME action submits the zip.
                return true;
            }
        });

        Button posButton =  (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_positive);

        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                filterWithZip(newzip, dialog);
            }
        });
        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Only the text length is checked. For example, "1234" shows the toast and leaves the dialog
     * open, while "12345" is accepted.
     */
    private void filterWithZip(EditText newzip, Dialog dialog) {
        if(newzip.length() != 5) {
            ToastHelper.showCenteredLongToast(AdviceDetails.this,
                                              "Please provide a 5 digit zip code.");
        }
        else {
            mZipCode = newzip.getText().toString();
            // Clearing the previous result makes the rebuilt list show the "Please wait ... " row
            // in place of the old advisors until the listener receives the new search.
            mAdviceStatusDetail = null;
            mAdviceDetailsAdapter.updateItems(getAdapterItemsFromAdvice(mCurrentAdvice));

            // The search runs before the dialog closes, and the stored request id then points at
            // this search.
            getBrokerages();

            hideKeyboard(newzip);
            dialog.dismiss();

            FlurryManager.getSharedInstance().postEvent("selectAdvisorZip");
        }
    }

    /**
     * Reuses the zip dialog layout as a phone entry form. After a successful launch the dialog
     * switches in place to a thank-you state instead of closing.
     */
    private void showCallMeDialog() {

        final Dialog dialog = new Dialog(AdviceDetails.this, R.style.DialogSimpleText);

        final View dialogContent = mInflater.inflate(R.layout.dialog_change_zip_code, null);

        final TextView header = (TextView) dialogContent.findViewById(R.id.dialog_with_edit_field_label);
        header.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        header.setText("Set up a free portfolio review with a quick 5 minute call.");
        final EditText phoneNumber = (EditText) dialogContent.findViewById(R.id.dialog_with_edit_field_input);

        // Caps input at 15 characters; no other format check is made before sending.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(15);

        phoneNumber.setFilters(FilterArray);
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumber.setTypeface(TypeFacesManager.getIcsRobotoBold(this));

        DeviceInformationUtils.forceOpenSoftKeyboardForView(phoneNumber, AdviceDetails.this);

        final Button negativeButton =  (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_negative);

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard(phoneNumber);
                dialog.dismiss();
            }
        });

        Button posButton =  (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_positive);
        posButton.setText("Call me");
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The number is stored in the shared object first, because sendContactDetails
                // builds its parameters from that object.
                NonPersistentApplicationStore.currentAdvisorDataObject.setContactInfo(phoneNumber.getText().toString());
                sendContactDetails();
                // With no connection the toast has already been shown, so the dialog stays
                // editable for another try.
                if(!mContactDetailsSent) {
                    return;
                }

                // The positive button is hidden and the input disabled, so the request cannot be
                // sent twice from this dialog; the relabelled negative button closes it.
                view.setVisibility(View.GONE);
                hideKeyboard(phoneNumber);
                phoneNumber.setEnabled(false);
                negativeButton.setText("Ok");

                header.setText("Thank you. We will contact you within 24 hours.");
            }
        });
        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Uses the given view's window token, so the view must still be attached to the dialog's
     * window.
     */
    private void hideKeyboard(TextView tv) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
    }

    /**
     * Builds the full row list: the advice itself first, then its visuals (on API 9 and later),
     * then its description as a type 0 row, then the rows for its recommendation type. It returns
     * null for a null advice; an unknown type gets only the common rows.
     */
    private ArrayList<Object> getAdapterItemsFromAdvice(Advice mCurrentAdvice) {
        ArrayList<Object> returner = null;

        if(mCurrentAdvice != null) {
            returner = new ArrayList<Object>();
            returner.add(mCurrentAdvice);

            if(mCurrentAdvice.getVisuals() != null && mCurrentAdvice.getVisuals().size() > 0
               && Build.VERSION.SDK_INT >= 9) {
                // Visuals are skipped when the list is null or empty, or when the device runs
                // below API 9.
                returner.addAll(mCurrentAdvice.getVisuals());
            }

            if(mCurrentAdvice.getDescription() != null
               && mCurrentAdvice.getDescription().length() > 0) {
                returner.add(new AdviceDetailsListObject(mCurrentAdvice.getDescription(), 0));
            }

            if(mCurrentAdvice.getRecommendationType() == 2) {
                returner.addAll(getAdvisorObjects(mCurrentAdvice));
            }
            else if(mCurrentAdvice.getRecommendationType() == 0) {
                returner.addAll(getBrokerageObjects(mCurrentAdvice));
            }
            else if(mCurrentAdvice.getRecommendationType() == 1) {
                returner.addAll(getProductObjects(mCurrentAdvice));
            }
        }

        return returner;
    }

    /**
     * Advisor rows are a filter header (2), Zip Code (5) and Specialty (6). Then come the wait row
     * (13) while mAdviceStatusDetail is null, or an Advisor/Fee header (15) followed by each
     * advisor when any were returned. An optional upsell (1) and the "Please Call Me" button (4)
     * come last.
     */
    private ArrayList<Object> getAdvisorObjects(Advice mCurrentAdvice) {
        ArrayList<Object> returner = new ArrayList<Object>();
        if(mCurrentAdvice != null) {
            returner.add(new AdviceDetailsListObject("Filter Advisors",
                                                            2));
            returner.add(new AdviceDetailsListObject("Zip Code", mZipCode,
                                                            5));

            returner.add(new AdviceDetailsListObject("Specialty", mSpecialties,
                                                            6));
            // A loaded result with no advisors adds neither the wait row nor the header, so the
            // list goes straight to the upsell and button.
            if(mAdviceStatusDetail == null) {
                returner.add(new AdviceDetailsListObject("Please wait ... ",
                                                                13));
            }
            else if(mAdviceStatusDetail.getmAdvisorsData() != null
                    && mAdviceStatusDetail.getmAdvisorsData().size() > 0) {
                returner.add(new AdviceDetailsListObject("Advisor", "Fee",
                                                                15));
                for(int i = 0; i < mAdviceStatusDetail.getmAdvisorsData().size(); i++) {
                    returner.add(mAdviceStatusDetail.getmAdvisorsData().get(i));
                }
            }
            if(mCurrentAdvice.getUpsell() != null && mCurrentAdvice.getUpsell().length() > 0) {
                returner.add(new AdviceDetailsListObject(mCurrentAdvice.getUpsell(),
                                                                1));
            }
            returner.add(new AdviceDetailsListObject("Please Call Me", mainButtonClick,
                                                            4));
        }

        return returner;
    }

    /**
     * Product rows are an optional upsell, a column header (12) with the products, the current
     * product appended after them, then a reminder prompt (3) and the "Remind Me" button (4).
     */
    private ArrayList<Object> getProductObjects(Advice mCurrentAdvice) {
        ArrayList<Object> returner = null;
        if(mCurrentAdvice != null) {
            returner = new ArrayList<Object>();
            if(mCurrentAdvice.getUpsell() != null && mCurrentAdvice.getUpsell().length() > 0) {
                returner.add(new AdviceDetailsListObject(mCurrentAdvice.getUpsell(),
                                                                1));
            }
            if(mCurrentAdvice.getRecommendedProducts() != null
               && mCurrentAdvice.getRecommendedProducts().size() > 0) {
                String brokerageHeader = "Fund";
                String tfheader = "";
                String savingHeader = "";
                // Column titles come from the first two adviceMain labels of the current product.
                // Labels "A" and "B" give the header ("Fund", "A", "B"); a single entry "A" gives
                // ("Fund", "A", ""); no current product leaves both titles empty.
                if(mCurrentAdvice.getCurrentRecommendedProduct() != null
                   && mCurrentAdvice.getCurrentRecommendedProduct().getAdviceMain() != null
                   && mCurrentAdvice.getCurrentRecommendedProduct().getAdviceMain().size() > 0) {
                    tfheader = mCurrentAdvice.getCurrentRecommendedProduct().getAdviceMain()
                            .get(0).getLabel();
                    if(mCurrentAdvice.getCurrentRecommendedProduct().getAdviceMain().size() > 1) {
                        savingHeader = mCurrentAdvice.getCurrentRecommendedProduct()
                                .getAdviceMain().get(1).getLabel();
                    }
                }
                returner.add(new AdviceDetailsListObject(brokerageHeader, tfheader, savingHeader,
                                                                12));
                returner.addAll(mCurrentAdvice.getRecommendedProducts());
                // The current product is added only when the recommended list is non-empty, since
                // this block is inside that check.
                if(mCurrentAdvice.getCurrentRecommendedProduct() != null) {
                    returner.add(mCurrentAdvice.getCurrentRecommendedProduct());
                }
            }

            returner.add(new AdviceDetailsListObject("Want a reminder for this advice?",
                                                            3));
            returner.add(new AdviceDetailsListObject("Remind Me", mainButtonClick,
                                                            4));
        }

        return returner;
    }

    /**
     * Same layout as getProductObjects, but with a "Brokerage" header of type 16 and the
     * recommended brokerages.
     */
    private ArrayList<Object> getBrokerageObjects(Advice mCurrentAdvice) {
        ArrayList<Object> returner = null;
        if(mCurrentAdvice != null) {
            returner = new ArrayList<Object>();
            if(mCurrentAdvice.getUpsell() != null && mCurrentAdvice.getUpsell().length() > 0) {
                returner.add(new AdviceDetailsListObject(mCurrentAdvice.getUpsell(),
                                                                1));
            }
            if(mCurrentAdvice.getRecommendedBrokerages() != null
               && mCurrentAdvice.getRecommendedBrokerages().size() > 0) {
                String brokerageHeader = "Brokerage";
                String tfheader = "";
                String savingHeader = "";
                if(mCurrentAdvice.getCurrentRecommendedBrokerage() != null
                   && mCurrentAdvice.getCurrentRecommendedBrokerage().getAdviceMain() != null
                   && mCurrentAdvice.getCurrentRecommendedBrokerage().getAdviceMain().size() > 0) {
                    tfheader = mCurrentAdvice.getCurrentRecommendedBrokerage().getAdviceMain()
                            .get(0).getLabel();
                    if(mCurrentAdvice.getCurrentRecommendedBrokerage().getAdviceMain().size() > 1) {
                        savingHeader = mCurrentAdvice.getCurrentRecommendedBrokerage()
                                .getAdviceMain().get(1).getLabel();
                    }
                }
                returner.add(new AdviceDetailsListObject(brokerageHeader, tfheader, savingHeader,
                                                                16));
                returner.addAll(mCurrentAdvice.getRecommendedBrokerages());
                // Unlike the product case, the current brokerage is also skipped when its own
                // isEmpty reports true.
                if(mCurrentAdvice.getCurrentRecommendedBrokerage() != null
                   && !mCurrentAdvice.getCurrentRecommendedBrokerage().isEmpty()) {
                    returner.add(mCurrentAdvice.getCurrentRecommendedBrokerage());
                }
            }

            returner.add(new AdviceDetailsListObject("Want a reminder for this advice?",
                                                            3));
            returner.add(new AdviceDetailsListObject("Remind Me", mainButtonClick,
                                                            4));
        }

        return returner;
    }

    /**
     * Starts an advisor search with the current zip code, specialty and problem data, and saves
     * the returned id so the listener can match the reply.
     */
    private void getBrokerages() {

        if(mGetAdvisorFilteredData == null) {
            // Create a helper object to be able to perform restful requests.
            mGetAdvisorFilteredData = RestfulServiceHelper.from(getApplicationContext());

            // Attach the public listener to the service.
            mGetAdvisorFilteredData
                    .addOnRequestFinishedListener(gettingAdvisorFilteredData);
        }
        // These fields are copied into the shared object on every call because the parameter
        // bundle is built from that object, not from this activity's fields.
        NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode(mZipCode);
        NonPersistentApplicationStore.currentAdvisorDataObject
                .setProblemId(mCurrentAdvice.getProblemId());
        NonPersistentApplicationStore.currentAdvisorDataObject
                .setProblemType(mCurrentAdvice.getProblemType());
        Bundle parameters = ServiceParameterWrapper
                .getParametersForSendAdvisorDetails(NonPersistentApplicationStore.currentAdvisorDataObject);
        // Tells the service which method to execute using this worker type.
        parameters.putInt("com.galleren.examples.restful.workerType",
                          RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ARVISOR_DETAILS);

        try {
            // A new id overwrites the old one, so only the latest search's reply is handled.
            mDownloadAdvisorFilteredDataRequestId = mGetAdvisorFilteredData
                    .launchRequest(parameters);
        }
        catch(NoInternetConnectionException e) {
            // Without a connection the wait row is removed, so the list does not keep showing
            // "Please wait ... ".
            ToastHelper.showLongToast(this, e.getMessage());
            removeLoadingDialog();
        }
    }

    /**
     * Sends the stored contact info with the same parameters as a search but a different worker
     * type. The returned id is not stored, so the listener's id check does not act on this
     * request's reply.
     */
    private void sendContactDetails() {
        if(mGetAdvisorFilteredData == null) {
            // Create a helper object to be able to perform restful requests.
            mGetAdvisorFilteredData = RestfulServiceHelper.from(getApplicationContext());

            // Attach the public listener to the service.
            mGetAdvisorFilteredData
                    .addOnRequestFinishedListener(gettingAdvisorFilteredData);
        }
        NonPersistentApplicationStore.currentAdvisorDataObject.setZipCode(mZipCode);
        NonPersistentApplicationStore.currentAdvisorDataObject
                .setProblemId(mCurrentAdvice.getProblemId());
        NonPersistentApplicationStore.currentAdvisorDataObject
                .setProblemType(mCurrentAdvice.getProblemType());
        Bundle parameters = ServiceParameterWrapper
                .getParametersForSendAdvisorDetails(NonPersistentApplicationStore.currentAdvisorDataObject);
        // Tells the service which method to execute using this worker type.

        parameters.putInt("com.galleren.examples.restful.workerType",
                          46);

        try {
            mGetAdvisorFilteredData.launchRequest(parameters);
            mContactDetailsSent = true;
        }
        catch(NoInternetConnectionException e) {
            mContactDetailsSent = false;
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

    /**
     * Handles advisor search replies. A result code of 0 with advisors rebuilds the list, and the
     * non-null status replaces the wait row with the advisor rows. Any other outcome shows a
     * warning and removes the wait row.
     */
    private RestfulServiceHelper.OnRequestFinishedListener gettingAdvisorFilteredData = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            if(requestId == mDownloadAdvisorFilteredDataRequestId) {

                if(resultCode == 0) {
                    // The status object is stored before it is checked, so even an empty or
                    // invalid result ends the waiting state for later rebuilds.
                    mAdviceStatusDetail = (AdvisorStatusDataObject) resultData
                            .getParcelable("com.rallerel.rallerel.library.extra_result_data");
                    if(mAdviceStatusDetail != null
                       && mAdviceStatusDetail.getmAdvisorsData() != null
                       && mAdviceStatusDetail.getmAdvisorsData().size() > 0) {
                        mAdviceDetailsAdapter
                                .updateItems(getAdapterItemsFromAdvice(mCurrentAdvice));
                    }
                    else {
                        // Whether the zip was unrecognized is reported by the result itself; a
                        // null result gets the generic message.
                        if(mAdviceStatusDetail != null
                           && !mAdviceStatusDetail.isValidZipCode()) {
                            DialogHelper
                                    .showCustomWarningDialog(AdviceDetails.this,
                                                             "We can't recognize your zip code. Please try again.");
                        }
                        else {
                            DialogHelper
                                    .showCustomWarningDialog(
                                            AdviceDetails.this,
                                            "Data provided is invalid. Please try again and if the problem persists contact our support service.");
                        }
                        removeLoadingDialog();
                    }
                }
                else {
                    DialogHelper
                            .showCustomWarningDialog(
                                    AdviceDetails.this,
                                    "Sorry, but the data returned by the server is invalid! If the problem persists, contact us!");
                    removeLoadingDialog();
                }
            }
        }
    };

    /**
     * Removes only the first type 13 row (the "Please wait ... " row built by getAdvisorObjects)
     * and refreshes the list. It does nothing when no such row is present, as in product or
     * brokerage lists.
     */
    private void removeLoadingDialog() {
        for(int i = 0; i < mAdviceDetailsAdapter.getCount(); i++) {
            if(mAdviceDetailsAdapter.getItemViewType(i) == 13) {
                mAdviceDetailsAdapter.removeItemAtPosition(i);
                mAdviceDetailsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
