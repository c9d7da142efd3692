/*
 * Lets the user pick one advisor specialty from a radio group and hands the choice back to the
 * calling activity as a result. onCreate first makes sure the shared advisor object exists and
 * builds a map from each option's displayed text to its numeric value. It then styles the buttons
 * and pre-checks the option matching the stored specialty. Each check change rewrites the result
 * intent with that option's value and label. Long-pressing an option opens a dismissable dialog
 * with its explanatory tip, and a tip banner hides itself once its delayed animation ends.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;

import java.util.HashMap;

/**
 * Registered as the long-click listener of every option button, so onLongClick receives them all
 * and tells them apart by view id.
 */
public class AdvisorSpecialties extends RalleRelActionBarActivity implements View.OnLongClickListener{

    /**
     * Result code passed to setResult in both places it is called, so the caller cannot tell a
     * change from no change by the code alone and must look at the intent extras.
     */
    public static final int 	ACTIVITY_RESULT 								= 1666;
    /**
     * Extra key holding the selected option's displayed text, which is also its key in mValueMap.
     */
    public static final String 	ADVISOR_SPECIALITIES_EXTRA_NAME 				= "advisorSpecialtiesName";
    public static final String 	ADVISOR_SPECIALITIES_EXTRA_VALUE 				= "advisorSpecialtiesValue";

    /**
     * Numeric specialty codes. setDefaultCheck compares them with the stored advisor specialty,
     * and the check listener sends them back through mValueMap.
     */
    private static final int	VALUE_SOCIALLY_RESPONSIBLE_INVESTING            = 1;
    private static final int	VALUE_ETF_PORTFOLIOS                            = 2;
    private static final int	VALUE_LGBT                                      = 3;
    private static final int	VALUE_TAX_PREPARATION                           = 4;
    private static final int	VALUE_INSURANCE_RISK_MANAGEMENT                 = 5;
    private static final int	VALUE_LOW_VOLATILITY_HEDGED                     = 6;
    private static final int	VALUE_HEDGE_FUNDS                               = 7;
    private static final int 	VALUE_FIXED_INCOME 								= 8;
    private static final int 	VALUE_CORPORATE_EXECUTIVES 						= 9;
    private static final int 	VALUE_NON_DISCRETIONARY 						= 10;

    /**
     * Keyed by localized button text rather than view id, so each option's label resource must
     * match its button text exactly.
     */
    private HashMap<String, Integer> mValueMap;
    private Typeface             	mRobotoBoldFont;
    private LayoutInflater 			mInflater;
    private RadioGroup 				mSpecialitiesGroup;
    private TextView 				mTips;
    /**
     * Created lazily on the first check change and reused afterwards; both extras are overwritten
     * on every change, so it only ever holds the latest choice.
     */
    private Bundle					mResultBundle;

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advisor_specialities);
        // Sets the result code with no data; it stands only until the check listener replaces it
        // with an intent carrying the selection.
        setResult(ACTIVITY_RESULT);


        FlurryManager.getSharedInstance().postEvent("selectAdvisorSpecialty");
        // Must run before initializeAndSetUpViews, which needs the font, the value map and a
        // non-null shared advisor object.
        initializeData();
        initializeAndSetUpViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up/Home button just closes the screen, so the result already set by the check
            // listener is what the caller receives.
            case android.R.id.home:
                finish();
                break;
        }
        // Reached for every item, including Home, so the base activity still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    private void initializeData() {
        // setDefaultCheck reads specialties from this shared object, so it is created here if no
        // earlier screen has set it.
        if(NonPersistentApplicationStore.currentAdvisorDataObject == null) {
            NonPersistentApplicationStore.currentAdvisorDataObject = new AdvisorDataObject();
        }

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRobotoBoldFont = TypeFacesManager.getIcsRobotoBold(this);

        // Ten entries, one per code. If two label strings were equal, the later put would
        // overwrite the earlier one and both buttons would report the same value.
        mValueMap = new HashMap<String, Integer>();
        mValueMap.put(getResources().getString(R.string.advisor_specialities_socially_responsible), VALUE_SOCIALLY_RESPONSIBLE_INVESTING);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_low_volatility_hedged), VALUE_LOW_VOLATILITY_HEDGED);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_non_discretionary), VALUE_NON_DISCRETIONARY);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_hedge_funds), VALUE_HEDGE_FUNDS);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_etf_portfolios), VALUE_ETF_PORTFOLIOS);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_fixed_income), VALUE_FIXED_INCOME);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_tax_preparation), VALUE_TAX_PREPARATION);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_insurance_risk_management), VALUE_INSURANCE_RISK_MANAGEMENT);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_lgbt), VALUE_LGBT);
        mValueMap.put(getResources().getString(R.string.advisor_specialities_corporate_executives), VALUE_CORPORATE_EXECUTIVES);
    }

    /**
     * The same three steps repeat for all ten options under three headers: find the button, apply
     * the bold font, attach the long-click handler.
     */
    private void initializeAndSetUpViews() {
        ((TextView) findViewById(R.id.advisor_specialities_header_strategies)).setTypeface(mRobotoBoldFont);
        RadioButton button = (RadioButton) findViewById(R.id.advisor_specialities_socially_responsible);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_low_volatility_hedged);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_non_discretionary);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        ((TextView) findViewById(R.id.advisor_specialities_header_instruments)).setTypeface(mRobotoBoldFont);
        button = (RadioButton) findViewById(R.id.advisor_specialities_hedge_funds);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_etf_portfolios);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_fixed_income);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        ((TextView) findViewById(R.id.advisor_specialities_header_services)).setTypeface(mRobotoBoldFont);
        button = (RadioButton) findViewById(R.id.advisor_specialities_tax_preparation);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_insurance_risk_management);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_lgbt);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        button = (RadioButton) findViewById(R.id.advisor_specialities_corporate_executives);
        button.setTypeface(mRobotoBoldFont);
        button.setOnLongClickListener(this);

        // The listener is attached before setDefaultCheck runs, so the default check can reach it
        // and fill in the result straight away.
        mSpecialitiesGroup = (RadioGroup) findViewById(R.id.advisor_specialities_radio_group);
        mSpecialitiesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mResultBundle == null) {
                    mResultBundle = new Bundle();
                }

                // Reads the checked button's text and uses it as the map key. For example,
                // checking the fixed income button yields its label text, which maps to 8.
                String buttonText = ((RadioButton) findViewById(checkedId)).getText().toString();
                // mValueMap.get returns an Integer that is unboxed for putInt, so a button whose
                // text is missing from the map fails here.
                mResultBundle.putInt(ADVISOR_SPECIALITIES_EXTRA_VALUE, mValueMap.get(buttonText));
                mResultBundle.putString(ADVISOR_SPECIALITIES_EXTRA_NAME, buttonText);

                // A fresh intent is built on each change from the shared bundle, replacing
                // whatever result was set before.
                Intent result = new Intent();
                result.putExtras(mResultBundle);
                setResult(ACTIVITY_RESULT, result);
            }
        });
        // Needs mSpecialitiesGroup's listener already in place.
        setDefaultCheck();

        mTips = (TextView) findViewById(R.id.advisor_specialities_tip);
        mTips.setTypeface(mRobotoBoldFont);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // The tip stays visible for 4000 ms before the slide-down animation begins.
        animation.setStartOffset(4000);
        // Keeps the end state of the animation, and the end callback then removes the tip from
        // layout entirely.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {  }

            @Override
            public void onAnimationRepeat(Animation animation) {  }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the space the tip used is given back to the rest
                // of the layout.
                mTips.setVisibility(View.GONE);
            }
        });
        mTips.startAnimation(animation);
    }

    /**
     * Maps the stored specialty code back to its button, the reverse of mValueMap. For example, a
     * stored 5 checks the insurance and risk management option.
     */
    private void setDefaultCheck() {
        int specialties = NonPersistentApplicationStore.currentAdvisorDataObject.getSpecialties();
        switch (specialties) {
            case VALUE_SOCIALLY_RESPONSIBLE_INVESTING:
                ((RadioButton) findViewById(R.id.advisor_specialities_socially_responsible)).setChecked(true);
                break;
            case VALUE_ETF_PORTFOLIOS:
                ((RadioButton) findViewById(R.id.advisor_specialities_etf_portfolios)).setChecked(true);
                break;
            case VALUE_LGBT:
                ((RadioButton) findViewById(R.id.advisor_specialities_lgbt)).setChecked(true);
                break;
            case VALUE_TAX_PREPARATION:
                ((RadioButton) findViewById(R.id.advisor_specialities_tax_preparation)).setChecked(true);
                break;
            case VALUE_INSURANCE_RISK_MANAGEMENT:
                ((RadioButton) findViewById(R.id.advisor_specialities_insurance_risk_management)).setChecked(true);
                break;
            case VALUE_LOW_VOLATILITY_HEDGED:
                ((RadioButton) findViewById(R.id.advisor_specialities_low_volatility_hedged)).setChecked(true);
                break;
            case VALUE_HEDGE_FUNDS:
                ((RadioButton) findViewById(R.id.advisor_specialities_hedge_funds)).setChecked(true);
                break;
            case VALUE_FIXED_INCOME:
                ((RadioButton) findViewById(R.id.advisor_specialities_fixed_income)).setChecked(true);
                break;
            case VALUE_CORPORATE_EXECUTIVES:
                ((RadioButton) findViewById(R.id.advisor_specialities_corporate_executives)).setChecked(true);
                break;
            case VALUE_NON_DISCRETIONARY:
                ((RadioButton) findViewById(R.id.advisor_specialities_non_discretionary)).setChecked(true);
                break;
            // Any stored value outside 1 to 10 falls back to socially responsible investing, so
            // exactly one option always starts checked.
            default:
                ((RadioButton) findViewById(R.id.advisor_specialities_socially_responsible)).setChecked(true);
                break;

        }
    }

    /**
     * Shows the tip string that belongs to the pressed option; it does not change the radio
     * selection.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.advisor_specialities_socially_responsible:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_socially_responsible_tip));
                break;
            case R.id.advisor_specialities_low_volatility_hedged:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_low_volatility_hedged_tip));
                break;
            case R.id.advisor_specialities_non_discretionary:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_non_discretionary_tip));
                break;
            case R.id.advisor_specialities_hedge_funds:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_hedge_funds_tip));
                break;
            case R.id.advisor_specialities_etf_portfolios:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_etf_portfolios_tip));
                break;
            case R.id.advisor_specialities_fixed_income:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_fixed_income_tip));
                break;
            case R.id.advisor_specialities_tax_preparation:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_tax_preparation_tip));
                break;
            case R.id.advisor_specialities_insurance_risk_management:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_insurance_risk_management_tip));
                break;
            case R.id.advisor_specialities_lgbt:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_lgbt_tip));
                break;
            case R.id.advisor_specialities_corporate_executives:
                showDialogWithMessage(getResources().getString(R.string.advisor_specialities_corporate_executives_tip));
                break;
            // Views without a matching id are left unhandled, so normal long-click behaviour
            // applies.
            default:
                return false;
        }
        // Returns true once a dialog is shown, so the long click is consumed and the release does
        // not also select the option. Ids without a case show nothing and return false.
        return true;
    }

    /**
     * Builds a new dialog on each call; nothing keeps a reference to it, so dismissing it releases
     * it.
     */
    private void showDialogWithMessage(String textMessage) {
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        // Inflated with no parent, because Dialog.setContentView attaches the view afterwards.
        View dialogView = mInflater.inflate(R.layout.dialog_simple_text, null);
        TextView text = (TextView) dialogView.findViewById(R.id.dialog_simple_text_message);
        text.setText(textMessage);
        text.setTypeface(mRobotoBoldFont);
        // Tapping the message closes the dialog; the dialog final variable lets this inner
        // listener reach it.
        text.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                dialog.dismiss();                
            }
        });
        dialog.setContentView(dialogView);
        // Back press and touches outside the dialog also close it, in addition to tapping the
        // text.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }      

}
