/*
 * Lets the user book a consultation with the adviser passed in through the launching intent, then
 * sends the booking to a server. The form is filled through pickers, a toggle and text fields; the
 * date and time listeners share one calendar so that the chosen moment never lies in the past.
 * Pressing the schedule button validates every field, opens a blocking dialog showing a loading
 * indicator, and launches a request. The request callback, matched by the stored request id,
 * either reveals the dialog's follow-up buttons or dismisses it with a warning.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.model.advice.AdvisorScheduleResponseObject;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.utils.DataValidator;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.DialogHelper;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleConsultation extends RalleRelActionBarActivity  
{
	/**
	 * Form inputs read by both the validator and the JSON builder, so their text is the only
	 * record of what the user chose.
	 */
	private EditText mDateField;
	private EditText mTimeField;
	private EditText mContactByField;
	private EditText mYourNameField;
	private EditText mPhoneNoField;
	private EditText mEmailField;
	private CheckBox mSharePortfolio;
	
	private Button mScheduleConsultationButton;
	private TextView mAdvisorTitle;
	private TextView mFee;
	private TextView mFeeBps;
	private TextView mAdvisorDetailHeader;
	
	/**
	 * Views of the follow-up dialog, inflated anew on each submit by initializeDialog and replaced
	 * each time.
	 */
	private View mDialogContent;
	private TextView mDialogHeader;
	private Button mSchedule1Button;
	private TextView mScheduleAnotherButtonHeader;
	private TextView mScheduleAnotherButtonSubHeader;
	private TextView mImDoneButtonHeader;
	private TextView mImDoneButtonSubHeader;
	
	private LayoutInflater mInflater;
	
	/**
	 * A single dialog that first shows a loading state and then offers the two follow-up choices
	 * once the server accepts the booking.
	 */
	private Dialog mProgressDialog;
	
	
	/**
	 * Created lazily on the first submit and kept until onDestroy, so the callback is registered
	 * at most once per helper.
	 */
	private RestfulServiceHelper mServiceHelper;
	/**
	 * Id of the latest launched request; answers for other ids are ignored by the callback.
	 */
	private int mScheduleRequestId;
	/**
	 * Never null after initData, because a blank object is used when the intent carries no
	 * adviser.
	 */
	private AdviserObject mAdviceStatusDetail;
	/**
	 * Both containers belong to the current dialog content and are reassigned by every
	 * initializeDialog call.
	 */
	private LinearLayout mLoadingContainerLayout;
	private LinearLayout mButtonsContainerLayout;
	
	@Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_schedule_consultation);
        // Views must be bound and the adviser data loaded before setupViews, which reads both.
        initViews();
        initData();
        setupViews();
    }
	
	private void initViews()
	{
		mScheduleConsultationButton = (Button) findViewById(R.id.advisor_details_schedule_consultation);
		mAdvisorTitle = (TextView) findViewById(R.id.advisor_details_title);
		mFee = (TextView) findViewById(R.id.advisor_details_fee_header);
		mFeeBps = (TextView) findViewById(R.id.advisor_details_bps);
		mAdvisorDetailHeader = (TextView) findViewById(R.id.advisor_details_header);
		
		mDateField = (EditText) findViewById(R.id.schedule_date);
		mTimeField = (EditText) findViewById(R.id.schedule_time);
		mContactByField = (EditText) findViewById(R.id.schedule_contactby);
		mYourNameField = (EditText) findViewById(R.id.schedule_yourname);
		mPhoneNoField = (EditText) findViewById(R.id.schedule_phoneno);
		mEmailField = (EditText) findViewById(R.id.schedule_email);
		mSharePortfolio = (CheckBox) findViewById(R.id.share_portfolio_checkbox); 

	}
	
	private void initData()
	{
		// Get DETAIL DATA from intent parameters
        if(getIntent().hasExtra("schedule_consultation") && 
                getIntent().getExtras().get("schedule_consultation") instanceof AdviserObject)
        {
            // Kept only when the extra exists and really is an AdviserObject; any other type falls
            // through to the blank object.
            mAdviceStatusDetail = (AdviserObject) getIntent().getExtras().get("schedule_consultation");
        }
        else
        {
        	mAdviceStatusDetail = new AdviserObject();
        }
	}
	
	private void setupViews()
	{
		mAdvisorTitle.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mAdvisorTitle.setText(mAdviceStatusDetail.getName());
		
		mSharePortfolio.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		
		mFee.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mFeeBps.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// Passes 1 as the decimals argument to the formatter and appends a percent sign to its
		// output.
		mFeeBps.setText(NumberFormatterUtils.formatDoubleForDecimals(mAdviceStatusDetail.getApplicableFee(), 1) + "%");
		mAdvisorDetailHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		
		mDateField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mDateField.setOnClickListener(new View.OnClickListener() 
										{
											@Override
											public void onClick(View view)
											{
												// Each click restores the default hint and colour,
												// undoing the red warning that areInputFieldsOk may
												// have set.
												mDateField.setHint(getResources().getString(R.string.date_hint));
												mDateField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
												showDatePickerDialog();
											}
										});

		mTimeField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mTimeField.setOnClickListener(new View.OnClickListener() 
										{
											@Override
											public void onClick(View view)
											{
												mTimeField.setHint(getResources().getString(R.string.time_hint));
												mTimeField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
												showTimePickerDialog();
											}
										});
		
		mContactByField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mContactByField.setOnClickListener(new View.OnClickListener() 
											{
												@Override
												public void onClick(View v) 
												{
													mContactByField.setHint(getResources().getString(R.string.contactby_hint));
													mContactByField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
													showContactByFDialog();
												}
											});
		
		mYourNameField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		// Runs on both gaining and losing focus, so any focus change clears a red warning hint.
		mYourNameField.setOnFocusChangeListener(new View.OnFocusChangeListener()
												{
													@Override
													public void onFocusChange(View view, boolean hasFocus) 
													{
														mYourNameField.setHint(getResources().getString(R.string.your_name_hint));    
														mYourNameField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
													}
												});
		mPhoneNoField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mPhoneNoField.setOnFocusChangeListener(new View.OnFocusChangeListener()
												{
													@Override
													public void onFocusChange(View view, boolean hasFocus) 
													{
														mPhoneNoField.setHint(getResources().getString(R.string.phone_no_hint));    
														mPhoneNoField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
													}
												});
		mEmailField.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener()
												{
													@Override
													public void onFocusChange(View view, boolean hasFocus) 
													{
														mEmailField.setHint(getResources().getString(R.string.email_hint));    
														mEmailField.setHintTextColor(getResources().getColorStateList(R.color.text_secondary));
													}
												});
        
		
		
		mScheduleConsultationButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mScheduleConsultationButton.setOnClickListener(new View.OnClickListener() 
														{
															@Override
															public void onClick(View v) 
															{
																// The request is sent only when every field passes;
																// otherwise the failing fields already show red
																// hints.
																if(areInputFieldsOk())
																{
																	prepareSendingData();
																}
															};
														});
	}
	/**
	 * Order matters: the dialog views must exist before showChoiceDialog uses them as content, and
	 * the dialog must exist before sendDataToServer, whose failure path and callback dismiss or
	 * update it.
	 */
	private void prepareSendingData()
	{
		initializeDialog();
		showChoiceDialog();
		sendDataToServer();
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
			new DatePickerDialog.OnDateSetListener() 
    		{
        		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        		{
              		// Captures the current moment to compare against the picked date.
              		Calendar c = Calendar.getInstance();
              		if(mcalendarSetByUser == null)
              		{
              			// Created lazily here or in the time listener, whichever runs first; its
              			// initial hour and minute are those of the moment of creation.
              			mcalendarSetByUser = Calendar.getInstance();
              		}
              		// Saved so that a rejected pick leaves the calendar exactly as it was.
              		long previous = mcalendarSetByUser.getTimeInMillis();
              		mcalendarSetByUser.set(Calendar.YEAR, year);
              		mcalendarSetByUser.set(Calendar.MONTH, monthOfYear);
              		mcalendarSetByUser.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              		// The date and time listeners share one calendar, and this check uses whatever
              		// hour and minute it already holds. Today's date passes only while that time
              		// is still ahead of now. An earlier pick is rejected without changing the
              		// field, and the calendar goes back to its previous value.
              		if(c.getTimeInMillis() <= mcalendarSetByUser.getTimeInMillis())
              		{
              			// Written as month/day/year with a 1-based month and no zero padding, so
              			// monthOfYear 0 and day 5 appear as 1/5 followed by the year;
              			// showDatePickerDialog relies on this order when it splits the text.
              			mDateField.setText(new StringBuilder().append(monthOfYear+1).append("/").append(dayOfMonth).append("/").append(year));
              		}else
              		{
              			mcalendarSetByUser.setTimeInMillis(previous);
              			ToastHelper.showLongToast(ScheduleConsultation.this, "Invalid date.");
              		}
        		}
    		};
    		
    /**
     * Shared by both picker listeners; null until the first date or time is picked.
     */
    private Calendar mcalendarSetByUser;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
	    	new TimePickerDialog.OnTimeSetListener() 
	    	{
	    		public void onTimeSet(TimePicker view,int hourOfDay,int minute)
	        	{
	        		// Current moment, compared against the stored date combined with the picked
	        		// time.
	        		Calendar c = Calendar.getInstance();
	        		if(mcalendarSetByUser == null)
	        		{
	        			mcalendarSetByUser = Calendar.getInstance();
	        		}
	        		long previous = mcalendarSetByUser.getTimeInMillis();
	        		mcalendarSetByUser.set(Calendar.HOUR_OF_DAY, hourOfDay);
	        		mcalendarSetByUser.set(Calendar.MINUTE, minute);
	        		
	        		// If no date was picked, the calendar still holds the day it was created. For
	        		// example, at 14:30 on that day, picking 14:00 is rejected and picking 15:00
	        		// is accepted.
	        		if(c.getTimeInMillis() <= mcalendarSetByUser.getTimeInMillis())
	        		{
	        			// Hour and minute are appended without padding, so 9:05 is written as 9:5;
	        			// Integer.parseInt reads it back correctly in showTimePickerDialog.
	        			mTimeField.setText(new StringBuilder().append(hourOfDay).append(":").append(minute));
	        		}else
	        		{
	        			// Restores the earlier value so a rejected time does not change the date
	        			// check that follows.
	        			mcalendarSetByUser.setTimeInMillis(previous);
	        			ToastHelper.showLongToast(ScheduleConsultation.this, "Invalid time.");
	        		}
	        		
	           }
	    	};
    private void showDatePickerDialog()
	{
		try{
			// Reopens the picker on the date already shown, so the user edits rather than starts
			// over.
			if(mDateField.getText().toString().length() > 0 )
			{
				// Splits the month/day/year text; a malformed value throws inside the try and no
				// picker is shown.
				String[] s = mDateField.getText().toString().split("/");
				// the field shows a 1-based month, the picker expects a 0-based one
				DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,Integer.parseInt(s[2]),Integer.parseInt(s[0]) - 1,Integer.parseInt(s[1]));
				dpd.show();
			}else
			{
				Calendar c = Calendar.getInstance();
				// With an empty field the picker starts on today; the listener still rejects a
				// past moment.
				DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
				dpd.show();
			}
		}catch(Exception e){}
	}

	private void showTimePickerDialog()
	{
		try{
			if(mTimeField.getText().toString().length() > 0 )
			{
				String[] s = mTimeField.getText().toString().split(":");
				// The last argument selects 12-hour display; the listener still receives hourOfDay
				// in the 0–23 range.
				TimePickerDialog dpd = new TimePickerDialog(this, mTimeSetListener, Integer.parseInt(s[0]), Integer.parseInt(s[1]),false);
				dpd.show();
			}else
			{
				Calendar c = Calendar.getInstance();
				// An empty field starts the picker five minutes ahead, so accepting the default
				// usually passes the not-in-the-past check.
				c.add(Calendar.MINUTE, 5);
				TimePickerDialog tpd = new TimePickerDialog(this, mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
				tpd.show();
			}
		}catch(Exception e){}
	}

	/**
	 * Toggles between two choices: the first click on an empty field gives Phone, and any text
	 * other than Phone becomes Phone too.
	 */
	private void showContactByFDialog()
	{
		if(mContactByField.getText().toString().equals("Phone"))
		{
			mContactByField.setText("Office Visit");
		}else
		{
			mContactByField.setText("Phone");
		}
	}
	private RestfulServiceHelper.OnRequestFinishedListener scheduleFinishedCallback = new RestfulServiceHelper.OnRequestFinishedListener()
    {
        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData)
        {
            // The helper may report other requests to its listeners, so only the stored id is
            // handled.
            if(requestId == mScheduleRequestId)
            {
                // A result code of 0 means the request itself completed; the parsed response then
                // tells whether the booking was accepted.
                if(resultCode == 0)
                {
                	AdvisorScheduleResponseObject scheduleResponse = (AdvisorScheduleResponseObject) resultData.getParcelable("com.rallerel.rallerel.library.extra_result_data");
                    
                	if(scheduleResponse.isSuccess())
                    {
                    	// On acceptance the loading indicator is hidden, the follow-up buttons are
                    	// revealed, and the dialog becomes dismissible for the first time.
                    	mLoadingContainerLayout.setVisibility(View.INVISIBLE);
                		mButtonsContainerLayout.setVisibility(View.VISIBLE);
                		mProgressDialog.setCancelable(true);
            			mProgressDialog.setCanceledOnTouchOutside(true);
                    
                    }
                    else
                    {
                    	// A rejected booking closes the dialog so the user can correct the form
                    	// and submit again.
                    	mProgressDialog.dismiss();
                        DialogHelper.showCustomWarningDialog(ScheduleConsultation.this, 
                        		"Invalid response from the server, please check input data.");
                    }
                }
                else
                {
                	// Any non-zero result code also closes the dialog, with a generic retry
                	// message.
                	mProgressDialog.dismiss();
                    DialogHelper.showCustomWarningDialog(ScheduleConsultation.this, 
                    		"Invalid server response, please try again later.");
                }
            }
        }
    };
    
	private void sendDataToServer()
	{
		if(mServiceHelper == null)
        {
        	// Bound to the application context rather than the activity; the listener is removed
        	// again in onDestroy.
        	mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
            
            mServiceHelper.addOnRequestFinishedListener(scheduleFinishedCallback);
        }        
		// The JSON body is built from the current field text at the moment of sending.
		Bundle params = ServiceParameterWrapper.getParametersForSendAdvisorScheduleData(getJsonBasedOnParams());
		// Tells the helper which worker should process this bundle.
		params.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADVISOR_SCHEDULE);
		try 
		{
			// Stores the id so that the callback can recognise this request's answer.
			mScheduleRequestId = mServiceHelper.launchRequest(params);
		} 
		catch (NoInternetConnectionException e)
		{
			// Without a connection no callback will arrive, so the blocking dialog is closed here
			// and the exception message is shown.
			mProgressDialog.dismiss();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	@Override
	public void onDestroy()
	{
		// A late answer must not reach the dialogs of a screen that is gone.
		if(mServiceHelper != null)
		{
			mServiceHelper.removeOnRequestFinishedListener(scheduleFinishedCallback);
			// Clearing the reference makes any later submit create and register a fresh helper.
			mServiceHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle presses on the action bar items
		switch (item.getItemId()) 
		{
			// The action bar's up button simply closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Produces an object whose appointments array holds a single entry built from the adviser ids
	 * and the current form values.
	 */
	private JSONObject getJsonBasedOnParams()
	{
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		JSONObject appointment = new JSONObject();
		try
		{
			appointment.put("advisorID", mAdviceStatusDetail.getAdvisorId());
			appointment.put("officeID", mAdviceStatusDetail.getOfficeId());
			appointment.put("date", mDateField.getText().toString());
			appointment.put("time", mTimeField.getText().toString());
			appointment.put("method", mContactByField.getText().toString());
			appointment.put("sharePortfolio", mSharePortfolio.isChecked());
			appointment.put("name", mYourNameField.getText().toString());
			appointment.put("phone", mPhoneNoField.getText().toString());
			appointment.put("email", mEmailField.getText().toString());
			
			ja.put(appointment);
			jo.put("appointments", ja);
			
		}catch(JSONException e)
		{
			// If a put fails, the partly filled object is still returned and may lack the
			// appointments array.
			e.printStackTrace();
		}
		
		return jo;
	}
	private boolean areInputFieldsOk()
	{
		// Every check runs even after a failure, so that all invalid fields are marked at once.
		boolean returner = true;
		if(mDateField.getText().length() <= 0)
		{
			returner = false;
			String Hint = "Please add a date.";
			mDateField.setHint(Hint);
			mDateField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		if(mTimeField.getText().length() <= 0)
		{
			returner = false;
			String Hint = "Please add a time.";
			mTimeField.setHint(Hint);
			mTimeField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		if(mContactByField.getText().length() <= 0)
		{
			returner = false;
			String Hint = "Please add your preferred contact.";
			mContactByField.setHint(Hint);
			mContactByField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		if(mYourNameField.getText().length() <= 0)
		{
			returner = false;
			String Hint = "Please add your name.";
			mYourNameField.setHint(Hint);
			mYourNameField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		if(mPhoneNoField.getText().length() <= 0)
		{
			returner = false;
			String Hint = "Please add phone number.";
			mPhoneNoField.setHint(Hint);
			mPhoneNoField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		// The email is checked by format, not just presence; an invalid one is cleared so that the
		// red hint becomes visible.
		if(!DataValidator.isEmailAddressValid(mEmailField.getText().toString()))
		{
			
				returner = false;
				mEmailField.setText("");

				String Hint = "Please add email address.";
				mEmailField.setHint(Hint);
				mEmailField.setHintTextColor(getResources().getColorStateList(R.color.overall_red_text_color));
		}
		return returner;
	}	
	private void initializeDialog()
	{
		
		// The inflater is cached, but the layout below is inflated again on every call.
		if(mInflater == null)
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Fresh content for each submit, so the fields reassigned below always point at the views
		// of the newest dialog.
		mDialogContent  = mInflater.inflate(R.layout.dialog_advisor_schedule, null);
		mDialogHeader = (TextView)mDialogContent.findViewById(R.id.advisor_dialog_header);
		mDialogHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mDialogHeader.setText("Appointment scheduled");
		mSchedule1Button = (Button)mDialogContent.findViewById(R.id.advisor_dialog_in_the_app_button);
		// This layout's first button is not used on this screen.
		mSchedule1Button.setVisibility(View.GONE);
		
		
		mScheduleAnotherButtonHeader = (TextView)mDialogContent.findViewById(R.id.advisor_dialog_remind_me_header_textview);
		mScheduleAnotherButtonHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mScheduleAnotherButtonHeader.setText("Schedule another");
		
		mScheduleAnotherButtonSubHeader = (TextView)mDialogContent.findViewById(R.id.advisor_dialog_remind_me_footer_textview);
		mScheduleAnotherButtonSubHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mScheduleAnotherButtonSubHeader.setText("we recommend three");
		
		mImDoneButtonHeader = (TextView)mDialogContent.findViewById(R.id.advisor_dialog_call_us_header_textview);
		mImDoneButtonHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mImDoneButtonHeader.setText("I'm done");
		
		mImDoneButtonSubHeader = (TextView)mDialogContent.findViewById(R.id.advisor_dialog_call_us_footer_textview);
		mImDoneButtonSubHeader.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		mImDoneButtonSubHeader.setText("save to my calendar");
		
		mLoadingContainerLayout = (LinearLayout)mDialogContent.findViewById(R.id.loading_progress_indicator_container);
		// The dialog opens in its loading state; the buttons stay invisible but keep their space
		// until the callback reveals them.
		mLoadingContainerLayout.setVisibility(View.VISIBLE);
		TextView loadingIndicator = (TextView)mDialogContent.findViewById(R.id.loading_text_indicator);
		loadingIndicator.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

		mButtonsContainerLayout = (LinearLayout)mDialogContent.findViewById(R.id.buttons_container_layout);
		mButtonsContainerLayout.setVisibility(View.INVISIBLE);
		
		//SETTING LISTENERS
		//FIRST BUTTON
		LinearLayout LL = (LinearLayout)mDialogContent.findViewById(R.id.advisor_dialog_remind_me_linearlayout);
		LL.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					
					// Schedule another: closes the dialog, returns the launching intent with
					// result code -666, and ends this screen.
					mProgressDialog.dismiss();
					Intent intent = getIntent();
					ScheduleConsultation.this.setResult(-666, intent);
					finish();
				}
			});
		
		//SECOND BUTTON
		LL = (LinearLayout)mDialogContent.findViewById(R.id.advisor_dialog_call_us_linearlayout);
		LL.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					NavigationHelper.openCalendarEvent( ScheduleConsultation.this,  mDateField.getText().toString());
				}
			});
	}
	/**
	 * A new Dialog is built each time around the content inflated just before it.
	 */
	private void showChoiceDialog() 	
	{	
		mProgressDialog = new Dialog(ScheduleConsultation.this, R.style.DialogSimpleText);
		mProgressDialog.setContentView(mDialogContent);
		// Not cancellable while the request is pending; the success callback enables cancelling
		// once the choices appear.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
}
